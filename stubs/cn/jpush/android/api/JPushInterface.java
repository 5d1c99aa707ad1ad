// Stand-in for the JPush push SDK (cn.jpush.android.api): no push service is here, so the lifecycle calls do nothing.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
