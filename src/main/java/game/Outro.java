/*
 * Ending scene: a garden floor and right wall, foreground grass, Celestia and birdsong. Each frame
 * it eases the camera after the pony, then takes control to walk the pony in and stop it. After a
 * wait it fades to white and exits the program.
 */
package game;

import audio.Audio;
import audio.StupidClip;

import calc.Calc;
import calc.V3D;

import graphics.GFX;

import mechanics.Entity;

public class Outro extends Entity {
	int timer;
	StupidClip birds;

	public Outro(V3D pos) {
		super(pos);
		
		setDepth(999);
		Line l = new Line(pos.clone(), pos.clone().add(640, 0, 0));
		l.visible = false;
		l = new Line(pos.clone().add(640, 32 * -32, 0), pos.clone().add(640, 0, 0));
		l.visible = false;
		
		Entity fg = new PlainEntity(pos.clone().add(0, -32, 0));
		new Celestia(pos.clone().add(504, 0, 0));

		fg.orientation = 3;
		fg.tex = GFX.tex("grass-foreground");
		fg.setDepth(-999);
		
		birds = Audio.get("birds");
		birds.setLooping(true);
		birds.play();
		birds.setGain(0);
	}
	
	@Override
	public void step() {
		View.extCam = true;
		View.targetScale = 1;
		View.width = 320;
		View.height = 240;
		View.y = pos.y() - 224;
		double targetX = Math.min(pos.x() + 320, Pony.me.pos.x() - 64);
		// Easing by 1/8 plus a 1-pixel nudge lets the camera reach the target exactly.
		View.x = (View.x*7 + targetX) / 8;
		if (View.x < targetX) View.x += 1;
		if (View.x > targetX) View.x -= 1;
		
		if (Pony.me.pos.x() > pos.x() + 80) {
			Pony.me.control = false;
			Pony.me.dx = 1;
		}
		if (Pony.me.pos.x() > pos.x() + 320) {
			// The pony brakes past pos + 320 while its speed is over 1; then the timer counts only
			// while it stands still.
			if (Pony.me.speed.x() > 1) {
				Pony.me.dx = -1;
			} else {
				Pony.me.dx = 0;
				timer++;
				if (timer > 300 - 80) {
					// White ramps in over 120 frames starting at frame 220, and the program exits
					// from frame 370.
					Overlay.white = Calc.limit((timer - (300 - 80)) / 120.0, 0, 1);
					if (timer > 450 - 80) {
						new Thread(() -> System.exit(0)).start();
					}
				}
			}
		}
		
		// Birdsong is full when the view is at pos + 320 and silent 480 short of it.
		birds.setGain(Calc.limit(1 - ((pos.x() + 320 - View.x)/480.0), 0, 1));
	}

	@Override
	public void render() {
		GFX.gl.glColor3f(1,1,1);
		GFX.drawTexture(GFX.tex("garden-background"), 0, (float) pos.x(), (float) pos.y() - 224, 0, 3, 1, 1, 0);
	}
}
