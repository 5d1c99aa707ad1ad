// Stand-in for a log line formatter of an outside SDK (com.tencent.open.a): one text line of time, level,
// thread, tag and message, followed by the throwable's stack trace when there is one.
package com.tencent.open.a;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class h {
    public static final h a = new h();
    private static final String LEVELS = "?DIWE";

    public String a(int level, Thread thread, long timeInMs, String tag, String msg, Throwable thr) {
        StringBuilder line = new StringBuilder();
        line.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(timeInMs)))
                .append(' ').append(level > 0 && level < LEVELS.length() ? LEVELS.charAt(level) : '?')
                .append('/').append(thread == null ? "" : thread.getName())
                .append(' ').append(tag).append(": ").append(msg).append('\n');
        if (thr != null) {
            StringWriter trace = new StringWriter();
            thr.printStackTrace(new PrintWriter(trace));
            line.append(trace);
        }
        return line.toString();
    }
}
