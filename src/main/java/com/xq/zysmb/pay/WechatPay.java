/*
 * All the work happens in the constructor: it registers the app id with the WeChat SDK, copies the
 * page-supplied fields into a PayReq and sends it. The only outcome reported here is a failed
 * send, as PAY_FAIL.
 */
package com.xq.zysmb.pay;

import android.app.Activity;
import android.os.Handler;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xq.zysmb.BaseActivity;

/**
 * 用页面给的参数调起微信支付，结果由 WXPayEntryActivity 广播回来
 */
public class WechatPay {
	// 微信开放平台的 AppID
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";

	public WechatPay(Activity activity, WechatPayBean bean, Handler handler) {
		IWXAPI api = WXAPIFactory.createWXAPI(activity, APP_ID);
		api.registerApp(APP_ID);
		PayReq req = new PayReq();
		req.appId = APP_ID;
		req.partnerId = bean.partnerid;
		req.prepayId = bean.prepay_id;
		req.nonceStr = bean.noncestr;
		req.timeStamp = bean.timestamp;
		// A fixed package value that WeChat app payments expect; it is not taken from the bean.
		req.packageValue = "Sign=WXPay";
		req.sign = bean.sign;
		// A false return means the request was not sent.
		if (!api.sendReq(req)) {
			handler.sendEmptyMessage(BaseActivity.PAY_FAIL);
		}
	}
}
