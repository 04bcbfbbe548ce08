/*
 * Entity with no behaviour of its own beyond what Entity provides.
 */
package game;

import calc.V3D;

import mechanics.Entity;

public class PlainEntity extends Entity{

	public PlainEntity(V3D pos) {
		super(pos);
	}

}
