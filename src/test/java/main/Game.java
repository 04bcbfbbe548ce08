package main;

import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLEventListener;

/**
 * Test helper: starts the game in this JVM as "keepProcess" does and steps along with it.
 */
public class Game {
	/**
	 * Volatile: display runs on the GL thread while test threads read the count.
	 */
	static volatile int frames;

	/** Starts the game and waits until its scene draws. */
	public static void start() throws Exception {
		Main.main(new String[] {"keepProcess"});
		watch();
	}

	/** Counts the frames of the game started in this JVM, and waits until it draws. */
	public static void watch() throws Exception {
		// Up to 600 polls of 50 ms, 30 s, for Main to create the canvas.
		for (int i = 0; i < 600 && Main.canvas == null; i++) Thread.sleep(50);
		Main.canvas.addGLEventListener(new GLEventListener() {
			public void init(GLAutoDrawable d) {}
			public void dispose(GLAutoDrawable d) {}
			public void reshape(GLAutoDrawable d, int x, int y, int w, int h) {}
			public void display(GLAutoDrawable d) {
				frames++;
			}
		});
		// Two frames, so at least one whole frame draws after the listener is added.
		waitFrames(2);
	}

	/** Waits until the scene has drawn n more frames. */
	public static void waitFrames(int n) throws InterruptedException {
		int end = frames + n;
		for (int i = 0; frames < end; i++) {
			// About 60 s at 10 ms per check.
			if (i > 6000) throw new AssertionError("the game stopped drawing");
			Thread.sleep(10);
		}
	}

	/** Runs r between two frames, with the scene held. */
	public static void run(Runnable r) {
		synchronized (Main.scene) {
			r.run();
		}
	}
}
