package audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import main.Game;

import org.junit.Test;

/**
 * Needs a JVM without a sound device, as on a machine with no sound card and no stand-in.
 */
public class SilentTest {
	@Test
	public void noDevicePlaysSilent() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Captures stdout to count the message; the finally block puts it back even if start
		// fails.
		System.setOut(new PrintStream(out, true));
		try {
			Game.start();
			Game.waitFrames(30);
		} finally {
			System.setOut(stdout);
		}
		assertNull(Audio.getLine());
		String said = out.toString();
		// Equal first and last index: the message appears at most once.
		assertEquals(said, said.indexOf("plays silent"), said.lastIndexOf("plays silent"));
		assertTrue(said, said.contains("plays silent"));
		// the intro's wind keeps its state, though nothing is mixed
		assertTrue(Audio.get("wind").playing);
	}
}
