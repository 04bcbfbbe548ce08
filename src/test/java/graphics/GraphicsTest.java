package graphics;

import static org.junit.Assert.*;

import calc.V3D;

import game.Pony;

import io.IOH;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.media.opengl.GL;

import main.Game;
import main.Main;

import mechanics.Entity;
import mechanics.Scene;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One run through the game, without bloom so the placeholder colours show as they are. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GraphicsTest {
	static final int LOGO = 0xd040a0;
	static BufferedImage shot;

	@BeforeClass
	public static void start() throws Exception {
		// a developer's own settings.cfg is put back afterwards
		Path cfg = Path.of("settings.cfg");
		String saved = Files.exists(cfg) ? Files.readString(cfg) : null;
		Files.writeString(cfg, "bloom=0\n");
		Game.start();
		// Game.start returns only after the scene draws, so the file has been read and can be put
		// back.
		if (saved == null) Files.delete(cfg);
		else Files.writeString(cfg, saved);
		Game.waitFrames(20);
	}

	static void grab() {
		shot = IOH.robot.createScreenCapture(new Rectangle(Main.canvas.getLocationOnScreen(), Main.canvas.getSize()));
	}

	/** The colour at (x, y) of the 320x240 view, in the last grab. */
	static int rgb(double x, double y) {
		// Scale from the 320-wide view to captured pixels, e.g. 2 for a 640-wide canvas.
		double s = shot.getWidth() / 320.0;
		return shot.getRGB((int) (x * s), (int) (y * s)) & 0xffffff;
	}

	/** How many points of the w by h box from (0, y) have this colour. */
	static int count(int colour, int y, int w, int h) {
		int n = 0;
		for (int i = 0; i < w * h; i++) {
			// Walks the box row by row: column i % w, row y + i / w.
			n += rgb(i % w, y + i / w) == colour ? 1 : 0;
		}
		return n;
	}

	@Test
	public void a_introDrawsAtAnchors() {
		grab();
		// the logo's top left on 0,0; the keyboard hint's centre on 256,32; the deck at 177
		assertEquals(LOGO, rgb(1, 1));
		assertEquals(LOGO, rgb(127, 63));
		int key = rgb(256, 32);
		assertTrue(key == 0xf0d040 || key == 0xf08030);
		assertEquals(key, rgb(225, 9));
		assertEquals(key, rgb(287, 55));
		assertTrue(rgb(129, 65) != LOGO && rgb(289, 57) != key && rgb(223, 7) != key);
		assertEquals(0x70a8e0, rgb(300, 120));
		assertEquals(0x8a5a2a, rgb(100, 178));
		// a cloud adds itself to the sky
		assertTrue(count(0xc0f8ff, 66, 320, 1) > 0);
	}

	@Test
	public void b_f12WritesScreenshots() throws Exception {
		// F12 writes out0 first and out1 next.
		File out0 = new File("out0.png"), out1 = new File("out1.png");
		press(KeyEvent.VK_F12);
		assertTrue(out0.exists());
		assertFalse(out1.exists());
		press(KeyEvent.VK_F12);
		assertTrue(out1.exists());
		assertEquals(LOGO, ImageIO.read(out0).getRGB(3, 3) & 0xffffff);
		out0.delete();
		out1.delete();
	}

	static void press(int key) throws Exception {
		IOH.robot.keyPress(key);
		IOH.robot.keyRelease(key);
		Game.waitFrames(5);
	}

	@Test
	public void c_slowFramerateWarns() throws Exception {
		// An unreachable rate makes the game fall behind; the warning's red shows in the top-left
		// 100 by 14.
		Main.FPS = 1000;
		Thread.sleep(3500);
		grab();
		Main.FPS = 30;
		assertTrue(count(0xff0000, 0, 100, 14) > 20);
	}

	static V3D pony() {
		for (Entity e : Scene.getInstances()) {
			if (e instanceof Pony) {
				return e.pos;
			}
		}
		return null;
	}

	@Test
	public void d_flashes() throws Exception {
		// falling off the bridge fades to black, then the cave fades in
		Game.run(() -> pony().y(1300));
		Game.waitFrames(30);
		grab();
		// The sky's blue, 0xe0 at full light, drops below 0x90 as it fades.
		assertTrue((rgb(300, 120) & 0xff) < 0x90);
		Game.waitFrames(100);
		grab();
		// the cave: its lines, pony and stars on the grey backdrop
		int grey = count(0x202020, 0, 320, 240);
		// More than half the view, yet at least 100 points show something else.
		assertTrue(grey > 320 * 240 / 2 && grey < 320 * 240 - 100);
		// the end of the cave flashes white for two steps: on the GL thread, one step past x 17000,
		// then read at once, however late this thread gets there
		ByteBuffer px = ByteBuffer.allocate(4);
		Main.canvas.invoke(true, d -> {
			pony().x(17001);
			Main.scene.display(d);
			GFX.gl.glReadPixels(0, 0, 1, 1, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, px);
			return true;
		});
		// -1 is four bytes of 0xff: opaque white.
		assertEquals(-1, px.getInt(0));
	}
}
