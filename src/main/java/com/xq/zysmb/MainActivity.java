/*
 * Startup screen: it shows the inherited welcome layout and posts WEL_PAGE to the inherited
 * handler after three seconds. While the agreement flag in private preferences is unset, it also
 * shows the agreement dialog. The back key steps back through the inherited browser's history
 * before falling back to exit.
 */
package com.xq.zysmb;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

/**
 * 启动页：欢迎层显示 3 秒后隐藏，首次启动弹出用户协议
 */
public class MainActivity extends BaseActivity {
	/** 欢迎层停留的时间，同 AdInfo 的 countdown */
	private static final int WELCOME_MILLIS = 3000;
	private static final String PREFS_NAME = "app";
	private static final String KEY_AGREED = "author_agreed";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adviewLayout = findViewById(R.id.welcome_layout);
		adviewLayout.setVisibility(View.VISIBLE);
		// What happens after the 3000 ms delay is decided by the handler's response to WEL_PAGE.
		handler.sendEmptyMessageDelayed(WEL_PAGE, WELCOME_MILLIS);
		final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (!prefs.getBoolean(KEY_AGREED, false)) {
			// Only the confirm callback sets the flag, so the dialog appears again on each launch
			// until the user confirms.
			new AuthorDialog.Builder(this).setListener(new OnconfirmListener() {
				@Override
				public void confirm() {
					prefs.edit().putBoolean(KEY_AGREED, true).apply();
				}
			}).create().show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the back key in both branches, so the default back handling
			// never runs.
			if (browser.canGoBack()) {
				browser.goBack();
			} else {
				exit();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
