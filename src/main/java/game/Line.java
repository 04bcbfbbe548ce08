package game;

import calc.V3D;

import graphics.GFX;

import javax.media.opengl.GL2;

import main.Main;

import mechanics.Entity;

/**
 * A solid segment from pos to pos2 that every ball collides with. Each end moves by its own speed.
 */
public class Line extends Entity implements Intersectable {
	/**
	 * Kept by reference, so moving the passed vector moves this end.
	 */
	public V3D pos2;
	public V3D speed2;

	public Line(V3D a, V3D b) {
		super(a);
		pos2 = b;
		speed2 = new V3D();
		// Registered so the magic pointer stops at it. destroy() removes it again.
		Intersectable.list.add(this);
	}
	
	@Override
	public void destroy() {
		super.destroy();
		Intersectable.list.remove(this);
	}

	@Override
	public void step() {
		super.step();
		// pos2 moves by speed2 here, after the first end has moved.
		pos2.add(speed2);
		for (Ball b : Ball.balls) {
			b.line(pos, speed, 0, pos2, speed2, 0, Main.GROUND_FRICTION_STANDARD, true, true);
		}
	}
	
	@Override
	public void render() {
		GL2 gl = GFX.gl;
		gl.glColor4fv(color, 0);
		gl.glBegin(GL2.GL_LINES);
		gl.glVertex2d(pos.x(), pos.y());
		gl.glVertex2d(pos2.x(), pos2.y());
		gl.glEnd();
		gl.glColor4fv(GFX.WHITE, 0);
	}

	/**
	 * Distance along the ray from p in the unit direction dir to the segment, infinite when it misses.
	 */
	public double intersect(V3D p, V3D dir) {
		// solve p + t*dir = pos + s*(pos2 - pos) with 2D cross products
		double ex = pos2.x() - pos.x(), ey = pos2.y() - pos.y();
		double wx = pos.x() - p.x(), wy = pos.y() - p.y();
		// The 2D cross product of dir and the segment; zero when they are parallel.
		double den = dir.x() * ey - dir.y() * ex;
		// A parallel ray counts as a miss, even one running along the segment.
		if (den == 0) return Double.POSITIVE_INFINITY;
		double t = (wx * ey - wy * ex) / den;
		double s = (wx * dir.y() - wy * dir.x()) / den;
		// t < 0 lies behind p. s outside 0..1 lies past an end of the segment.
		if (t < 0 || s < 0 || s > 1) return Double.POSITIVE_INFINITY;
		// Because dir is a unit vector, t is a distance.
		return t;
	}
}
