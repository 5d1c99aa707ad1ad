/*
 * Every request goes through one static AsyncHttpClient, so headers set on it, such as the cookie,
 * apply to all later requests made anywhere in the app.
 */
package com.xq.zysmb.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * 共用一个异步 http 客户端请求站点接口
 */
public class RequstClient {
	private static final AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, ResponseHandlerInterface handler) {
		TagUtil.TagDebug("GET " + url);
		client.get(url, handler);
	}

	/** 之后的请求都带上这个 cookie */
	public static void setClientCookie(Context context, String cookie) {
		// Removing the old header first leaves at most one Cookie header; a null cookie just
		// clears it.
		client.removeHeader("Cookie");
		if (cookie != null) {
			client.addHeader("Cookie", cookie);
		}
	}
}
