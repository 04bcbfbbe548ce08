package io;

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import main.Main;

/**
 * Keyboard and mouse input. Events arrive on the AWT thread and gather under a lock; step(), on
 * the animator thread, takes what gathered since the previous step as this step's state.
 */
public class IOH {
	/**
	 * Null when no robot could be made.
	 */
	public static Robot robot;

	static {
		try {
			robot = new Robot();
		} catch (AWTException e) {
			// Headless: there is no screen to capture behind the loader.
			System.err.println("No robot: " + e.getMessage());
		}
	}

	// One slot per key code, and the last one for the left mouse button.
	private static final int MOUSE = 0x10000;
	private static final Object lock = new Object();
	// Gathered from events: held now, and went down since the previous step.
	private static final boolean[] down = new boolean[MOUSE + 1], hit = new boolean[MOUSE + 1];
	// This step's state.
	private static final boolean[] held = new boolean[MOUSE + 1], pressed = new boolean[MOUSE + 1];
	/**
	 * mouseX and mouseY follow events. The step copies stay fixed for a whole step.
	 */
	private static int mouseX, mouseY, stepMouseX, stepMouseY;

	public IOH(Main main) {
		Main.canvas.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				set(e.getKeyCode(), true);
			}

			public void keyReleased(KeyEvent e) {
				set(e.getKeyCode(), false);
			}
		});
		MouseAdapter mouse = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON1) set(MOUSE, true);
			}

			public void mouseReleased(MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON1) set(MOUSE, false);
			}

			public void mouseMoved(MouseEvent e) {
				synchronized (lock) {
					mouseX = e.getX();
					mouseY = e.getY();
				}
			}

			public void mouseDragged(MouseEvent e) {
				// Moving with a button held down still moves the position.
				mouseMoved(e);
			}
		};
		Main.canvas.addMouseListener(mouse);
		Main.canvas.addMouseMotionListener(mouse);
	}

	private static void set(int code, boolean isDown) {
		// Codes below 0 or above MOUSE are dropped.
		if (code < 0 || code > MOUSE) return;
		synchronized (lock) {
			// A key's auto-repeat is no new press.
			if (isDown && !down[code]) hit[code] = true;
			down[code] = isDown;
		}
	}

	public static void step() {
		synchronized (lock) {
			// Every slot is copied under the lock, so a step never sees half of an event.
			for (int i = 0; i <= MOUSE; i++) {
				// A press released again before this step still counts as held for one step.
				held[i] = down[i] || hit[i];
				pressed[i] = hit[i];
				// Clearing hit makes a press count in one step only.
				hit[i] = false;
			}
			stepMouseX = mouseX;
			stepMouseY = mouseY;
		}
	}

	/** Presses count for one step only. */
	public static void endStep() {
		// Goes after the step's game logic. held stays until the next step().
		Arrays.fill(pressed, false);
	}

	public static boolean checkKey(int keyCode) {
		// keyCode must be in 0..MOUSE; MOUSE itself reads the left button.
		return held[keyCode];
	}

	public static boolean checkKeyPressed(int keyCode) {
		// True only in the step after the key went down, not on auto-repeat.
		return pressed[keyCode];
	}

	/** Mouse position in canvas pixels, as of this step. */
	public static int getMouseX() {
		return stepMouseX;
	}

	public static int getMouseY() {
		return stepMouseY;
	}

	/** Left button held in this step. */
	public static boolean checkMouse() {
		return held[MOUSE];
	}
}
