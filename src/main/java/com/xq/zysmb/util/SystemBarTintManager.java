/*
 * Adds a full-width view, as tall as the status bar, at the top of the window's decor view. It
 * starts hidden; callers switch it on and set its color.
 */
package com.xq.zysmb.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 在半透明状态栏后面放一块着色的视图
 */
public class SystemBarTintManager {
	private final View statusBarTintView;

	public SystemBarTintManager(Activity activity) {
		ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
		int height = 0;
		// The height comes from the system dimen status_bar_height. If that dimen is not found,
		// the height stays 0 and the view shows nothing even when enabled.
		int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resId > 0) {
			height = activity.getResources().getDimensionPixelSize(resId);
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP);
		statusBarTintView = new View(activity);
		statusBarTintView.setVisibility(View.GONE);
		// The decor view is a FrameLayout, so the TOP gravity in the params pins the view over the
		// top edge of the content.
		decorView.addView(statusBarTintView, params);
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setTintColor(int color) {
		statusBarTintView.setBackgroundColor(color);
	}
}
