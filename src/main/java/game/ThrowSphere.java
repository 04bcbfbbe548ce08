package game;

import calc.V3D;

/**
 * A sphere the magic pointer can carry and throw.
 */
public class ThrowSphere extends Ball implements Grabbable {
	public ThrowSphere(V3D pos) {
		super(pos);
		Grabbable.list.add(this);
		// A radius of 32 draws the sprite at image size.
		xScale = (float) radius / 32;
		yScale = (float) radius / 32;
		color = new float[] {0.5f, 0.8f, 1, 1};
	}
	
	@Override
	public void destroy() {
		super.destroy();
		Grabbable.list.remove(this);
	}

	public V3D getPosition() {
		return pos;
	}

	public double getWeight() {
		// Weight 1: the pointer pulls it half the gap per step.
		return 1;
	}

	/**
	 * Sets the speed that carries it to p in its next step; let go, it flies on with it.
	 */
	public void move(V3D p) {
		speed.set(p).sub(pos);
	}

	public boolean canGrab() {
		return true;
	}
}
