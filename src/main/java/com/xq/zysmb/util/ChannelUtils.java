/*
 * Reads a channel or invite code from the name of an entry packed inside the installed APK, tests
 * whether a string repeats one character, and reads the default WebView user-agent. getInvite_uid
 * only delegates to getChannel with the caller's prefix.
 */
package com.xq.zysmb.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtils {

    /**
     * 获取渠道名
     *
     * @param context
     * @param prefix  渠道参数的变量名
     * @return 如果没有获取成功，或者当前应用程序的包是默认的渠道包，就返回"0";
     * 如果前缀正确,按照前缀提取并返回正确的渠道名称，
     */
    public static String getChannel(Context context, String prefix) {
        String channel = "";
        String prefixFileName = "";

        // 从apk包中获取
        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        ZipFile zipfile = null;
        try {
            // Opens the app's own installed APK as a zip. An IOException here or while listing
            // entries is only printed, which leaves prefixFileName empty, so the method returns
            // "0".
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            // 遍历所有条目，保留最后一个匹配的文件名
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                // Matching is a substring test, so an empty prefix matches every entry and the
                // last one listed wins.
                if (entryName.contains(prefix)) {
                    Log.i("arg0", "-------------------------->PrefixFileName\uff1a" + entryName);
                    prefixFileName = entryName;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (zipfile != null) {
                    zipfile.close();
                    zipfile = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (prefixFileName.contains(prefix)) {
            // The code is everything after the first underscore. For the entry
            // META-INF/channel_abc and prefix channel, indexOf gives 16 and the result is abc.
            // With no underscore, indexOf is -1 and the whole entry name comes back.
            int beginindex = prefixFileName.indexOf("_");
            int lastindex = prefixFileName.length();
            channel = prefixFileName.substring(beginindex + 1, lastindex);
            return channel;
        } else {
            return "0";
        }
    }

    /**
     * 判断邀请码是否都是相同的字符
     *
     * @param s
     * @return
     */
    public static boolean equalStr(String s) {
        if (TextUtils.isEmpty(s)) {
            return true; // 如果为空，判断为相同的邀请码
        }
        boolean flag = true; // 假设都是相同字符
        // Compares every character with the first one, so aaa gives true and aab gives false at
        // index 2.
        char temp = s.charAt(0);
        for (int i = 0; i < s.length(); i++) {
            if (temp != s.charAt(i)) {
                flag = false;
                break;
            }
        }
        return flag;
    }

    /**
     * 通用渠道判断
     *
     * @param context
     * @param data
     * @return
     */
    public static String getInvite_uid(Context context, String data) {
        String inviteCode = getChannel(context, data);
        return inviteCode;
    }

    /**
     * 获取正确的userAgent
     *
     * @param mContext
     * @return
     */
    public static String getUA(Context mContext) {
        WebView webview;
        // Builds a throwaway WebView on each call only to read its default user-agent string,
        // which is trimmed before it is returned.
        webview = new WebView(mContext);
        webview.layout(0, 0, 0, 0);
        WebSettings settings = webview.getSettings();
        String userAgent = settings.getUserAgentString().trim();
        return userAgent;
    }
}
