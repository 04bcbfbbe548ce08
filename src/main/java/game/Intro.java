/*
 * Opening scene: a fixed 320x240 bridge view with wind, the logo, a keyboard hint and a pony
 * between invisible walls. The camera follows the pony downward. Once it falls past y 1280, the
 * screen darkens over 60 frames, then everything is torn down and the Cave is created.
 */
package game;

import audio.Audio;
import audio.StupidClip;

import calc.V3D;

import graphics.BlendMode;
import graphics.GFX;

import javax.media.opengl.GL2;

import mechanics.Entity;

public class Intro extends Entity {
	int skyTimer = 0;
	StupidClip wind;
	double black = 0;
	Line l1, l2, l3;
	Entity keyboardHint;
	Entity logo;

	public Intro(V3D pos) {
		super(pos);
		
		wind = Audio.get("wind");
		wind.setLooping(true);
		wind.play();
		
		new Pony(new V3D(160, 145, 0));
		Pony.me.control = true;
		Pony.me.right = true;
		
		setDepth(9999);
		
		View.extCam = true;
		View.targetScale = 1;
		View.x = 0;
		View.y = 0;
		View.width = 320;
		View.height = 240;
		
		l1 = new Line(new V3D(0, 177, 0), new V3D(200, 177, 0));
		// These side walls run from y -256 to 51200, keeping the long fall inside the view.
		l2 = new Line(new V3D(0, -256, 0), new V3D(0, 32 * 1600, 0));
		l3 = new Line(new V3D(320, -256, 0), new V3D(320, 32 * 1600, 0));
		l1.visible = false;
		l3.visible = false;
		l2.visible = false;
		
		{
			logo = new PlainEntity(new V3D(0, 0, 0));
			logo.setDepth(2);
			logo.tex = GFX.tex("logo");
			logo.orientation = 3;
		}
		
		{
			keyboardHint = new PlainEntity(new V3D(256, 32, 0));
			keyboardHint.xScale = 1;
			keyboardHint.yScale = 1;
			keyboardHint.setDepth(2);
			keyboardHint.imageSpeed = 0.05f;
			keyboardHint.tex = GFX.tex("keyboard");
		}
	}
	
	@Override
	public void step() {
		skyTimer++;
		// The clouds scroll one 320-pixel width over 320 frames, then wrap.
		if (skyTimer >= 320) skyTimer = 0;
		
		// The camera only moves down, keeping the pony at most 192 below the view's top.
		if (Pony.me.pos.y() > View.y + 192) View.y = Pony.me.pos.y() - 192;
		
		// Checking black > 0 keeps the fade going once started.
		if (Pony.me.pos.y() > 1280 || black > 0) {
			black += 1 / 60.0;
			wind.setGain(1 - black);
			if (black >= 1) {
				wind.stop();
				wind.setGain(1);
				black = 1;
				Pony.me.destroy();
				destroy();
				l1.destroy();
				l2.destroy();
				l3.destroy();
				keyboardHint.destroy();
				logo.destroy();
				new Cave(new V3D());
			}
			Overlay.white = -black;
		}
	}
	
	@Override
	public void render() {
		GL2 gl = GFX.gl;
		
		gl.glColor3f(1,1,1);
		// The background scrolls at 0.66 of the camera and the clouds at 0.44, for parallax. The
		// clouds are added in two copies 320 apart to cover the wrap.
		GFX.drawTexture(GFX.tex("bridge-background"), 0, 0, (float) (View.y * 0.66), 0, 3, 1, 1, 0);
		GFX.drawTexture(GFX.tex("bridge-foreground"), 0, 0, 64, 0, 3, 1, 1, 0);
		BlendMode.ADD.set();
		GFX.drawTexture(GFX.tex("clouds"), 0, skyTimer, (float) (View.y * 0.44), 0, 3, 1, 1, 0);
		GFX.drawTexture(GFX.tex("clouds"), 0, skyTimer - 320, (float) (View.y * 0.44), 0, 3, 1, 1, 0);
		BlendMode.NORMAL.set();
		
		gl.glDisable(GL2.GL_TEXTURE_2D);
	}
}
