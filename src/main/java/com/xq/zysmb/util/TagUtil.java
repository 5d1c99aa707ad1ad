/*
 * Sends debug and error logs under one shared tag, and shows short toasts at the default place or
 * centred, using the application instance as context.
 */
package com.xq.zysmb.util;

import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.xq.zysmb.AppApplication;

/**
 * 日志与提示
 */
public class TagUtil {
	private static final String TAG = "zysmb";

	public static void TagDebug(String msg) {
		Log.d(TAG, msg);
	}

	public static void TagError(String msg) {
		Log.e(TAG, msg);
	}

	public static void showToast(String msg) {
		Toast.makeText(AppApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
	}

	public static void showCenterToast(String msg) {
		Toast toast = Toast.makeText(AppApplication.getInstance(), msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
