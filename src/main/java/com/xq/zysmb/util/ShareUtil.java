/*
 * Sharing runs in two steps. shareData shows the platform popup at the bottom of the activity's
 * window. share then sends a plain-text send intent to the chosen app by package name. Both WeChat
 * targets use the same package and differ only by the index reported back.
 */
package com.xq.zysmb.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;

import com.xq.zysmb.BaseActivity;
import com.xq.zysmb.view.SharePopupWindow;

/**
 * 分享：弹出平台选择框，把标题、文字和链接发给所选平台的应用
 */
public class ShareUtil {
	/** 平台顺序与 SHARE_SUCCESS 上报的 to 一致：微信好友、朋友圈、QQ、QQ空间、微博 */
	private static final String[] PACKAGES = {"com.tencent.mm", "com.tencent.mm", "com.tencent.mobileqq",
			"com.qzone", "com.sina.weibo"};
	private static final String[] APP_NAMES = {"微信", "微信", "QQ", "QQ空间", "微博"};
	private final Activity activity;

	public ShareUtil(Activity activity) {
		this.activity = activity;
	}

	public void shareData(String title, String text, String url, String imageUrl, Handler handler) {
		// With no separate copy text, the share url also serves as the text to copy.
		show(new SharePopupWindow(activity, title, text, url, imageUrl, url, handler));
	}

	public void shareData(ShareJsonInfo info, Handler handler) {
		Defalut content = info.defalut;
		// info.defalut must be non-null because it is dereferenced. copy is optional and falls
		// back to the share url.
		String copyText = info.copy != null ? info.copy.url : content.url;
		show(new SharePopupWindow(activity, content.title, content.text, content.url, content.pic, copyText,
				handler));
	}

	private void show(SharePopupWindow popup) {
		popup.showAtLocation(activity.getWindow().getDecorView(),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/** 分享到第 platform 个平台，发出后以 SHARE_SUCCESS 通知 handler */
	public void share(int platform, String title, String text, String url, Handler handler) {
		// platform indexes both arrays, so it must be 0–4; any other value throws.
		if (!FileUtil.isAppAvilible(activity, PACKAGES[platform])) {
			TagUtil.showToast("请先安装" + APP_NAMES[platform]);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.setPackage(PACKAGES[platform]);
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		// The title goes in the subject. The body is the text and url joined by one space, so text
		// "Hi" with url U gives "Hi U".
		intent.putExtra(Intent.EXTRA_TEXT, text + " " + url);
		activity.startActivity(intent);
		if (handler != null) {
			// Sent as soon as the intent is started, not when sharing completes. arg1 carries the
			// platform index and obj the url.
			handler.sendMessage(handler.obtainMessage(BaseActivity.SHARE_SUCCESS, platform, 0, url));
		}
	}
}
