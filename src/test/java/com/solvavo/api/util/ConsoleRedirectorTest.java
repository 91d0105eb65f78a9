package com.solvavo.api.util;

import static org.junit.Assert.assertEquals;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ConsoleRedirectorTest {

    @Test
    public void printedLinesGoToTheLogWhole() {
        // The real streams are saved so the finally block can put them back; otherwise every later
        // test would print through the redirector.
        PrintStream out = System.out, err = System.err;
        try {
            ConsoleRedirector.redirectSystemStreams();
            System.out.print("half ");
            System.out.println("line");
            System.err.print("a\nb\n");
            // This has no newline, so it never reaches the log: the assertion expects only whole
            // lines.
            System.out.print("unfinished");
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        List<String> lines = new ArrayList<>();
        // Only the "Console" tag is read, so log lines from anything else do not affect the list.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Console")) {
            lines.add(item.msg);
        }
        assertEquals(Arrays.asList("half line", "a", "b"), lines);
    }
}
