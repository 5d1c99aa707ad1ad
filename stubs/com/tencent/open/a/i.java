// Stand-in for the base tracer of an outside SDK (com.tencent.open.a): b(...) logs a line, handing it to
// a(...) when its level is at least the tracer's level;
// the file-and-line flag is accepted and not used.
package com.tencent.open.a;

public abstract class i {
    private final int level;
    private final h formatter;

    public i(int level, boolean reportFileLineEnable, h formatter) {
        this.level = level;
        this.formatter = formatter;
    }

    public void b(int level, String tag, String msg, Throwable thr) {
        if (level >= this.level) {
            a(level, Thread.currentThread(), System.currentTimeMillis(), tag, msg, thr);
        }
    }

    protected abstract void a(int level, Thread thread, long timeInMs, String tag, String msg, Throwable thr);

    public h e() {
        return formatter;
    }
}
