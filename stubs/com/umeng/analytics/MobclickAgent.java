// Stand-in for the Umeng analytics SDK (com.umeng.analytics): no analytics service is here, so the lifecycle calls do nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
