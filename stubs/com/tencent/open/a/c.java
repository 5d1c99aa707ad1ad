// Stand-in for a log level holder of an outside SDK (com.tencent.open.a): the levels of a log line, lowest
// first; c is the default level of a tracer, which lets every line through.
package com.tencent.open.a;

public final class c {
    public static final int a = 1; // debug
    public static final int b = 2; // info
    public static final int d = 3; // warning
    public static final int e = 4; // error
    public static final int c = a;
}
