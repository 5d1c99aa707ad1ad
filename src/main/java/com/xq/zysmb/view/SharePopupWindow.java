/*
 * A bottom share sheet. It inflates the share layout, wires each platform button to
 * ShareUtil.share with the button's array index as the platform number, and offers
 * copy-to-clipboard and cancel. Every button closes the popup after it acts. The short constructor
 * uses the url as the copy text and passes no handler.
 */
package com.xq.zysmb.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.xq.zysmb.R;
import com.xq.zysmb.util.ShareUtil;
import com.xq.zysmb.util.TagUtil;

/**
 * 底部弹出的分享平台选择框
 */
public class SharePopupWindow extends PopupWindow {
	/** 按钮顺序与 ShareUtil 的平台顺序一致 */
	private static final int[] PLATFORM_BUTTONS = {R.id.share_wx_friend, R.id.share_wx_timeline, R.id.share_qq,
			R.id.share_qzone, R.id.share_weibo};

	public SharePopupWindow(Activity activity, String title, String text, String url, String imageUrl) {
		this(activity, title, text, url, imageUrl, url, null);
	}

	public SharePopupWindow(final Activity activity, final String title, final String text, final String url,
			String imageUrl, final String copyText, final Handler handler) {
		super(activity);
		View view = LayoutInflater.from(activity).inflate(R.layout.popup_share, null);
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		// With a background drawable set, a focusable, outside-touchable popup closes on an
		// outside tap or the back key.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0));
		setAnimationStyle(R.style.PopupAnimation);
		final ShareUtil shareUtil = new ShareUtil(activity);
		for (int i = 0; i < PLATFORM_BUTTONS.length; i++) {
			// Copied into a final local so each listener keeps its own index; e.g. share_qq, the
			// third button, sends platform 2.
			final int platform = i;
			view.findViewById(PLATFORM_BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					shareUtil.share(platform, title, text, url, handler);
					dismiss();
				}
			});
		}
		view.findViewById(R.id.share_copy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
				// Uses the older android.text ClipboardManager, which holds plain text.
				cmb.setText(copyText);
				TagUtil.showToast("复制成功");
				dismiss();
			}
		});
		view.findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
