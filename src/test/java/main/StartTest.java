/*
 * Launches a child JVM in a temporary directory whose res folder holds symbolic links to the
 * project's res files, then drives it with Robot keys and reads its merged output. start records
 * the process in p, and a background thread copies its output into out; await polls that buffer.
 * tearDown kills the child and its descendants and deletes the directory after each test. The
 * cases cover settings written and reread, a restart with a larger heap, a missing loader image,
 * and the F4, F2 and Escape keys.
 */
package main;

import static org.junit.Assert.*;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.spi.ToolProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The program started as a user starts it, in a child process working in a directory of its own
 * (with links to res/), so no settings.cfg or error.log of the project is touched.
 */
public class StartTest {
	static final String CP = System.getProperty("java.class.path");
	static final String DEFAULTS = "preferredWidth=640\npreferredHeight=480\nisFullscreen=true\nFPS=30\n"
			+ "audioBuffer=8\nsampleRate=22050\nalwaysUseDisplayLists=false\nforcePOTs=true\nuseVBO=true\n"
			+ "bloom=1\nbilinearMag=false\nbilinearMin=false\n";
	/**
	 * A StringBuffer, because the reader thread appends while the test thread reads it in await.
	 */
	final StringBuffer out = new StringBuffer();
	Robot robot;
	Path dir;
	Process p;

	@Before
	public void setUp() throws Exception {
		robot = new Robot();
		dir = Files.createTempDirectory("start");
		Path res = Files.createDirectory(dir.resolve("res"));
		for (File f : new File("res").listFiles())
			Files.createSymbolicLink(res.resolve(f.getName()), f.getAbsoluteFile().toPath());
	}

	@After
	public void tearDown() throws Exception {
		// Descendants go first, since destroying p alone leaves any process it started, such as
		// the restarted JVM, running.
		p.descendants().forEach(ProcessHandle::destroy);
		p.destroy();
		p.waitFor();
		// Reverse order visits children before their parents, so each directory is empty when it
		// is deleted; the res entries are links, so only the links go.
		Files.walk(dir).sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
	}

	void start(String... args) throws IOException {
		List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
				"--add-opens", "java.desktop/sun.awt=ALL-UNNAMED"));
		cmd.addAll(List.of(args));
		// Stderr is merged into stdout, so await sees both.
		p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
		new Thread(() -> {
			try {
				p.getInputStream().transferTo(new OutputStream() {
					public void write(int b) {
						out.append((char) b);
					}
				});
			} catch (IOException e) {}
		}).start();
	}

	void await(String text, int times) throws InterruptedException {
		// Splitting with limit -1 keeps trailing empty pieces, so n matches give n+1 pieces. For
		// example, times 2 and "aXbX" split on "X" gives a, b and an empty piece: 3 > 2, so the
		// wait ends. text is a regular expression.
		for (int i = 0; out.toString().split(text, -1).length <= times; i++) {
			// 600 polls of 100 ms allow about a minute.
			assertTrue("no " + text + " in:\n" + out, i < 600);
			Thread.sleep(100);
		}
	}

	void key(int code, int ms) {
		robot.keyPress(code);
		robot.delay(ms);
		robot.keyRelease(code);
		robot.delay(200);
	}

	String settings() throws IOException {
		return Files.readString(dir.resolve("settings.cfg"));
	}

	/** Presses Start in the settings window, then waits for the game. */
	void startFromSettingsWindow(String heap) throws Exception {
		start(heap, "-cp", CP, "main.Main");
		for (int i = 0; !Files.exists(dir.resolve("settings.cfg")); i++) {
			assertTrue("no settings window", i < 120);
			key(KeyEvent.VK_ENTER, 50);
		}
		await("Attempting to display GLCanvas", 1);
		// The file is compared whole, so key order and the final newline count.
		assertEquals(DEFAULTS, settings());
	}

	@Test
	public void smallHeapRestartsWithDemandedHeap() throws Exception {
		startFromSettingsWindow("-Xmx128m");
		assertTrue(out.toString().contains("Restarting with 256 MiB"));
		assertTrue(p.isAlive());
		assertTrue(p.descendants().anyMatch(h -> h.info().commandLine().get().contains("-Xmx256m")));
	}

	@Test
	public void keepProcessWritesDefaultsAndReadsEdits() throws Exception {
		start("-cp", CP, "main.Main", "keepProcess");
		await("Attempting to display GLCanvas", 1);
		assertEquals(DEFAULTS, settings());
		p.destroy();
		p.waitFor();
		// A partial file: the next start fills in the missing keys from the defaults and keeps the
		// edited values.
		Files.writeString(dir.resolve("settings.cfg"), "FPS=20\nbloom=0\n");
		start("-cp", CP, "main.Main", "keepProcess");
		// The count is 2, because out still holds the first run's text.
		await("Attempting to display GLCanvas", 2);
		assertEquals(DEFAULTS.replace("FPS=30", "FPS=20").replace("bloom=1", "bloom=0"), settings());
	}

	@Test
	public void missingLoaderImageFromJarShowsErrorAndLogsIt() throws Exception {
		Path jar = dir.resolve("game.jar");
		// Runs the classes from a jar ahead of the classpath; deleting res/in.png removes only the
		// link made in setUp.
		ToolProvider.findFirst("jar").get().run(System.out, System.err, "cf", jar.toString(), "-C", "target/classes", ".");
		Files.delete(dir.resolve("res/in.png"));
		start("-cp", jar + File.pathSeparator + CP, "main.Main", "keepProcess");
		// The error dialog holds the process until it is answered.
		for (int i = 0; p.isAlive(); i++) {
			assertTrue("no error dialog", i < 120);
			key(KeyEvent.VK_ENTER, 50);
		}
		// Exit code 1, with the message written to error.log and not to the output.
		assertEquals(1, p.exitValue());
		assertTrue(Files.readString(dir.resolve("error.log")).contains("Loader Image Missing"));
		assertFalse(out.toString().contains("Loader Image Missing"));
	}

	@Test
	public void keysToggleFullscreenPrintFiguresAndQuit() throws Exception {
		Files.writeString(dir.resolve("settings.cfg"), "isFullscreen=false\npreferredWidth=320\npreferredHeight=240\n");
		start("-cp", CP, "main.Main", "keepProcess");
		await("false, 320, 240", 1);
		Thread.sleep(1000);
		key(KeyEvent.VK_F4, 50);
		await("true, 320, 240", 1);
		awaitCorner(true);
		key(KeyEvent.VK_F2, 500);
		// Needs a line holding a number or N/A, then 33, then a number.
		await("\n(\\d+|N/A), 33, \\d+\n", 1);
		key(KeyEvent.VK_F4, 50);
		await("false, 320, 240", 2);
		awaitCorner(false);
		key(KeyEvent.VK_ESCAPE, 50);
		assertTrue(p.waitFor(30, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue());
	}

	/** Waits until the game covers the screen's corner, or leaves it black. */
	void awaitCorner(boolean covered) throws InterruptedException {
		// Pixel (1, 1) in opaque black counts as uncovered; any other colour counts as covered.
		for (int i = 0; (robot.getPixelColor(1, 1).getRGB() != 0xFF000000) != covered; i++) {
			assertTrue("fullscreen " + covered, i < 300);
			Thread.sleep(100);
		}
	}
}
