package com.xq.zysmb.util;

/**
 * shareJson 传来的分享配置：defalut 为各平台的分享内容，copy 为复制的内容
 */
public class ShareJsonInfo {
	/**
	 * Field names are the JSON keys, spelling included. copy may be absent.
	 */
	public Defalut defalut;
	public Copy copy;
}
