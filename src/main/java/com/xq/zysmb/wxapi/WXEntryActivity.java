/*
 * Takes the WeChat SDK callback intent, passes any auth response to LoginUtil, and closes at once,
 * so the activity shows nothing.
 */
package com.xq.zysmb.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xq.zysmb.pay.WechatPay;
import com.xq.zysmb.util.LoginUtil;

/**
 * 微信授权登录回调：把授权结果交给 LoginUtil
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, WechatPay.APP_ID).handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Other response types are ignored.
		if (resp instanceof SendAuth.Resp) {
			LoginUtil.onAuthResp((SendAuth.Resp) resp);
		}
	}
}
