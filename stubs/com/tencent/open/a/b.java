// Stand-in for the log configuration of an outside SDK (com.tencent.open.a): the log file, the writer
// thread's name and priority, and the buffer size at which lines are written out.
package com.tencent.open.a;

import android.os.Process;

import java.io.File;

public class b {
    private final File folder;
    private final String fileName;
    private final int bufferSize;

    public b(File folder, String fileName, int bufferSize) {
        this.folder = folder;
        this.fileName = fileName;
        this.bufferSize = bufferSize;
    }

    public File a() {
        return new File(folder, fileName);
    }

    public void b() {
        folder.mkdirs();
    }

    public String c() {
        return "log-writer";
    }

    public int h() {
        return Process.THREAD_PRIORITY_BACKGROUND;
    }

    public int f() {
        return bufferSize;
    }
}
