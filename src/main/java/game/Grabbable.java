package game;

import calc.V3D;

import java.util.ArrayList;

// any object derived from this can be kept track of by the twirl
public interface Grabbable {
	/**
	 * Shared registry of grabbable objects. The cave ending destroys every Entity it holds.
	 */
	ArrayList<Grabbable> list = new ArrayList<Grabbable>();
	
	// the object's position - this really really should be the same V3D as the object's own position
	V3D getPosition();
	// how heavy we are! don't forget to be fair - if you have a huge radius, make sure you make AABBs that hug the object really closely!
	double getWeight();
	
	// used by the Twirl to move and rotate the item - this call just sets values, it should not run physics
	// it will probably not behave nicely with objects that have walls etc. whatever
	public void move(V3D pos);
	// you might want to implement special cases here, e.g. if you're glued to the ceiling etc.
	public boolean canGrab();
}
