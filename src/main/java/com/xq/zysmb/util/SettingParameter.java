/*
 * payFlag is static, so all instances share one value, which starts at 0.
 */
package com.xq.zysmb.util;

/**
 * 微信支付回调写入的支付结果，PayReceiver 读取
 */
public class SettingParameter {
	private static int payFlag;

	public int getPayFlag() {
		return payFlag;
	}

	public void setPayFlag(int flag) {
		payFlag = flag;
	}
}
