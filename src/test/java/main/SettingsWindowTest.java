package main;

import static org.junit.Assert.*;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/**
 * Started without arguments, in this JVM: the settings window, then the loader, then the game.
 */
public class SettingsWindowTest {

	@Test
	public void startWritesSettingsAndOpensGameAfterLoader() throws Exception {
		Path cfg = Path.of("settings.cfg");
		String saved = Files.exists(cfg) ? Files.readString(cfg) : null;
		// Without the file the settings window opens. The file appearing marks Start as pressed.
		Files.deleteIfExists(cfg);
		try {
			Main.main(new String[0]);
			Robot robot = new Robot();
			boolean loader = false;
			// Up to 15000 polls of about 2 ms each.
			for (int i = 0; Main.frame == null || !Main.frame.isShowing(); i++) {
				assertTrue("no game window", i < 15000);
				// Enter presses Start once the settings window has the focus.
				if (i % 100 == 0 && !Files.exists(cfg)) robot.keyPress(KeyEvent.VK_ENTER);
				if (i % 100 == 50) robot.keyRelease(KeyEvent.VK_ENTER);
				// The loader has to be caught while polling, since it may be gone when the game
				// shows.
				if (Main.loadFrame != null && Main.loadFrame.isShowing() && Main.loadImage != null) loader = true;
				Thread.sleep(2);
			}
			assertTrue("the loader image shows before the game", loader);
			assertTrue(Files.readString(cfg).contains("FPS=30\n"));
			Game.watch();
		} finally {
			if (saved == null) Files.deleteIfExists(cfg);
			else Files.writeString(cfg, saved);
		}
	}
}
