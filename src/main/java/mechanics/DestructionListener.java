/*
 * Declares one callback, instanceDestroyed, which receives an Entity being destroyed.
 */
package mechanics;

public interface DestructionListener {
	void instanceDestroyed(Entity e);
}
