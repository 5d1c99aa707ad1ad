/*
 * Holds the process-wide application object: onCreate stores it for static access through
 * getInstance and sets up the image loader with its default configuration. It also keeps the list
 * of added activities and a device JSON string set from outside.
 */
package com.xq.zysmb;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class AppApplication extends Application {
	private static AppApplication instance;
	/** 打开过的页面 */
	private final List<Activity> activityList = new ArrayList<Activity>();
	/** 设备信息 json */
	private String deviceJsonString = "";

	public static AppApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this line has run.
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void setDeviceJsonString(String deviceJsonString) {
		this.deviceJsonString = deviceJsonString;
	}
}
