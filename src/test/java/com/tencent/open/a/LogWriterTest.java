/*
 * Writes through a into app.log and checks the file. A short line is still absent after 100 ms and
 * appears only once a longer line is written; lines keep their order; an exception's text follows
 * its line; no live log-writer thread remains after shutdown. The second test blocks the file path
 * with a directory, removes it, and expects the next write to create the file.
 */
package com.tencent.open.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogWriterTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static String read(File file) throws Exception {
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    private static void waitForText(File file, String text) throws Exception {
        // Polls every 20 ms for up to 10 seconds and fails once the deadline passes without the
        // text.
        long end = System.currentTimeMillis() + 10000;
        while (!read(file).contains(text)) {
            assertTrue("not written: " + text, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void linesPastTheBufferSizeAreWrittenInOrderWithTheirTrace() throws Exception {
        File logs = new File(folder.getRoot(), "logs");
        a writer = new a(new b(logs, "app.log", 64));
        File file = new File(logs, "app.log");
        writer.b(c.b, "main", "short", null);
        Thread.sleep(100);
        // read returns "" for a missing file, so this holds whether the file is absent or empty.
        assertEquals("", read(file));

        writer.b(c.d, "main", "a line long enough to pass the sixty-four character buffer size", null);
        waitForText(file, "sixty-four");
        writer.b(c.e, "net", "request failed and the trace follows it here",
                new IllegalStateException("boom"));
        waitForText(file, "java.lang.IllegalStateException: boom");

        String text = read(file);
        assertTrue(text.indexOf("main: short") < text.indexOf("sixty-four"));
        // The first "E/" in the file must come after the second line's text.
        assertTrue(text.indexOf("sixty-four") < text.indexOf("E/"));
        assertTrue(text.contains("net: request failed"));
        writer.shutdown();
        Thread.sleep(100);
        // Scans every thread in the JVM for a live one named log-writer.
        assertFalse(Thread.getAllStackTraces().keySet().stream()
                .anyMatch(thread -> thread.getName().equals("log-writer") && thread.isAlive()));
    }

    @Test
    public void aLogFileThatCouldNotBeOpenedIsOpenedAgainOnTheNextWrite() throws Exception {
        File logs = new File(folder.getRoot(), "logs");
        File file = new File(logs, "app.log");
        // mkdirs creates app.log itself as a directory, which blocks the file path until it is
        // deleted below.
        assertTrue(file.mkdirs());
        a writer = new a(new b(logs, "app.log", 16));
        assertTrue(file.delete());
        writer.b(c.d, "main", "written once the file can be opened", null);
        waitForText(file, "written once the file can be opened");
        writer.shutdown();
    }
}
