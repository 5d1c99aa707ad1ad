/*
 * WeChat login runs in two halves. wechatLogin stores the caller's handler and sends an auth
 * request. onAuthResp then exchanges the returned code for a token and fetches the user profile on
 * a background thread. The static loginHandler links the halves, so each new login replaces the
 * handler that gets the result. Every outcome is posted as LOGIN_SUCCESS with a UserInfo, or as
 * LOGIN_FAIL.
 */
package com.xq.zysmb.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xq.zysmb.BaseActivity;
import com.xq.zysmb.UserInfo;
import com.xq.zysmb.pay.WechatPay;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 微信授权登录：授权码换 access_token，再取用户信息
 */
public class LoginUtil {
	// 微信开放平台的 AppSecret
	private static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";
	/** 微信 sns 接口的地址 */
	public static String snsBaseUrl = "https://api.weixin.qq.com/sns/";
	/**
	 * Handler from the most recent wechatLogin call; while it is null, auth responses are dropped.
	 */
	private static Handler loginHandler;

	public static boolean isWXExist(Context context) {
		return WXAPIFactory.createWXAPI(context, WechatPay.APP_ID).isWXAppInstalled();
	}

	public static void wechatLogin(Activity activity, Handler handler) {
		loginHandler = handler;
		IWXAPI api = WXAPIFactory.createWXAPI(activity, WechatPay.APP_ID);
		api.registerApp(WechatPay.APP_ID);
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_login";
		// A false sendReq means the request was not sent, so failure is reported at once.
		if (!api.sendReq(req)) {
			handler.sendEmptyMessage(BaseActivity.LOGIN_FAIL);
		}
	}

	/** WXEntryActivity 收到的授权结果 */
	public static void onAuthResp(final SendAuth.Resp resp) {
		// Copied to a local variable so the background thread keeps this handler even if a later
		// login replaces the static field.
		final Handler handler = loginHandler;
		if (handler == null) {
			return;
		}
		// Any non-OK code, such as the user cancelling or denying, ends the login without any
		// network call.
		if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
			handler.sendEmptyMessage(BaseActivity.LOGIN_FAIL);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Only the auth code is URL-encoded; the app id and secret are inserted as
					// they stand.
					JSONObject token = new JSONObject(httpGet(snsBaseUrl + "oauth2/access_token?appid="
							+ WechatPay.APP_ID + "&secret=" + APP_SECRET + "&code="
							+ URLEncoder.encode(resp.code, "UTF-8") + "&grant_type=authorization_code"));
					String accessToken = token.optString("access_token");
					String openid = token.optString("openid");
					// optString returns "" for a missing key, so a reply lacking a token or openid
					// is turned into a failure here.
					if (accessToken.equals("") || openid.equals("")) {
						throw new IOException("access_token refused: " + token);
					}
					UserInfo userInfo = JsonUtil.fromJson(httpGet(snsBaseUrl + "userinfo?access_token="
							+ URLEncoder.encode(accessToken, "UTF-8") + "&openid="
							+ URLEncoder.encode(openid, "UTF-8")), UserInfo.class);
					// A null parse result or a missing openid both count as failure.
					if (userInfo == null || userInfo.openid == null) {
						throw new IOException("userinfo refused");
					}
					handler.obtainMessage(BaseActivity.LOGIN_SUCCESS, userInfo).sendToTarget();
				} catch (Exception e) {
					TagUtil.TagError("wechat login failed: " + e);
					handler.sendEmptyMessage(BaseActivity.LOGIN_FAIL);
				}
			}
		}).start();
	}

	/**
	 * A plain GET with 10 s connect and read timeouts. Any non-200 status throws, and the body is
	 * read by UploadUtil.readAll before the connection is closed.
	 */
	private static String httpGet(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("http " + conn.getResponseCode());
			}
			return UploadUtil.readAll(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}
}
