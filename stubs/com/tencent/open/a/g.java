// Stand-in for a log line buffer of an outside SDK (com.tencent.open.a): lines are appended, then written out
// through a char buffer and cleared.
package com.tencent.open.a;

import java.io.IOException;
import java.io.Writer;

public class g {
    private final StringBuilder lines = new StringBuilder();

    public synchronized void a(String line) {
        lines.append(line);
    }

    public synchronized int a() {
        return lines.length();
    }

    public synchronized void a(Writer writer, char[] buffer) throws IOException {
        if (writer == null || buffer == null || buffer.length == 0) {
            return;
        }
        for (int start = 0; start < lines.length(); start += buffer.length) {
            int end = Math.min(lines.length(), start + buffer.length);
            lines.getChars(start, end, buffer, 0);
            writer.write(buffer, 0, end - start);
        }
        writer.flush();
    }

    public synchronized void b() {
        lines.setLength(0);
    }
}
