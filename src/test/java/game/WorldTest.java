package game;

import static org.junit.Assert.*;

import io.IOH;

import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.function.BooleanSupplier;

import main.Game;
import main.Main;

import mechanics.Entity;
import mechanics.Scene;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The game played through with keys and mouse, one part after the other; each part places the
 * pony where it starts.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldTest {
	static Robot robot;

	@BeforeClass
	public static void start() throws Exception {
		Game.start();
		robot = new Robot();
	}

	/** Waits up to n frames for c, checked with the scene held. */
	static boolean until(int n, BooleanSupplier c) throws InterruptedException {
		// An array so the lambda can write it. The check runs under the scene lock, so it sees no
		// half-done step.
		boolean[] b = {false};
		// Ends at the first frame where c holds.
		for (int i = 0; i < n && !b[0]; i++) {
			Game.waitFrames(1);
			Game.run(() -> b[0] = c.getAsBoolean());
		}
		return b[0];
	}

	/**
	 * Sets position and zeroes speed under the lock, so no step sees only one of them.
	 */
	static void place(double x, double y) {
		Game.run(() -> {
			Pony.me.pos.set(x, y, 0);
			Pony.me.speed.set(0, 0, 0);
		});
	}

	/**
	 * The last instance of c in the scene, or null when there is none.
	 */
	static Entity find(Class<?> c) {
		Entity f = null;
		for (Entity e : Scene.getInstances()) if (c.isInstance(e)) f = e;
		return f;
	}

	/** Holds the camera on (x, y), so the mouse can aim at the world. */
	static void camera(double x, double y) {
		Game.run(() -> {
			View.extCam = true;
			// View.x and View.y are the top-left corner, so half the view size is subtracted to
			// centre on the point.
			View.x = x - View.width / 2;
			View.y = y - View.height / 2;
		});
	}

	/**
	 * Moves the mouse onto a world point: View's rectangle into Scene's viewport. Waits until a
	 * step has seen it there, as the event comes late on a busy machine.
	 */
	static void mouse(double x, double y) throws InterruptedException {
		Point o = Main.canvas.getLocationOnScreen();
		int mx = Scene.x + (int) ((x - View.x) * Scene.width / View.width);
		// Screen y grows down from the canvas top while Scene.y counts from its bottom, so the
		// viewport's top row is height - Scene.y - Scene.height.
		int my = Main.canvas.getHeight() - Scene.y - Scene.height + (int) ((y - View.y) * Scene.height / View.height);
		robot.mouseMove(o.x + mx, o.y + my);
		// The result is ignored: the caller goes on even if no step saw the mouse there.
		until(90, () -> IOH.getMouseX() == mx && IOH.getMouseY() == my);
	}

	static void drag(Grabbable g, double x, double y) throws InterruptedException {
		mouse(g.getPosition().x(), g.getPosition().y());
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		// The press must register before the move, so the grab starts on the object.
		until(90, () -> IOH.checkMouse());
		mouse(x, y);
		// Leaves the button down; the caller releases it.
		Game.waitFrames(8);
	}

	@Test
	public void a_introToCave() throws Exception {
		assertTrue("on the bridge", until(60, () -> Pony.me.gnd > 0 && Math.abs(Pony.me.pos.y() - 161) < 1));
		robot.keyPress(KeyEvent.VK_RIGHT);
		assertTrue(until(90, () -> Pony.me.pos.x() > 216));
		robot.keyRelease(KeyEvent.VK_RIGHT);
		assertTrue("between the walls", until(150, () -> Pony.me.pos.y() > 1280 && Pony.me.pos.x() < 305));
		assertTrue(until(90, () -> Terrain.me != null));
		// Entering the cave puts the pony at exactly x 96, the same start the pit sends it back
		// to.
		assertEquals(96, Pony.me.pos.x(), 0);
	}

	@Test
	public void b_runJumpPit() throws Exception {
		robot.keyPress(KeyEvent.VK_D);
		Game.waitFrames(50);
		Game.run(() -> {
			assertTrue(Pony.me.speed.x() > 5 && Pony.me.right);
			assertTrue(find(Dust.class) != null);
			// the tail follows behind
			assertTrue(Pony.me.tail[0].pos.x() < Pony.me.pos.x());
			assertTrue(Pony.me.tail[4].pos.distance(Pony.me.pos) < 64);
		});
		robot.keyRelease(KeyEvent.VK_D);
		// Keeps the smallest y seen, the top of the jump. The check returns false, so all 30
		// frames are sampled.
		double[] top = {1e9};
		robot.keyPress(KeyEvent.VK_SPACE);
		until(30, () -> {
			top[0] = Math.min(top[0], Pony.me.pos.y());
			return false;
		});
		robot.keyRelease(KeyEvent.VK_SPACE);
		// The top of the jump lies about 64 above y 48, within 10.
		assertEquals(64, 48 - top[0], 10);
		
		// into the pit: back at the start, then at the checkpoint once past it
		place(3500, 600);
		robot.keyPress(KeyEvent.VK_RIGHT);
		assertTrue(until(60, () -> Pony.me.pos.y() > 800));
		robot.keyRelease(KeyEvent.VK_RIGHT);
		assertTrue(until(120, () -> Pony.me.pos.x() == 96));
		place(4800, 720);
		// Two frames let a step pass x 4800 and set the checkpoint before the next fall.
		Game.waitFrames(2);
		place(3700, 1000);
		assertTrue(until(120, () -> Pony.me.pos.x() == 4800));
	}

	@Test
	public void c_magic() throws Exception {
		place(5100, 726);
		camera(5150, 600);
		mouse(5330, 450);
		assertTrue("within reach", until(9, () -> Math.abs(MagicPointer.me.pos.distance(Pony.me.pos) - 320) < 1));
		mouse(5150, 770);
		assertTrue("not through the ground", until(9, () -> Math.abs(MagicPointer.me.pos.y() - 742) < 0.5));
		
		// carry the sphere up, then throw it up
		ThrowSphere s = (ThrowSphere) Grabbable.list.get(1);
		drag(s, 5100, 600);
		Game.run(() -> {
			assertSame(s, MagicPointer.me.held);
			assertEquals(600, s.pos.y(), 8);
			assertTrue(find(Star.class) != null);
		});
		// slowed down, so that the release comes within the few steps of the throw however late
		Main.FPS = 5;
		mouse(5100, 420);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		// it flies on past the pointer
		boolean flies = until(30, () -> s.pos.y() < MagicPointer.me.pos.y() - 8);
		// Restored before the assert, so a failure does not leave the game slowed.
		Main.FPS = 30;
		assertTrue(flies);
		
		Platform fixed = (Platform) Grabbable.list.get(3);
		drag(fixed, 5300, 700);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		// This platform stays exactly at y 611 despite the drag.
		assertEquals(611, fixed.pos.y(), 0);
		
		Platform p = (Platform) Grabbable.list.get(2);
		place(2177, 48);
		camera(2177, -100);
		drag(p, 2177, -100);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		assertEquals(-100, p.pos.y(), 16);
	}

	@Test
	public void d_doors() throws Exception {
		place(4600, 700);
		camera(4700, 700);
		robot.keyPress(KeyEvent.VK_RIGHT);
		Game.waitFrames(50);
		// Blocked at x 4718, within 1.
		assertEquals(4734 - 16, Pony.me.pos.x(), 1);
		ThrowSphere s = (ThrowSphere) Grabbable.list.get(0);
		Game.run(() -> s.pos.set(4650, 690, 0));
		drag(s, 4780, 690);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		assertTrue(until(90, () -> Pony.me.pos.x() > 4800));
		robot.keyRelease(KeyEvent.VK_RIGHT);
		// Hands the camera back to the game for the later parts.
		View.extCam = false;
	}

	@Test
	public void e_corruption() throws Exception {
		assertTrue(Root.corruption < 11);
		place(6150, 540);
		assertTrue(until(30, () -> Root.corruption == 11));
		
		place(7300, 620);
		assertTrue(until(3, () -> Evil.me != null));
		// the wall pushes the pony that stands still
		assertTrue(until(300, () -> Pony.me.pos.x() > 7320 && Pony.me.speed.x() > 1));
		Game.run(() -> Evil.me.pos.x(11800));
		place(12000, 620);
		assertTrue(until(300, () -> find(ShadowPony.class) != null));
	}

	@Test
	public void f_ending() throws Exception {
		place(16990, 620);
		robot.keyPress(KeyEvent.VK_RIGHT);
		assertTrue(until(30, () -> find(Outro.class) != null));
		Entity o = find(Outro.class);
		Game.run(() -> {
			assertTrue(Overlay.me.corruptAlpha < 1);
			assertNull(MagicPointer.me);
			assertNull(Evil.me);
			assertTrue(Terrain.me.isDestroyed() && Door.list.get(1).isDestroyed());
			assertEquals(0, Root.corruption);
			assertNotNull(find(Celestia.class));
		});
		place(o.pos.x() + 40, o.pos.y() - 16);
		// Control is taken away once the pony is at the outro.
		assertTrue("walks in by itself", until(60, () -> !Pony.me.control));
		robot.keyRelease(KeyEvent.VK_RIGHT);
		assertTrue(until(400, () -> Overlay.white > 0));
		Game.run(() -> {
			assertEquals(0, Pony.me.speed.x(), 1);
			// the exit would end this test process
			o.destroy();
		});
	}
}
