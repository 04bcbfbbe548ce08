package game;

import calc.V3D;

import graphics.GFX;

import java.util.ArrayList;

import mechanics.Entity;
import mechanics.Scene;

/**
 * Base for round bodies that collide against line segments and remember the last ground they
 * landed on.
 */
public abstract class Ball extends Entity {
	/**
	 * Every constructed Ball registers here and is removed only in destroy().
	 */
	public static ArrayList<Ball> balls = new ArrayList<Ball>();
	
	// contacts
	double nx; // normal X
	double ny; // normal Y
	/**
	 * Set to 1 on a ground contact, then drops by 0.125 per step, so it reaches 0 eight steps
	 * after the last contact.
	 */
	double gnd; // "grounded" factor, easy from 1 to 0 and then snap to 0
	double radius;
	/**
	 * Speed of the surface last landed on. It is reset to zero once gnd runs out.
	 */
	V3D nullSpeed;

	public Ball(V3D pos) {
		super(pos);
		balls.add(this);
		nullSpeed = new V3D();
		
		// contacts
		nx = 0;
		// Starts with the remembered normal pointing up (negative y), as if on flat ground.
		ny = -1;
		gnd = 0;
		
		// positioning
		radius = 16;
		tex = GFX.tex("circle32");
	}
	
	@Override
	public void destroy() {
		super.destroy();
		balls.remove(this);
	}

	@Override
	public void step() {
		// gravity
		speed.p[1] += Scene.gravity;
		
		// air
		speed.accelerate(-speed.sqLen() * Scene.air);
		
		// ground "groundedness"...
		if (gnd > 0) {
			// Keep nullSpeed while the ground contact still counts, so a ball standing on a moving
			// part keeps its reference speed.
			gnd -= 0.125;
			
		} else {
			gnd = 0;
			nullSpeed.set(0,0,0);
		}
		
		// Forces are applied before the base step, so they take effect in this same step.
		super.step();
	}
	
	// this is some complicated voodoo magic that attempts to work around the player literally moving at Mach infinity
	public boolean line(V3D p1, V3D s1, int r1, V3D p2, V3D s2, int r2, double friction, boolean ground, boolean handle) {
		// if the line's AABB is too far away from us don't even bother
		double padding = r1 + r2 + radius + speed.sqLen();
		double ix = Math.min(p1.x(), p2.x()) - padding;
		double iy = Math.min(p1.y(), p2.y()) - padding;
		double ax = Math.max(p1.x(), p2.x()) + padding;
		double ay = Math.max(p1.y(), p2.y()) + padding;
		if (pos.x() > ix && pos.y() > iy && pos.x() < ax && pos.y() < ay) {
			// the point relative to the position
			V3D diff = pos.clone().sub(p1);
			
			// the unit vector pointing along the line
			double lineLen = p1.distance(p2);
			V3D unit = p2.clone().sub(p1).multiply(1 / lineLen);
			
			// how far along the line we are
			double dot = unit.dot(diff);
			// Past either end the closest point is clamped to an endpoint, and the speed-based
			// reach below is not used there.
			boolean testWithSpeed = true;
			if (dot < 0) {
				dot = 0;
				testWithSpeed = false;
			}
			if (dot > lineLen) {
				dot = lineLen;
				testWithSpeed = false;
			}
			// interpolated radius for uneven ends, e.g. arcs
			double rad = r1 * (1-dot/lineLen) + r2 * dot/lineLen;
			// interpolated speed for doors etc.
			V3D sp = s1.clone().multiply(1-dot/lineLen).add(s2, dot/lineLen);
			
			// actual closest point and rotation value
			V3D closest = p1.clone().add(unit, dot);
			
			// used for collision direction
			V3D normal = pos.clone().sub(closest).normalize();
			
			// speed of the part of the object that we would be about to collide with
			double speedDot = speed.clone().sub(sp).dot(normal);
			
			// it is hard to know whether or not we should actually resolve the collision
			// basically, we should in most cases EXCEPT when we are heading away and we will pass the contact point soon (because of our own speed)
			// so we move ourselves temporarily out of the way for the normal calculation, but we take our speed into account
			// we also allow a bit of slop if we are heading towards too far out, plus we take our speed (towards) into account if we are heading there
			// we don't do this if there is actual inward-facing speed
			if (speedDot < 0.001 && closest.distance(pos) < rad + radius + (testWithSpeed ? -speedDot : speedDot/2)) {
				// we are actually going to intersect!
				// but first, let's resolve collisions
				if (handle) {
					// With handle false this only reports a hit and leaves position and speed
					// unchanged.
					collision(closest, normal, rad, sp, friction, ground);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Pushes the ball to the surface, removes the speed along the normal, and applies friction
	 * toward the surface speed.
	 */
	protected void collision(V3D point, V3D normal, double addNormal, V3D pointSpeed, double friction, boolean ground) {
		// basic item collision
		// step back
		pos.set(point).add(normal, addNormal + radius);
		
		// find the relative point's speed
		V3D spDiff = speed.clone().sub(pointSpeed);
		
		// cancel out
		double f = -spDiff.dot(normal);
		// After this the relative speed along the normal is zero, so there is no bounce.
		speed.add(normal, f);
									// ground		   wall
		speed.accelerateTowards(pointSpeed, Math.min(0.125*(1-normal.y()), Math.abs(f * friction)));

		// are we on the ground? do we like this ground?
		if (gnd < 1 && (normal.p[1] < -0.100 || normal.dot(new V3D(nx,ny,0)) > 0.5) || normal.p[1] < ny) {
			nullSpeed.set(pointSpeed);
			nx = normal.x();
			ny = normal.y();
			gnd = 1;
		}
	}
}
