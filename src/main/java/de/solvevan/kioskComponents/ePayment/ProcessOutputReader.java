/*
 * Drains a process stream on its own thread into an in-memory string, storing each byte read as
 * one char, so a caller can wait for the process, join this thread and then read the collected
 * text.
 */
package de.solvevan.kioskComponents.ePayment;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

final class ProcessOutputReader extends Thread {

	private InputStream input;

	private StringWriter output;

	ProcessOutputReader(InputStream di) {
		super();
		input = di;
		output = new StringWriter();
	}

	@Override
	public final void run() {
		try {
			int c;
			while ((c = input.read()) != -1) {
				output.write(c);
			}
		} catch (IOException ioex) {
			ioex.printStackTrace();
		}
	}

	final String getOutput() {
		return output.toString();
	}
}
