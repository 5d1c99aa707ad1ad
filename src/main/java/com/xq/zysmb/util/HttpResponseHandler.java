/*
 * Bridges the async HTTP library's callbacks to the app. Every response is logged, and failures
 * also show a toast when a context was given. When flag is 0, each outcome is posted to the
 * handler as MSG_RESPONSE.
 */
package com.xq.zysmb.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.nio.charset.StandardCharsets;

import org.apache.http.Header;

/**
 * flag 为 0 时把结果以消息 100 交给 handler（arg1 为 0 表示成功，obj 为返回内容；失败时 arg1 为 http 状态码，没有状态码为 -1），
 * flag 为 1 时只记日志
 */
public class HttpResponseHandler extends AsyncHttpResponseHandler {
	public static final int MSG_RESPONSE = 100;
	private final Context context;
	private final Handler handler;
	private final int flag;

	public HttpResponseHandler(Context context, Handler handler, int flag) {
		this.context = context;
		this.handler = handler;
		this.flag = flag;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		// A null body becomes an empty string. Bytes are always decoded as UTF-8, whatever charset
		// the response declares.
		String body = responseBody == null ? "" : new String(responseBody, StandardCharsets.UTF_8);
		TagUtil.TagDebug("response " + getRequestURI() + " : " + body);
		if (flag == 0) {
			// arg1 set to 0 marks success; failure messages carry a nonzero arg1 and no obj.
			Message msg = handler.obtainMessage(MSG_RESPONSE, 0, 0, body);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		TagUtil.TagError("request failed " + getRequestURI() + " : " + statusCode + " " + error);
		if (context != null) {
			// A null context skips only the toast, not the message.
			Toast.makeText(context, "网络请求失败", Toast.LENGTH_SHORT).show();
		}
		if (flag == 0) {
			// A status of 0 means no HTTP response was received, such as on a timeout. It is
			// reported as -1 so it cannot be mistaken for success's 0.
			Message msg = handler.obtainMessage(MSG_RESPONSE, statusCode == 0 ? -1 : statusCode, 0);
			handler.sendMessage(msg);
		}
	}
}
