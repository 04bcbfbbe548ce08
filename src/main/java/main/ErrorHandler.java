package main;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * Carries what goes to stderr into error.log in the working directory.
 */
public class ErrorHandler {
	private PrintStream stream;

	public ErrorHandler() {
		try {
			// Flushed on every write, so the log holds each error as it comes.
			stream = new PrintStream(new FileOutputStream("error.log"), true);
		} catch (FileNotFoundException e) {
			// If the file cannot be opened, errors stay on stderr.
			stream = System.err;
		}
	}

	public PrintStream getStream() {
		return stream;
	}

	public void close() {
		stream.flush();
		// With the fallback, this closes System.err itself.
		stream.close();
	}
}
