package graphics;

import com.jogamp.opengl.util.texture.Texture;
import com.jogamp.opengl.util.texture.TextureCoords;
import com.jogamp.opengl.util.texture.awt.AWTTextureIO;

import java.awt.image.BufferedImage;

import javax.media.opengl.GL;

import main.Main;

/**
 * One named texture of one or more frames, all of one image size.
 */
public class Tex {
	public int length;
	private Texture[] frames;
	// The image size, and the texture coordinates of the image's right, top and bottom edges.
	int w, h;
	float u, vTop, vBottom;

	Tex(BufferedImage[] images) {
		length = images.length;
		frames = new Texture[length];
		w = images[0].getWidth();
		h = images[0].getHeight();
		// With forcePOTs the image sits in the top left of a power-of-two canvas.
		int pw = Main.forcePOTs ? pot(w) : w, ph = Main.forcePOTs ? pot(h) : h;
		for (int i = 0; i < length; i++) {
			BufferedImage canvas = new BufferedImage(pw, ph, BufferedImage.TYPE_INT_ARGB);
			// Every frame goes on a canvas the size of frame 0's; larger frames are cut.
			canvas.getGraphics().drawImage(images[i], 0, 0, null);
			Texture t = AWTTextureIO.newTexture(Main.profile, canvas, false);
			t.setTexParameteri(GFX.gl, GL.GL_TEXTURE_MIN_FILTER, Main.bilinearMin ? GL.GL_LINEAR : GL.GL_NEAREST);
			t.setTexParameteri(GFX.gl, GL.GL_TEXTURE_MAG_FILTER, Main.bilinearMag ? GL.GL_LINEAR : GL.GL_NEAREST);
			frames[i] = t;
		}
		// JOGL gives the canvas's coordinates (flipped or not); the image is the top left part.
		TextureCoords c = frames[0].getImageTexCoords();
		// For a 100 wide image on a 128 canvas, u is right times 100/128.
		u = c.right() * w / pw;
		vTop = c.top();
		// Goes from top toward bottom by h/ph, so it also holds when JOGL flips the coordinates.
		vBottom = c.top() + (c.bottom() - c.top()) * h / ph;
	}

	private static int pot(int n) {
		// pot(0) and pot(1) give 1, and pot(100) gives 128.
		int p = 1;
		while (p < n) {
			p *= 2;
		}
		return p;
	}

	public void enable(int frame) {
		frames[frame].bind(GFX.gl);
		frames[frame].enable(GFX.gl);
	}

	public void disable() {
		frames[0].disable(GFX.gl);
	}
}
