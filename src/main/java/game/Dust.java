/*
 * Short-lived dust puff that drifts upward, spins and fades from alpha 0.4 to zero over 48 frames
 * before destroying itself.
 */
package game;

import calc.V3D;

import graphics.GFX;

import mechanics.Entity;

public class Dust extends Entity {
	double alpha = 0.4;
	
	public Dust(V3D pos) {
		super(pos);
		tex = GFX.tex("dust");
		angle = (float) (Math.random() * Math.PI * 2);
		speed.y(-0.25);
	}

	@Override
	public void step() {
		angle = (float) (angle + 0.05);
		alpha -= 1.0 / 120.0;
		color[3] = (float) alpha;
		if (alpha <= 0) destroy();
	}
}
