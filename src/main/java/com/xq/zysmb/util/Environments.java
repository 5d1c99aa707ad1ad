/*
 * Static accessors for environment facts: network state delegated to NetWorkUtils, the app's
 * version name read through the application singleton, and the root path of external storage.
 */
package com.xq.zysmb.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.xq.zysmb.AppApplication;

public class Environments {

	public static boolean isNetworkAvailable(Context context) {
		return NetWorkUtils.isNetworkConnected(context);
	}

	public static String getVersionName() {
		// Relies on AppApplication.onCreate having set the instance; before that, app is null.
		AppApplication app = AppApplication.getInstance();
		try {
			return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package name yields an empty version string rather than an exception.
			return "";
		}
	}

	/** 外部存储的根目录 */
	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}
}
