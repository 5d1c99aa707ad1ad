/*
 * Reads the device id from TelephonyManager. A SecurityException from a missing permission and a
 * null id both give an empty string.
 */
package com.xq.zysmb.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SystemUtil {

	/** 设备号，不允许读取时为空串 */
	public static String getIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (SecurityException e) {
			return "";
		}
	}
}
