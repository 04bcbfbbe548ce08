package game;

import audio.Audio;
import audio.StupidClip;

import calc.V3D;

import mechanics.Entity;

/**
 * The first entity of the scene: makes the camera, the overlay and the intro, and keeps the state
 * that lasts across levels.
 */
public class Root extends Entity {
	static StupidClip music;
	/**
	 * Counts corrupt() calls since the last recover().
	 */
	static int corruption = 0;

	public Root(V3D pos) {
		super(pos);
		// Audio must already have loaded res/sfx/music.wav; otherwise get() returns null.
		music = Audio.get("music");
		music.setLooping(true);
		
		// The camera, overlay and intro are made in this order, after the music.
		new View(new V3D());
		new Overlay(new V3D());
		new Intro(new V3D());
	}
	
	/**
	 * One step more of screen mess.
	 */
	static void corrupt() {
		corruption++;
		Overlay.corruptScreen();
	}
	
	/**
	 * Clears the mess: it fades out over the overlay's next steps.
	 */
	static void recover() {
		corruption = 0;
		Overlay.removeCorruptScreen();
	}
}
