/*
 * Runs the payment SDK's blocking pay call on a new thread and posts the raw result string to the
 * caller's handler, so the result arrives on the handler's thread.
 */
package com.xq.zysmb.alipay;

import android.app.Activity;
import android.os.Handler;

import com.alipay.sdk.app.PayTask;

/**
 * 在后台线程调起支付宝支付，结果原文以消息 111 交给 handler
 */
public class AliPay {
	public static final int SDK_PAY_FLAG = 111;
	private final Activity activity;
	private final Handler handler;

	public AliPay(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	public void pay(final String orderInfo) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// PayTask.pay blocks until the payment flow ends, which is why it runs on its own
				// thread.
				String result = new PayTask(activity).pay(orderInfo, true);
				handler.obtainMessage(SDK_PAY_FLAG, result).sendToTarget();
			}
		}).start();
	}
}
