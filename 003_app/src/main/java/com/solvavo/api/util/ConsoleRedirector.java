/*
 * Replaces standard output and standard error with one shared LogPrintStream over an in-memory
 * buffer, and swallows any exception.
 */
package com.solvavo.api.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public final class ConsoleRedirector {

	public static void redirectOutput() {
		try {
			PrintStream viewingfStream = null;
			viewingfStream = new LogPrintStream(new ByteArrayOutputStream());
			System.setOut(viewingfStream);
			System.setErr(viewingfStream);

		} catch (Exception ex) {

		}

	}

}
