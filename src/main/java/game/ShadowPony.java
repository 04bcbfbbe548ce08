/*
 * Short-lived animated entity that drifts sideways at 2 per step and removes itself when alarm 0
 * fires.
 */
package game;

import calc.V3D;

import graphics.GFX;

import mechanics.Entity;

public class ShadowPony extends Entity {

	public ShadowPony(V3D pos) {
		super(pos);
		this.speed.p[0] = 2;
		// Half the time it is mirrored and moves left instead of right.
		if(Math.random() < 0.5){
			xScale = -1;
			this.speed.p[0] = -2;
		}
		this.setDepth(50); 
		this.tex = GFX.tex("shadowPony");
		this.imageSpeed = 0.33f;
		// Alarm 0 starts between 5 and 29; alarm() destroys the entity whatever alarm number
		// fires.
		this.alarm[0] = 5+(int)(Math.random()*25);
		this.orientation = 6;
	}
	
	@Override
	public void alarm(int i) {
		destroy();
	}
}
