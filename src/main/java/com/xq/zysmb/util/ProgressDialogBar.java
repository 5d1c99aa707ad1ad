/*
 * A waiting dialog built entirely in code: a centered vertical layout holding a spinner and a
 * message line. It is created through createDialog and its text is changed with setProgressMsg.
 */
package com.xq.zysmb.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 转圈加一行提示文字的等待框
 */
public class ProgressDialogBar extends Dialog {
	private final TextView msgView;

	private ProgressDialogBar(Context context) {
		super(context);
		// requestWindowFeature must run before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		// 16 dp of padding converted to pixels, e.g. 48 px at density 3.0.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context));
		msgView = new TextView(context);
		msgView.setId(android.R.id.message);
		layout.addView(msgView);
		setContentView(layout);
		// Touching outside does not dismiss the dialog; the back key still can, because cancelable
		// keeps its default.
		setCanceledOnTouchOutside(false);
	}

	public static ProgressDialogBar createDialog(Context context) {
		return new ProgressDialogBar(context);
	}

	public void setProgressMsg(String msg) {
		msgView.setText(msg);
	}
}
