package game;

import calc.V3D;

import graphics.GFX;

import io.IOH;

import main.Main;

import mechanics.Entity;
import mechanics.Scene;

/**
 * The cursor steered by the mouse, within reach of the pony and never through a line. Holding the
 * left button carries the nearest grabbable along.
 */
public class MagicPointer extends Entity {
	static final double REACH = 320;
	/**
	 * The current pointer. destroy() sets it back to null.
	 */
	static MagicPointer me;
	Grabbable held;

	public MagicPointer(V3D pos) {
		super(pos);
		me = this;
		setDepth(-20);
		tex = GFX.tex("star");
		imageSpeed = 0;
	}
	
	@Override
	public void destroy() {
		super.destroy();
		me = null;
	}

	@Override
	public void step() {
		// the mouse through the viewport (y from the canvas bottom) into the view's rectangle
		double mx = View.x + (IOH.getMouseX() - Scene.x) * View.width / Scene.width;
		double my = View.y + (IOH.getMouseY() - (Main.canvas.getHeight() - Scene.y - Scene.height)) * View.height / Scene.height;
		
		// from the pony toward it, within reach, stopped at the first line in the way
		V3D p = Pony.me.pos;
		V3D dir = new V3D(mx, my, 0).sub(p);
		// The reach cap is taken before normalize(), which would otherwise lose the length.
		double len = Math.min(dir.len(), REACH);
		// With the mouse on the pony, dir stays zero and the pointer sits on the pony.
		dir.normalize();
		// A miss returns infinity, so it never shortens len.
		for (Intersectable i : Intersectable.list) len = Math.min(len, i.intersect(p, dir));
		pos.set(p).add(dir, len);
		
		if (IOH.checkMouse()) {
			if (held == null) {
				// Only grabbables that can be grabbed and lie within 32 of the pointer; the
				// nearest one wins.
				double best = 32;
				for (Grabbable g : Grabbable.list) {
					double d = g.getPosition().distance(pos);
					if (g.canGrab() && d < best) {
						best = d;
						held = g;
					}
				}
			}
			if (held != null) {
				// heavier things follow more slowly
				V3D g = held.getPosition();
				// The held thing closes half the gap per step at weight 1, and a quarter at the
				// platform's weight of 2.
				held.move(pos.clone().sub(g).multiply(0.5 / held.getWeight()).add(g));
			}
			// On about every other step, a star appears within 16 of the pointer on each axis.
			if (Math.random() < 0.5) new Star(pos.clone().add(Math.random() * 32 - 16, Math.random() * 32 - 16, 0));
		} else {
			// Releasing the button drops the hold. The next press picks the nearest again.
			held = null;
		}
		
		super.step();
	}
}
