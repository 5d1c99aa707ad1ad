/*
 * Plain holder for the five string order parameters, filled by the constructor in parameter order
 * and left publicly mutable.
 */
package com.xq.zysmb.nowpay;

/**
 * 现在支付的订单参数
 */
public class NowBean {
	public String total_fee;
	public String out_trade_no;
	public String userid;
	public String notify_url;
	public String orderdetail;

	public NowBean(String total_fee, String out_trade_no, String userid, String notify_url, String orderdetail) {
		this.total_fee = total_fee;
		this.out_trade_no = out_trade_no;
		this.userid = userid;
		this.notify_url = notify_url;
		this.orderdetail = orderdetail;
	}
}
