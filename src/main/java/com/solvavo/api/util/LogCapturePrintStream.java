package com.solvavo.api.util;

import com.solvavo.android.KonyApplication;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * The print stream ConsoleRedirector puts in place of System.out and System.err: what is printed
 * collects in the buffer, and each finished line goes to the runtime's log (tag "Console").
 */
public final class LogCapturePrintStream extends PrintStream {

    public LogCapturePrintStream(ByteArrayOutputStream buffer) {
        super(new LineSink(buffer), true);
    }

    /** Autoflush flushes this after each newline; a line not ended yet stays in the buffer. */
    private static final class LineSink extends OutputStream {
        private final ByteArrayOutputStream buffer;

        LineSink(ByteArrayOutputStream buffer) {
            this.buffer = buffer;
        }

        @Override
        public void write(int b) {
            buffer.write(b);
        }

        @Override
        public void write(byte[] bytes, int offset, int length) {
            buffer.write(bytes, offset, length);
        }

        @Override
        public synchronized void flush() {
            String text = buffer.toString();
            int end = text.lastIndexOf('\n');
            if (end < 0) {
                return;
            }
            for (String line : text.substring(0, end).split("\r?\n", -1)) {
                KonyApplication.getKonyLoggerInstance().log(1, "Console", line);
            }
            byte[] rest = text.substring(end + 1).getBytes();
            buffer.reset();
            buffer.write(rest, 0, rest.length);
        }
    }
}
