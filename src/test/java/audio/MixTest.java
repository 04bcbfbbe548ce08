/*
 * Checks Audio.mix by registering short StupidClips in Audio.clips, playing them, and reading each
 * mixed block back as little-endian 16-bit samples. Blocks follow one another, so each assertion
 * continues where the previous mix stopped.
 */
package audio;

import static org.junit.Assert.assertArrayEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import main.Main;

import org.junit.Test;

public class MixTest {
	static short[] block(int frames) {
		byte[] b = new byte[frames * 2];
		Audio.mix(b);
		short[] s = new short[frames];
		ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
		return s;
	}

	static StupidClip clip(String name, float rate, int... samples) {
		short[] s = new short[samples.length];
		for (int i = 0; i < s.length; i++) s[i] = (short) samples[i];
		StupidClip c = new StupidClip(s, rate);
		Audio.clips.put(name, c);
		return c;
	}

	@Test
	public void clipsMix() {
		Main.sampleRate = 8000;
		StupidClip loop = clip("loop", 8000, 1000, 2000, 3000);
		// half the line's rate: each sample lasts two frames
		StupidClip once = clip("once", 4000, 10, 20);
		clip("idle", 8000, 5000);
		loop.setLooping(true);
		loop.setGain(0.5);
		loop.play();
		once.play();
		// The halved loop gives 500, 1000, 1500 and once gives 10, 10, 20, 20, so the sums are
		// 510, 1010, 1520, 520, then the loop alone; idle was never played.
		assertArrayEquals(new short[] {510, 1010, 1520, 520, 1000, 1500, 500}, block(7));
		assertArrayEquals(new short[] {1000, 1500, 500}, block(3));

		loop.stop();
		once.play();
		assertArrayEquals(new short[] {10, 10, 20, 20, 0}, block(5));

		// the sum is clipped to 16 bits
		clip("a", 8000, 30000, -30000).play();
		clip("b", 8000, 30000, -30000).play();
		// 30000+30000 saturates to 32767, and -30000-30000 to -32768.
		assertArrayEquals(new short[] {32767, -32768, 0}, block(3));
	}
}
