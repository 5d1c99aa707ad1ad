/*
 * Reads the current Wi-Fi connection's IPv4 address and formats it as dotted text.
 */
package com.xq.zysmb.util;

import android.content.Context;
import android.net.wifi.WifiManager;

public class SystemUtils {

	/** 当前 wifi 的 IPv4 地址 */
	public static String getLocalIpAddress(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int ip = wm.getConnectionInfo().getIpAddress();
		// The lowest byte is printed first, then each higher byte in turn.
		return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
	}
}
