package audio;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

import main.Main;

/**
 * Loads every res/sfx/NAME.wav as a clip under NAME and mixes the playing clips into a
 * SourceDataLine from a daemon thread. Without a line the game runs silent.
 */
public class Audio {
	/** Frames in one mixed block. */
	static final int BLOCK = 512;

	/**
	 * Keyed by file name without ".wav". The mixing thread reads this map while it runs.
	 */
	static final HashMap<String, StupidClip> clips = new HashMap<String, StupidClip>();
	private static Thread line;

	public Audio() {
		for (File f : new File("res/sfx").listFiles()) {
			String name = f.getName();
			// Only files ending in .wav are loaded. "music.wav" goes in under "music".
			if (name.endsWith(".wav")) clips.put(name.substring(0, name.length() - 4), load(f));
		}

		// 16-bit signed little-endian mono at the configured rate. mix() writes this shape and
		// load() converts every file to it.
		AudioFormat format = new AudioFormat(Main.sampleRate, 16, 1, true, false);
		final SourceDataLine sdl;
		try {
			sdl = AudioSystem.getSourceDataLine(format);
			// The buffer is audioBuffer KiB. At 2 bytes a frame, 4 KiB holds 2048 frames, about 46
			// ms at 44100 Hz.
			sdl.open(format, Main.audioBuffer * 1024);
		} catch (LineUnavailableException | IllegalArgumentException e) {
			System.out.println("No audio line (" + e.getMessage() + "): the game plays silent.");
			// The clips stay loaded and get() still works, but line stays null and nothing is
			// heard.
			return;
		}
		sdl.start();
		line = new Thread("Audio line") {
			public void run() {
				// Two bytes for each 16-bit mono frame.
				byte[] block = new byte[BLOCK * 2];
				// write() blocks while the line's buffer is full, so the line paces the loop.
				while (true) {
					mix(block);
					sdl.write(block, 0, block.length);
				}
			}
		};
		// A daemon thread, so the endless loop does not keep the JVM alive once the game ends.
		line.setDaemon(true);
		line.start();
	}

	/**
	 * Reads a WAV file as 16-bit signed mono samples at the file's own rate.
	 */
	private static StupidClip load(File f) {
		try {
			AudioInputStream in = AudioSystem.getAudioInputStream(f);
			float rate = in.getFormat().getSampleRate();
			in = AudioSystem.getAudioInputStream(new AudioFormat(rate, 16, 1, true, false), in);
			byte[] b = in.readAllBytes();
			in.close();
			// An odd trailing byte is dropped.
			short[] s = new short[b.length / 2];
			ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
			return new StupidClip(s, rate);
		} catch (Exception e) {
			throw new RuntimeException("Cannot read sound " + f, e);
		}
	}

	/**
	 * Fills block with the next block.length/2 frames: every playing clip summed, clipped to
	 * 16 bits, little-endian.
	 */
	static void mix(byte[] block) {
		int[] sum = new int[block.length / 2];
		// Each clip steps by its rate over the line's rate. A 22050 Hz clip on a 44100 Hz line
		// advances half a sample per frame.
		for (StupidClip c : clips.values()) c.mix(sum, c.rate / (double) Main.sampleRate);
		for (int i = 0; i < sum.length; i++) {
			// Several loud clips can sum past 16 bits. Clamping keeps them from wrapping round to
			// the opposite sign.
			int s = Math.max(-32768, Math.min(32767, sum[i]));
			// Low byte first.
			block[i * 2] = (byte) s;
			block[i * 2 + 1] = (byte) (s >> 8);
		}
	}

	public static StupidClip get(String name) {
		return clips.get(name);
	}

	/**
	 * The mixing thread; null before any Audio exists or when the game plays silent.
	 */
	public static Thread getLine() {
		return line;
	}
}
