/*
 * Builds the cave level and runs it each frame. The constructor spawns the pony, obstacles,
 * terrain, pointer and platforms and places the camera. step either plays the ending once the pony
 * passes x 17000 or handles the checkpoint, the chasing darkness, floor corruption, shadow ponies,
 * the fade-in and falls.
 */
package game;

import audio.Audio;

import calc.V3D;

import mechanics.Entity;

public class Cave extends Entity {
	double black = 1;
	double fade = 0;
	V3D ponyStart;
	int sTimer = 0;
	int bTimer = 0;
	int winTimer = 0;
	
	public Cave(V3D pos) {
		super(pos);
		// The pony and pointer get clones of this respawn point, so moving them leaves it
		// unchanged.
		ponyStart = new V3D(96, 0, 0);
		
		new Pony(ponyStart.clone());
		new ThrowSphere(new V3D(4165, 705, 0));
		new Door(new V3D(4734, 742, 0));
		new ThrowSphere(new V3D(5175, 176, 0));
		new Door(new V3D(6216, 560, 0));
		new Terrain(new V3D());
		new MagicPointer(ponyStart.clone());
		
		View.extCam = false;
		View.x = Pony.me.pos.x() - 160;
		View.y = Pony.me.pos.y() + 480;
		
		new Platform(new V3D(2177, -212, 0), true);
		new Platform(new V3D(5356, 611, 0), false);
	}
	
	@Override
	public void step() {
		int MAX = 17000;
		if (Pony.me.pos.x() > MAX) {
			// Frame 0 flashes and clears the level, leaving a floor and an invisible wall 512 left
			// of the pony; frame 2 removes this controller and starts the Outro.
			if (winTimer == 0) {
				// noise, flashes, shit
				Audio.get("splode").play();
				Overlay.white = 1;
				Root.music.stop();
				
				// de-mask
				MagicPointer.me.destroy();
				if (Evil.me != null) Evil.me.destroy();
				Terrain.me.destroy();
				for (Door d : Door.list) d.destroy();
				// Loops over an array snapshot, so it is unaffected if destroying changes the
				// list.
				for (Object d : Grabbable.list.toArray()) {
					if (d instanceof Entity) ((Entity) d).destroy();
				}
				
				// recover
				Root.recover();
				
				// floor and an invisible back wall
				new Line(Pony.me.pos.clone().add(-1024, Pony.me.radius, 0), Pony.me.pos.clone().add(1024, Pony.me.radius, 0));
				Line l = new Line(Pony.me.pos.clone().add(-512, Pony.me.radius, 0), Pony.me.pos.clone().add(-512, -1024, 0));
				l.visible = false;
			}
			
			if (winTimer == 2) {
				Overlay.white = 0;
				destroy();
				new Outro(Pony.me.pos.clone().add(1024, Pony.me.radius, 0));
			}
			
			winTimer++;
		} else {
			// update start position
			if (Pony.me.pos.x() > 4751 && ponyStart.x() < 4751) ponyStart.set(Pony.me.pos);
			
			// create evil
			if (Evil.me == null && Pony.me.pos.x() > 7200) new Evil(new V3D(6600, 0, 0));
			
			// decide if we should corrupt the floor
			int targetCorruption = 0;
			// The target climbs from 1 to 12 across x 3000 to 6200, e.g. x 4600 gives 1 + 5.5,
			// truncated to 6. Past 8000 it applies only on every third frame during the first 20
			// of each 181-frame cycle. Otherwise it is 0, and a lower target never lowers
			// Root.corruption.
			if (Pony.me.pos.x() > 3000 && Pony.me.pos.x() < 6200) {
				targetCorruption = 1 + (int)((Pony.me.pos.x() - 3000) * 11 / 3200);
			} else if (Pony.me.pos.x() > 8000 && bTimer < 20 && sTimer == 0) {
				targetCorruption = 12 + (int)((Pony.me.pos.x() - 8000) / 256);
			}
			
			// The chance per frame is (1 + (x - 7200) / 2000) / 120, e.g. 2/120 at x 9200.
			if (Pony.me.pos.x() > 7200 && Math.random() * 120 < 1 + (Pony.me.pos.x() - 7200) / 2000) {
				new ShadowPony(new V3D(View.x + View.width * Math.random() * 2, 642, 0));
			}
			
			sTimer++;
			if (sTimer > 2) sTimer = 0;
			
			bTimer++;
			if (bTimer > 180) bTimer = 0;
			
			// do it
			if (targetCorruption > Root.corruption) Root.corrupt();
			
			// let there be light
			if (black > 0) {
				// The darkness fades over 60 frames, and the music starts when it ends.
				black -= 1 / 60.0;
				if (black <= 0) {
					black = 0;	
					Root.music.play();
				}
				Overlay.white = -black;
			}
			
			// cya
			if (Pony.me.pos.y() > 1366) {
				// A fall fades out over 30 frames, then resets the pony, camera and pointer to
				// ponyStart.
				if (fade == 0) Audio.get("fall").play();
				fade += 1 / 30.0;
				if (fade >= 1) {
					fade = 0;
					Pony.me.pos.set(ponyStart);
					Pony.me.speed.set(0,0,0);
					View.x = Pony.me.pos.x() - 160;
					View.y = Pony.me.pos.y() + 480;
					MagicPointer.me.pos.set(ponyStart);
				}
				
				Overlay.white = -fade;
			}
		}
	}
}
