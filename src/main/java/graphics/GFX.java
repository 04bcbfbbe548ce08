package graphics;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;
import javax.media.opengl.glu.GLU;

/**
 * Drawing helpers. Every draw goes through the one GL2 context kept here.
 */
public class GFX {
	/**
	 * Set once by the constructor. Every draw needs it set first.
	 */
	public static GL2 gl;
	public static GLU glu;
	public static final float[] WHITE = {1, 1, 1, 1};
	public static final float[] RED = {1, 0, 0, 1};

	public GFX(GL2 gl) {
		GFX.gl = gl;
		glu = new GLU();
		// The views load their ortho into the modelview, so the projection stays identity.
		gl.glMatrixMode(GL2.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glMatrixMode(GL2.GL_MODELVIEW);
		gl.glLoadIdentity();
		// Without a depth test, the draw order alone decides what covers what.
		gl.glDisable(GL.GL_DEPTH_TEST);
		gl.glEnable(GL.GL_BLEND);
		BlendMode.NORMAL.set();
	}

	public static Tex tex(String name) {
		return MTL.textures.get(name);
	}

	/**
	 * Draws a frame at its image size, scaled, then turned by angle (radians, counter-clockwise on
	 * screen as Calc.dir measures) about (x, y, z). orientation names the point of the image that
	 * sits on (x, y): -1 the centre, 0 to 7 round from the right middle in 45 degree steps.
	 */
	public static void drawTexture(Tex t, int frame, float x, float y, float z, int orientation, float xScale, float yScale, float angle) {
		float ax = t.w / 2f, ay = t.h / 2f;
		if (orientation >= 0) {
			// Rounding the direction gives -1, 0 or 1 on each axis: the side or middle it points to.
			double a = orientation * Math.PI / 4;
			// Orientation 1 rounds cos and sin to 1, giving the top right corner. Orientation 6
			// rounds cos to 0 and sin to -1, giving the bottom middle.
			ax = t.w * (1 + Math.round(Math.cos(a))) / 2f;
			ay = t.h * (1 - Math.round(Math.sin(a))) / 2f;
		}
		gl.glPushMatrix();
		gl.glTranslatef(x, y, z);
		// Negated so that a positive angle turns counter-clockwise on the y-down screen, as
		// Calc.dir measures.
		gl.glRotatef((float) -Math.toDegrees(angle), 0, 0, 1);
		// The calls apply to vertices in reverse: scale first, then rotate, then translate.
		gl.glScalef(xScale, yScale, 1);
		t.enable(frame);
		// Tex supplies texture coordinates that cover only the image part of a padded texture.
		drawRectangle(-ax, -ay, t.w - ax, t.h - ay, 0, t.vTop, t.u, t.vBottom);
		t.disable();
		gl.glPopMatrix();
	}

	public static void drawRectangle(float x1, float y1, float x2, float y2) {
		gl.glBegin(GL2.GL_QUADS);
		gl.glVertex2f(x1, y1);
		gl.glVertex2f(x2, y1);
		gl.glVertex2f(x2, y2);
		gl.glVertex2f(x1, y2);
		gl.glEnd();
	}

	/**
	 * The same with texture coordinates (u1, v1) at corner (x1, y1) and (u2, v2) at (x2, y2).
	 */
	public static void drawRectangle(float x1, float y1, float x2, float y2, float u1, float v1, float u2, float v2) {
		gl.glBegin(GL2.GL_QUADS);
		gl.glTexCoord2f(u1, v1);
		gl.glVertex2f(x1, y1);
		gl.glTexCoord2f(u2, v1);
		gl.glVertex2f(x2, y1);
		gl.glTexCoord2f(u2, v2);
		gl.glVertex2f(x2, y2);
		gl.glTexCoord2f(u1, v2);
		gl.glVertex2f(x1, y2);
		gl.glEnd();
	}
}
