/*
 * Gathers device, SIM, storage and network details from an Activity and returns them as display
 * strings or as one JSON string. getDeviceJsonString sets the shared tm and obj fields, so
 * getLine1Number, getCountryIso and getSimState, which read tm, work only after it has run. The
 * storage methods format free and total space from StatFs. writeTextFile is static and needs no
 * instance.
 */
package com.xq.zysmb.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONObject;

public class DeviceUtil {

    /**
     * An Activity rather than a plain Context, because getDeviceJsonString needs its WindowManager
     * for the display metrics.
     */
    private Activity context;
    private TelephonyManager tm;// 运营商电话管理器
    private JSONObject obj;

    public DeviceUtil(Activity context) {
        this.context = context;
    }

    // 获取音频管理器
    private void getVoice() {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    // 获取sim卡串号
    private String getIccid() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iccid = telephonyManager.getSimSerialNumber();
        return iccid;
    }

    // 获取手机的IMEI号码
    private String getImei() {
        // Each of these private getters fetches its own TelephonyManager, so they don't depend on
        // tm.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = telephonyManager.getDeviceId();
        return imei;
    }

    // 获取手机号
    private String getLine1Number() {
        // An empty number maps to a failure text; a null number is returned unchanged, since
        // equals on the empty literal is null-safe.
        if ("".equals(tm.getLine1Number())) {
            return "号码获取失败";
        } else {
            return tm.getLine1Number();
        }
    }

    // 获取国家码

    private String getCountryIso() {
        return tm.getNetworkCountryIso();
    }

    // 获得SIM卡的状态

    private String getSimState() {
        int simState = tm.getSimState();
        // Any state value not listed returns an empty string.
        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                return "无卡";
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                return "需要NetworkPIN解锁";
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                return "需要PIN解锁";
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                return "需要PUK解锁";
            case TelephonyManager.SIM_STATE_READY:
                return "良好";
            case TelephonyManager.SIM_STATE_UNKNOWN:
                return "未知状态";
        }
        return "";
    }

    // 获取通信运营商

    public String getSimOperatorInfo() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephonyManager.getSimOperator();
        // Null maps to the unknown-operator text, and so does any code not listed, including an
        // empty string.
        if (operator == null) {
            return "未知运营商";
        } else if (operator.equals("46000") || operator.equals("46002")) {
            // 中国移动
            return "中国移动";
        } else if (operator.equals("46001")) {
            // 中国联通
            return "中国联通";
        } else if (operator.equals("46003")) {
            // 中国电信
            return "中国电信";
        } else {
            return "未知运营商";
        }
    }

    // 获取SD可用内存

    public String sdcardCapacity() {
        File pathFile = Environment.getExternalStorageDirectory();
        StatFs statfs = new StatFs(pathFile.getPath());
        int count = statfs.getAvailableBlocks();// 可用的存储块的数量
        int total = statfs.getBlockCount();// 存储块总数
        int size = statfs.getBlockSize();// 每个存储块的大小
        // Counts are widened to long before multiplying so large cards don't overflow int. For
        // example, 1,000,000 free blocks of 4096 bytes is 4,096,000,000 bytes, and /1024/1024
        // gives 3906, shown as 每块存储量大小:4096,3906MB followed by the total.
        String info = "每块存储量大小:" + size + "," + Long.toString(((long) count * size) / 1024 / 1024) + "MB"
                + "/" + Long.toString(((long) total * size) / 1024 / 1024) + "MB";
        return info;
    }

    /**
     * 手机内存
     *
     * @return
     */
    public String phoneCapacity() {
        // Same computation as sdcardCapacity, applied to the data partition instead of external
        // storage.
        File pathFile = Environment.getDataDirectory();
        StatFs statfs = new StatFs(pathFile.getPath());
        int count = statfs.getAvailableBlocks();// 可用的存储块的数量
        int total = statfs.getBlockCount();// 存储块总数
        int size = statfs.getBlockSize();// 每个存储块的大小
        String info = "每块存储量大小:" + size + "," + Long.toString(((long) count * size) / 1024 / 1024) + "MB"
                + "/" + Long.toString(((long) total * size) / 1024 / 1024) + "MB";
        return info;
    }

    /**
     * 获取IMSI
     *
     * @return
     */
    private String getImsi() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = telephonyManager.getSubscriberId();
        return imsi;
    }

    public static void writeTextFile(File file, String content) throws Exception {
        // The false flag truncates any existing content, and the content is followed by one line
        // separator.
        FileWriter fw = new FileWriter(file, false);
        BufferedWriter bw = new BufferedWriter(fw);
        try {
            bw.write(content);// 覆盖写入文件
            bw.newLine();
        } finally {
            // Closing bw also closes fw; both are closed even when a write throws.
            bw.close();
            fw.close();
        }
    }

    /**
     * 获取手机Linux内核版本
     *
     * @return
     */
    public String getVersion() {
        String str = "";
        String version = "";
        try {
            // Reads only the first line and takes its third whitespace-separated field, so "Linux
            // version 4.19.113 (build@host) ..." yields 4.19.113. An IOException leaves the result
            // empty.
            FileReader fr = new FileReader("/proc/version");// "/proc/version"指内核
            BufferedReader reader = new BufferedReader(fr, 8192);
            str = reader.readLine();
            String[] fields = str.split("\\s+");
            version = fields[2];
            reader.close();
        } catch (IOException e) {
        }
        return version;
    }

    /**
     * 获取json格式的手机环境数据
     *
     * @return
     */
    @SuppressLint("NewApi")
    public String getDeviceJsonString() {
        // These assignments fill the shared fields that the tm-based private getters read; obj is
        // rebuilt on each call.
        tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        obj = new JSONObject();
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        String imei = getImei();
        String androidid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        // All puts share one try, so the first exception skips the remaining keys. With no
        // Bluetooth adapter, getDefaultAdapter returns null, and the resulting exception leaves
        // out bluemac, wifimac and bssid; the partial JSON is still returned.
        try {
            obj.put("brand", Build.BRAND);// 品牌
            obj.put("model", Build.MODEL);// 型号
            obj.put("product", Build.PRODUCT);// 产品名称
            obj.put("manufacturer", Build.MANUFACTURER);// 制造厂商
            obj.put("device", Build.DEVICE);// 基板
            obj.put("release", Build.VERSION.RELEASE);// android 系统版本
            obj.put("sdk", Build.VERSION.SDK);// android sdk 版本
            obj.put("arch", Build.CPU_ABI + "_" + Build.CPU_ABI2);// 硬件指令集
            obj.put("hardware", Build.HARDWARE);// 硬件名称
            obj.put("os_id", Build.ID);// ID号
            obj.put("screen", dm.widthPixels + "_" + dm.heightPixels);// 屏幕分辨率
            obj.put("screen_dpi", dm.xdpi + "_" + dm.ydpi);// 屏幕DPI
            obj.put("screen_density", dm.density);// 屏幕密度
            obj.put("fingerprint", Build.FINGERPRINT);// 指纹
            obj.put("imei", imei);// IMEI码
            obj.put("androidid", androidid);// androidid码
            obj.put("bluemac", BluetoothAdapter.getDefaultAdapter().getAddress());// 蓝牙mac码
            obj.put("wifimac", info.getMacAddress());// wifimac码
            obj.put("bssid", info.getBSSID());// bssid码
        } catch (Exception e) {
            TagUtil.TagError(e.toString());
        }
        return obj.toString();
    }
}
