package audio;

/**
 * One sound: its samples at their own sample rate, and where it is in them. The game thread
 * changes it and the mixing thread reads it, so every method holds the clip's lock.
 */
public class StupidClip {
	final short[] samples;
	final float rate;
	/**
	 * A fractional index into samples. mix() reads the sample at its floor.
	 */
	double pos;
	boolean playing;
	boolean looping;
	double gain = 1;

	StupidClip(short[] samples, float rate) {
		this.samples = samples;
		this.rate = rate;
	}

	/**
	 * Starts the sound from its beginning, also when it is playing already.
	 */
	public synchronized void play() {
		pos = 0;
		playing = true;
	}

	public synchronized void stop() {
		playing = false;
	}

	public synchronized void setLooping(boolean looping) {
		this.looping = looping;
	}

	/**
	 * 0 is silent, 1 is as recorded.
	 */
	public synchronized void setGain(double gain) {
		this.gain = gain;
	}

	/**
	 * Adds the next block.length samples times the gain to block, stepping through the samples
	 * by step (the clip's rate over the line's). A looping clip wraps, another stops at its end.
	 */
	synchronized void mix(int[] block, double step) {
		// A clip that ends partway through a block adds nothing to the rest of that block.
		for (int i = 0; i < block.length && playing; i++) {
			block[i] += (int) (samples[(int) pos] * gain);
			pos += step;
			if (pos >= samples.length) {
				// The part past the end is kept. In a 1000-sample loop, pos 1000.5 resumes at 0.5.
				if (looping) pos %= samples.length;
				else playing = false;
			}
		}
	}
}
