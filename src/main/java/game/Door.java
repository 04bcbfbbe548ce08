package game;

import calc.V3D;

import graphics.GFX;

import java.util.ArrayList;

import main.Main;

import mechanics.Entity;

/**
 * A closed barrier 128 high standing on pos. The first ThrowSphere that touches it slides it up
 * for good.
 */
public class Door extends Entity {
	static final int HEIGHT = 128;
	/**
	 * Every door ever made; doors are never removed from it.
	 */
	static ArrayList<Door> list = new ArrayList<Door>();
	/**
	 * Once true it never goes back, and the sphere check stops.
	 */
	boolean open = false;
	double lift = 0;
	V3D top;

	public Door(V3D pos) {
		super(pos);
		list.add(this);
		// y grows downward, so top lies HEIGHT above pos.
		top = pos.clone().add(0, -HEIGHT, 0);
		color = new float[] {0.6f, 0.45f, 0.25f, 1};
	}

	@Override
	public void step() {
		if (!open) {
			for (Ball b : Ball.balls) {
				if (b instanceof ThrowSphere && b.line(top, speed, 0, pos, speed, 0, 0, true, false)) open = true;
			}
		}
		// slides up by its height, 4 a step
		speed.y(open && lift < HEIGHT ? -4 : 0);
		// lift counts the rise. 32 steps of 4 reach 128, and then the speed is 0.
		lift -= speed.y();
		super.step();
		// top follows pos after super.step() has moved it.
		top.set(pos).add(0, -HEIGHT, 0);
		
		// the speed goes to the line, so touching balls are carried
		for (Ball b : Ball.balls) {
			b.line(top, speed, 0, pos, speed, 0, Main.GROUND_FRICTION_STANDARD, true, true);
		}
	}
	
	@Override
	public void render() {
		GFX.gl.glColor4fv(color, 0);
		GFX.drawRectangle((float) pos.x() - 4, (float) top.y(), (float) pos.x() + 4, (float) pos.y());
		GFX.gl.glColor4fv(GFX.WHITE, 0);
	}
}
