package main;

import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.Properties;

/**
 * Reads and writes Main's settings fields as key=value lines in settings.cfg.
 */
public class Settings {
	private static final String FILE = "settings.cfg";
	// Main's fields, by name; each is an int or a boolean.
	private static final String[] KEYS = {"preferredWidth", "preferredHeight", "isFullscreen", "FPS",
			"audioBuffer", "sampleRate", "alwaysUseDisplayLists", "forcePOTs", "useVBO", "bloom",
			"bilinearMag", "bilinearMin"};

	/** A missing file, key or readable value keeps the default. */
	public static void readSettings() {
		Properties p = new Properties();
		try (FileReader r = new FileReader(FILE)) {
			// Properties format: key=value lines, and # starts a comment.
			p.load(r);
		} catch (IOException e) {
			// A missing or unreadable file keeps every default.
			return;
		}
		// Only these keys are read; any other keys in the file are ignored.
		for (String key : KEYS) {
			String value = p.getProperty(key);
			if (value == null)
				continue;
			try {
				// Found by name. A renamed field ends up reported as a bad setting.
				Field f = Main.class.getDeclaredField(key);
				// A bad number is reported and keeps its default. For booleans, anything but
				// "true" in any case reads as false.
				if (f.getType() == int.class)
					f.setInt(null, Integer.parseInt(value.trim()));
				else
					f.setBoolean(null, Boolean.parseBoolean(value.trim()));
			} catch (Exception e) {
				System.err.println("Bad setting " + key + "=" + value);
			}
		}
	}

	public static void writeSettings() {
		try (PrintWriter w = new PrintWriter(FILE)) {
			// Rewrites the whole file, dropping other keys and comments.
			for (String key : KEYS)
				w.println(key + "=" + Main.class.getDeclaredField(key).get(null));
		} catch (Exception e) {
			System.err.println("Could not write " + FILE + ": " + e);
		}
	}
}
