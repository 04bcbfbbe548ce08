package graphics;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import main.Game;

import org.junit.Test;

/** Each case runs the game in a child process, in a folder of its own with its settings.cfg. */
public class SettingsTest {
	/**
	 * Child: prints the sky's colour, how many colours the deck's top and right edges show, and how
	 * many shader files it holds open.
	 */
	public static void main(String[] a) throws Exception {
		Game.start();
		Game.waitFrames(30);
		GraphicsTest.grab();
		int glsl = 0;
		// /proc/self/fd lists this process's open descriptors, so the count needs Linux.
		for (File fd : new File("/proc/self/fd").listFiles()) glsl += fd.getCanonicalPath().endsWith(".glsl") ? 1 : 0;
		System.out.println(GraphicsTest.rgb(300, 120) + " " + edge(100, 174, 0) + " " + edge(196, 184, 1) + " " + glsl);
		// Ends the child even though game threads still run.
		System.exit(0);
	}

	/** The colours met along 6 units from (x, y), across or down. */
	static int edge(double x, double y, int across) {
		HashSet<Integer> c = new HashSet<>();
		// 60 samples 0.1 apart; across 1 walks along x, across 0 along y.
		for (double t = 0; t < 6; t += 0.1) {
			c.add(GraphicsTest.rgb(x + t * across, y + t * (1 - across)));
		}
		return c.size();
	}

	/** What the child printed with these settings (space separated), when no GL error showed. */
	static int[] run(String settings) throws Exception {
		Path dir = Files.createTempDirectory(Paths.get("target"), "gfx");
		// The child works in dir, so res is linked there for relative paths.
		Files.createSymbolicLink(dir.resolve("res"), Paths.get("res").toAbsolutePath());
		// Each space-separated setting becomes a line of its own.
		Files.write(dir.resolve("settings.cfg"), settings.replace(' ', '\n').getBytes());
		File out = dir.resolve("out").toFile(), err = dir.resolve("err").toFile();
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "--add-opens",
				"java.desktop/sun.awt=ALL-UNNAMED", "-cp", System.getProperty("java.class.path"), "graphics.SettingsTest")
				.directory(dir.toFile()).redirectOutput(out).redirectError(err).start();
		boolean ended = p.waitFor(60, TimeUnit.SECONDS);
		// Killed either way, so a hung child does not outlive the test.
		p.destroyForcibly();
		assertTrue(ended);
		// as gluErrorString words
		String e = new String(Files.readAllBytes(err.toPath()));
		assertFalse(e, e.contains("invalid") || e.contains("stack "));
		List<String> lines = Files.readAllLines(out.toPath());
		// Only the last line is parsed; earlier output may come from the game.
		return Arrays.stream(lines.get(lines.size() - 1).split(" ")).mapToInt(Integer::parseInt).toArray();
	}

	@Test
	public void bloomModes() throws Exception {
		// the sky keeps its colour without bloom; both passes add its bright part to it
		assertEquals(0x70a8e0, run("bloom=0")[0]);
		assertEquals(0x74c8ff, run("bloom=1")[0]);
		int[] shader = run("bloom=2");
		assertEquals(0x74c8ff, shader[0]);
		// the shader files are read and closed
		assertEquals(0, shader[3]);
	}

	@Test
	public void textureSettings() throws Exception {
		// nearest filters keep the deck's edges sharp: two colours
		assertArrayEquals(new int[] {0x70a8e0, 2, 2, 0}, run("bloom=0"));
		// bilinear ones blend them, and the right edge into a power-of-two texture's padding
		int[] pot = run("bloom=0 bilinearMin=true bilinearMag=true");
		int[] npot = run("bloom=0 bilinearMin=true bilinearMag=true forcePOTs=false");
		assertTrue(pot[1] > 2 && pot[2] > 2 && npot[1] > 2);
		assertEquals(2, npot[2]);
	}
}
