package main;

import java.io.File;

/**
 * Makes sure the game runs with enough heap, starting itself again when it has too little.
 */
public class RuntimeFixer {
	/** In MiB. */
	public static int DEMANDED_MEMORY;
	/**
	 * The code source path ends in .jar only when run from a jar.
	 */
	public static boolean runningFromJar = RuntimeFixer.class.getProtectionDomain().getCodeSource()
			.getLocation().getPath().endsWith(".jar");

	/**
	 * True when this process may run the game. Otherwise starts the game in a new JVM with the
	 * demanded heap, waits for it and returns false.
	 */
	public static boolean validateProcess() {
		// The heap a JVM reports is a little under its -Xmx.
		if (Main.keepProcess || Runtime.getRuntime().maxMemory() >> 20 >= DEMANDED_MEMORY * 9 / 10)
			return true;
		// Reached only when the heap falls short. With 1024 demanded, that is below 921 MiB.
		System.out.println("Restarting with " + DEMANDED_MEMORY + " MiB of heap");
		try {
			// The child gets the same class path and keepProcess as its argument.
			new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
					"-Xmx" + DEMANDED_MEMORY + "m", "--add-opens", "java.desktop/sun.awt=ALL-UNNAMED",
					"-cp", System.getProperty("java.class.path"), "main.Main", "keepProcess")
					.inheritIO().start().waitFor();
		} catch (Exception e) {
			// No new process: run here with what there is.
			e.printStackTrace();
			// The game then runs in this process with the heap it has.
			return true;
		}
		// waitFor() has returned, so the child game has exited. False tells the caller not to run
		// a second one.
		return false;
	}
}
