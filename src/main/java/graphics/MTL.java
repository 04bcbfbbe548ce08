package graphics;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.imageio.ImageIO;

/**
 * Loads every texture under res/gfx/: NAME.png is a texture of one frame, a folder NAME/ holding
 * 0.png, 1.png, ... an animated one.
 */
public class MTL {
	/**
	 * Keyed by file name without ".png", or by folder name.
	 */
	static HashMap<String, Tex> textures = new HashMap<>();

	public MTL() {
		for (File f : new File("res/gfx").listFiles()) {
			ArrayList<BufferedImage> images = new ArrayList<>();
			String name = f.getName();
			try {
				if (f.isDirectory()) {
					// Frames stop at the first missing number, so 0, 1 and 3 give two frames.
					for (int i = 0; new File(f, i + ".png").exists(); i++) {
						images.add(ImageIO.read(new File(f, i + ".png")));
					}
				} else if (name.endsWith(".png")) {
					name = name.substring(0, name.length() - 4);
					images.add(ImageIO.read(f));
				}
			} catch (IOException e) {
				// One unreadable image stops all loading.
				throw new RuntimeException("Cannot read texture " + f, e);
			}
			// Other files and empty folders are skipped. A NAME.png and a folder NAME share a key;
			// the one listed later wins.
			if (!images.isEmpty()) {
				textures.put(name, new Tex(images.toArray(new BufferedImage[0])));
			}
		}
	}
}
