package game;

import calc.V3D;

import java.util.ArrayList;

public interface Intersectable {
	/**
	 * Shared registry of objects that can be tested against a ray.
	 */
	static ArrayList<Intersectable> list = new ArrayList<Intersectable>();
	
	// check collision
	double intersect(V3D p, V3D dir);
}
