/*
 * Chasing wall of darkness. Each frame it eases its horizontal speed toward the pony, sometimes
 * lurching, and moves an invisible collision line spanning the view with it. It fades a looping
 * sound by distance from the view's center, and renders a wavy black band with everything left of
 * it filled.
 */
package game;

import audio.Audio;
import audio.StupidClip;

import calc.Calc;
import calc.V3D;

import graphics.GFX;

import javax.media.opengl.GL2;

import mechanics.Entity;

public class Evil extends Entity {
	Line line;
	StupidClip evil;
	public static Evil me = null;
	double sTimer = 0;
	
	public Evil(V3D pos) {
		super(pos);
		// Cave reads me, and it is cleared in destroy, so only one is spawned at a time.
		me = this;
		setDepth(-100);
		
		line = new Line(pos.clone(), pos.clone());
		line.visible = false;
		
		evil = Audio.get("evil");
		evil.setLooping(true);
		evil.play();
		// The sound starts silent; step sets its real gain.
		evil.setGain(0);
	}
	
	@Override
	public void destroy() {
		me = null;
		evil.stop();
		line.destroy();
		super.destroy();
	}

	@Override
	public void step() {
		// The speed settles where s = 2 + gap/64, e.g. 7 pixels per frame with the pony 320 ahead.
		// About 1 frame in 150 adds a lurch of ±8.
		speed.p[0] = (speed.p[0]*7 + 2 + (Pony.me.pos.x()-pos.x())/64) / 8;
		if (Math.random() * 150 < 1) {
			if (Math.random() < 0.5) speed.p[0] += 8;
			else speed.p[0] -= 8;
		}
		
		line.pos.x(pos.x());
		line.pos.y(View.y - 512);
		line.speed.set(speed);
		line.pos2.x(pos.x());
		line.pos2.y(View.y + View.height + 512);
		line.speed2.set(speed);
		
		super.step();
		
		sTimer += Math.PI * speed.x()/16/4;
		if (sTimer > Math.PI * 2) sTimer -= Math.PI * 2;
		
		// Gain is 1 at the view center and reaches 0 at 320 away, e.g. 0.5 at 160.
		evil.setGain(Calc.limit(1 - (Math.abs(pos.x() - (View.x + View.width/2)) / 320.0), 0, 1));
	}
	
	@Override
	public void render() {
		GL2 gl = GFX.gl;
		
		gl.glColor3f(1,1,1);
		GFX.tex("black64").enable(0);
		gl.glBegin(GL2.GL_TRIANGLE_STRIP);
		for (int yy = (int) View.y; yy < View.y + View.height + 65; yy += 64) {
			gl.glColor4f(1,1,1,1);
			gl.glTexCoord2d(0, yy/96);
			gl.glVertex2d(pos.x(), yy);
			gl.glTexCoord2d(1, yy/96);
			gl.glColor4f(1,1,1,0);
			gl.glVertex2d(pos.x() + 32 + Math.sin(sTimer + yy/120.0)*16, yy);
		}
		gl.glEnd();
		if (pos.x() > View.x) {
			gl.glColor3f(1,1,1);
			gl.glBegin(GL2.GL_TRIANGLE_STRIP);
			gl.glTexCoord2d(0, 0);
			gl.glVertex2d(View.x, View.y);
			gl.glTexCoord2d(1, View.height/96);
			gl.glVertex2d(View.x, View.y + View.height);
			gl.glTexCoord2d(1, 0);
			gl.glVertex2d(pos.x(), View.y);
			gl.glTexCoord2d(1, View.height/96);
			gl.glVertex2d(pos.x(), View.y + View.height);
			gl.glEnd();
		}
		GFX.tex("black64").disable();
	}
}
