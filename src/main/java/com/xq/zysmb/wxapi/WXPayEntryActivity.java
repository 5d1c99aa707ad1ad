/*
 * Takes the WeChat SDK pay callback, maps its error code to a pay flag, saves the flag through
 * SettingParameter, sends a broadcast limited to this package, and closes at once.
 */
package com.xq.zysmb.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xq.zysmb.BaseActivity;
import com.xq.zysmb.pay.WechatPay;
import com.xq.zysmb.util.SettingParameter;

/**
 * 微信支付结果回调：记下结果并广播给 PayReceiver
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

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
		if (!(resp instanceof PayResp)) {
			return;
		}
		int payFlag;
		// Success and user cancel each get their own flag; every other error code counts as a
		// failure.
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			payFlag = BaseActivity.PAY_SUCCESS;
		} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
			payFlag = BaseActivity.PAY_CANCEL;
		} else {
			payFlag = BaseActivity.PAY_FAIL;
		}
		new SettingParameter().setPayFlag(payFlag);
		// The intent carries no extras, so the result travels only through the saved flag.
		sendBroadcast(new Intent("com.qixiao.pay_notify_action").setPackage(getPackageName()));
	}
}
