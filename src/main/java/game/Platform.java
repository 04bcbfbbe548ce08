package game;

import calc.V3D;

import graphics.GFX;

import main.Main;

import mechanics.Entity;

/**
 * A floating ledge 96 wide centred on pos that balls stand on. It has no gravity, and its speed
 * fades, so it stays where it is let go.
 */
public class Platform extends Entity implements Grabbable {
	boolean grab;
	/**
	 * The two ends, reused every step.
	 */
	V3D a = new V3D(), b = new V3D();

	public Platform(V3D pos, boolean grab) {
		super(pos);
		this.grab = grab;
		Grabbable.list.add(this);
		color = grab ? new float[] {0.4f, 0.9f, 0.5f, 1} : new float[] {0.6f, 0.6f, 0.6f, 1};
	}
	
	@Override
	public void destroy() {
		super.destroy();
		Grabbable.list.remove(this);
	}

	@Override
	public void step() {
		super.step();
		// The ends sit 48 to either side of pos.y, 96 wide in all. The drawn ledge hangs 6 below.
		a.set(pos).add(-48, 0, 0);
		b.set(pos).add(48, 0, 0);
		for (Ball ball : Ball.balls) {
			ball.line(a, speed, 0, b, speed, 0, Main.GROUND_FRICTION_STANDARD, true, true);
		}
		// The speed falls to 80% each step, so 10 drops to about 1 after ten steps.
		speed.multiply(0.8);
	}
	
	@Override
	public void render() {
		GFX.gl.glColor4fv(color, 0);
		GFX.drawRectangle((float) pos.x() - 48, (float) pos.y(), (float) pos.x() + 48, (float) pos.y() + 6);
		GFX.gl.glColor4fv(GFX.WHITE, 0);
	}

	public V3D getPosition() {
		return pos;
	}

	public double getWeight() {
		// Twice a sphere's weight: the pointer pulls it a quarter of the gap per step.
		return 2;
	}

	/**
	 * Sets the speed toward p.
	 */
	public void move(V3D p) {
		// The whole gap becomes the speed. The pointer already passes a point part of the way
		// there.
		speed.set(p).sub(pos);
	}

	public boolean canGrab() {
		return grab;
	}
}
