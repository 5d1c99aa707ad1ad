/*
 * Holds the app's custom permission name as a string constant.
 */
package com.xq.zysmb;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.xq.zysmb.permission.JPUSH_MESSAGE";
    }
}
