/*
 * Points both System.out and System.err at one LogCapturePrintStream built on a new in-memory byte
 * buffer, and ignores any exception thrown while doing so.
 */
package com.solvavo.api.util;

import java.io.ByteArrayOutputStream;

public final class ConsoleRedirector {
    public static void redirectSystemStreams() {
        try {
            ByteArrayOutputStream consoleStream = new ByteArrayOutputStream();
            LogCapturePrintStream xPrintStream = new LogCapturePrintStream(consoleStream);
            System.setOut(xPrintStream);
            System.setErr(xPrintStream);
        } catch (Exception e) {
        }
    }
}
