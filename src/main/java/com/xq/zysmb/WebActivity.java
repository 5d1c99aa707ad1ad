/*
 * Shows a page in a screen built entirely in code: a vertical layout with a title bar above a
 * WebView. Callers start it through go, which puts the url and title into intent extras that
 * onCreate reads back.
 */
package com.xq.zysmb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.xq.zysmb.util.DoubleClickTitleView;

/**
 * 显示本地协议页面：标题栏加 WebView
 */
public class WebActivity extends Activity {

	/**
	 * The extra keys "url" and "title" must match the keys read in onCreate.
	 */
	public static void go(Context context, String url, String title) {
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		DoubleClickTitleView titleView = new DoubleClickTitleView(this);
		titleView.setBackgroundResource(R.color.title_color);
		titleView.setTitle(getIntent().getStringExtra("title"));
		titleView.hiddenUserBtn(true);
		// The title bar's back button simply finishes this activity.
		titleView.setBackOnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The title bar height is 48 dp converted to pixels, e.g. 144 px at density 3.0.
		root.addView(titleView, ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (48 * getResources().getDisplayMetrics().density));
		WebView webView = new WebView(this);
		// MATCH_PARENT height lets the WebView fill the space the title bar leaves.
		root.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setContentView(root);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
