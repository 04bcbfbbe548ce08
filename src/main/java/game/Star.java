/*
 * Faint, half-size sparkle that plays its animation once and then destroys itself.
 */
package game;

import calc.V3D;

import graphics.GFX;

import mechanics.Entity;

public class Star extends Entity{

	public Star(V3D pos) {
		super(pos);
		this.setDepth(-10);
		// Alpha is random in 0.2 to 0.8, and half the stars are turned by 45 degrees.
		this.color[3] = 0.2f + (float) (Math.random()*0.6);
		if(Math.random()<0.5) this.angle = (float)(Math.PI/4);
		this.xScale = 0.5f;
		this.yScale = 0.5f;
		this.tex = GFX.tex("star");
		this.imageSpeed = 0.5f;
	}

	@Override
	public void animationEnd() {
		destroy();
	}
	
}
