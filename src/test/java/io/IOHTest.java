package io;

import static java.awt.event.KeyEvent.*;
import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.media.opengl.awt.GLCanvas;

import main.Main;

import org.junit.Test;

public class IOHTest {
	@Test
	public void keyCountsOncePerPress() {
		Main.canvas = new GLCanvas();
		// IOH registers its key listener on Main.canvas, so the canvas must exist first.
		new IOH(null);
		KeyListener keys = Main.canvas.getKeyListeners()[0];
		KeyEvent up = new KeyEvent(Main.canvas, KEY_PRESSED, 0, 0, VK_UP, CHAR_UNDEFINED);
		// A tap between two steps is pressed and held in the next step only.
		keys.keyPressed(up);
		keys.keyReleased(up);
		IOH.step();
		assertTrue(IOH.checkKeyPressed(VK_UP) && IOH.checkKey(VK_UP));
		IOH.endStep();
		assertFalse(IOH.checkKeyPressed(VK_UP));
		IOH.step();
		assertFalse(IOH.checkKey(VK_UP));
		// Auto-repeat of a held key is no new press.
		keys.keyPressed(up);
		IOH.step();
		IOH.endStep();
		// A second press without a release, as auto-repeat sends.
		keys.keyPressed(up);
		IOH.step();
		assertTrue(IOH.checkKey(VK_UP) && !IOH.checkKeyPressed(VK_UP));
	}
}
