/*
 * Plain public fields; WechatPay copies all of them except spbill_create_ip into its request.
 */
package com.xq.zysmb.pay;

/**
 * 页面传来的微信支付参数
 */
public class WechatPayBean {
	public String partnerid;
	public String prepay_id;
	public String noncestr;
	public String timestamp;
	public String sign;
	public String spbill_create_ip;
}
