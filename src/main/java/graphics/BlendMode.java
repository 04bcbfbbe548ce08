package graphics;

import javax.media.opengl.GL;

/**
 * How a draw mixes with the frame: NORMAL alpha blends, ADD adds the source, SUBTRACT takes it
 * away from the frame and MULTIPLY multiplies the frame by it.
 */
public enum BlendMode {
	NORMAL, ADD, SUBTRACT, MULTIPLY;

	public void set() {
		GL gl = GFX.gl;
		// REVERSE_SUBTRACT computes the frame minus the source.
		gl.glBlendEquation(this == SUBTRACT ? GL.GL_FUNC_REVERSE_SUBTRACT : GL.GL_FUNC_ADD);
		switch (this) {
		case NORMAL:
			gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
			break;
		case MULTIPLY:
			// Ignores the source alpha.
			gl.glBlendFunc(GL.GL_DST_COLOR, GL.GL_ZERO);
			break;
		default:
			// ADD and SUBTRACT both weight the source by its alpha; only the equation differs.
			gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE);
		}
	}
}
