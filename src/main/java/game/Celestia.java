/*
 * Draws the still Celestia figure with a slight breathing stretch and two waving hair strands.
 * step advances two looping phase timers, and render uses them to build each strand as a triangle
 * strip around a curved spine before drawing the tinted body sprite and an overlay.
 */
package game;

import calc.V3D;

import graphics.GFX;

import javax.media.opengl.GL2;

import mechanics.Entity;

public class Celestia extends Entity {
	double bodyTimer = 0;
	double hairTimer = 0;
	
	public Celestia(V3D pos) {
		super(pos);
		
		tex = GFX.tex("celestia");
		xScale = 0.22f;
		yScale = 0.22f;
		orientation = 5;
	}
	
	@Override
	public void step() {
		// The vertical stretch swings by 1%, with a 100-frame period.
		yScale = 0.22f + 0.0022f * (float)Math.sin(bodyTimer);
		
		bodyTimer += Math.PI / 50;
		if (bodyTimer > 2 * Math.PI) {
			bodyTimer -= (2 * Math.PI);
		}
		
		// The hair phase loops every 45 frames.
		hairTimer += Math.PI / 22.5;
		if (hairTimer > 2 * Math.PI) {
			hairTimer -= (2 * Math.PI);
		}
	}
	
	@Override
	public void render() {
		GL2 gl = GFX.gl;
		
		{
			gl.glPushMatrix();
			gl.glTranslated(pos.x(), pos.y(), 0);
			gl.glScaled(xScale, yScale, 1);
			gl.glColor3f(1,1,1);
			
			GFX.tex("celestiaHair").enable(0);
			// The strand has 33 vertex pairs along a spine of 32 steps, each 369/32 long, turning
			// from π/4 by 3π/4 in total. (h, v) is the spine's perpendicular, with width r1 on one
			// side and r2 on the other. Both are zero at both ends, so the strand tapers to
			// points.
			gl.glBegin(GL2.GL_TRIANGLE_STRIP);
			int length = 369;
			int segments = 32;
			double px = 344;
			double py = -270;
			double dir = Math.PI/4;
			for (int i = 0; i <= segments; i++) {
				double r1 = Math.sin(Math.PI * Math.pow((double)i/segments, 0.75)) * (112 + 24 * Math.sin(hairTimer + (Math.PI * 5) * (1 - (double)i/segments)));
				double r2 = Math.sin(Math.PI * Math.pow((double)i/segments, 2)) * 64 * (1 - (double)i/segments);
				double h = Math.cos(dir - Math.PI/2);
				double v = -Math.sin(dir - Math.PI/2);
				gl.glTexCoord2d((float)i/segments, 0);
				gl.glVertex2d(px - h*r1, py - v*r1);
				gl.glTexCoord2d((float)i/segments, 1);
				gl.glVertex2d(px + h*r2, py + v*r2 + r2*(0.5+Math.cos(hairTimer+3*Math.PI*i/segments)/2.0));
				px += Math.cos(dir) * length / segments;
				py -= Math.sin(dir) * length / segments;
				dir -= 3 * Math.PI / 4 / segments;
			}
			gl.glEnd();
			
			gl.glBegin(GL2.GL_TRIANGLE_STRIP);
			length = 512;
			segments = 32;
			px = 240;
			py = -416;
			// The second strand turns from 5π/6 by 2π/3 in total, and its texture is flipped
			// across the strand.
			dir = 5 * Math.PI / 6;
			for (int i = 0; i <= segments; i++) {
				double r1 = Math.sin(Math.PI * Math.pow((double)i/segments, 0.75)) * (136 + 16 * Math.sin(hairTimer + (3 * Math.PI) * (1 - (double)i/segments)));
				double r2 = Math.sin(Math.PI * Math.pow((double)i/segments, 2)) * (64*(1-(double)i/segments) + 16*Math.cos(hairTimer + 7 * Math.PI * i / segments));
				double h = Math.cos(dir - Math.PI/2);
				double v = -Math.sin(dir - Math.PI/2);
				gl.glTexCoord2d((float)i/segments, 1);
				gl.glVertex2d(px - h*r1, py - v*r1);
				gl.glTexCoord2d((float)i/segments, 0);
				gl.glVertex2d(px + h*r2, py + v*r2);
				px += Math.cos(dir) * length / segments;
				py -= Math.sin(dir) * length / segments;
				dir += (2 * Math.PI/3) / segments;
			}
			gl.glEnd();
			
			GFX.tex("celestiaHair").disable();
			gl.glPopMatrix();
		}

		color[0] = 0.85f;
		color[1] = 0.85f;
		color[2] = 0.85f;
		// The body is drawn after the hair, so it covers the strands.
		super.render();
		
		gl.glColor3f(1,1,1);
		// The overlay offset is scaled by xScale and yScale, so it follows the breathing.
		GFX.drawTexture(GFX.tex("smartypants"), 0, (float) pos.x() + 133 * xScale, (float) pos.y() - 338*yScale, 0, 3, xScale, yScale, 0);
	}
}
