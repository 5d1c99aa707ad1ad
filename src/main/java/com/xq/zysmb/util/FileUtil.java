/*
 * Package-related helpers: check whether a package is installed, read the channel name through
 * ChannelUtils with a META-INF prefix, and return a file's length.
 */
package com.xq.zysmb.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;

public class FileUtil {
	/** 渠道包在 apk 的 META-INF 里放一个 channel_渠道名 的文件 */
	private static final String CHANNEL_PREFIX = "META-INF/channel";

	/** 判断应用是否安装 */
	public static boolean isAppAvilible(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			// Only the lookup failing with NameNotFoundException counts as not installed.
			return false;
		}
	}

	public static String getChannelName(Context context) {
		return ChannelUtils.getChannel(context, CHANNEL_PREFIX);
	}

	public static long getFileSize(File file) {
		// File.length returns 0 for a file that does not exist.
		return file.length();
	}
}
