/*
 * Caches a cookie list in a static field and reads user-id values from the WebView cookie store
 * for one fixed page. The two getCookieUserId methods differ only in the cookie name they search
 * for, and both read the raw cookie header through getWebUrlCookie. setCookieText loads the
 * async-http library's persisted cookies into the static cache.
 */
package com.xq.zysmb.util;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.loopj.android.http.PersistentCookieStore;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;

public class CookieUtil {
	private static List<Cookie> cookies;
	public static List<Cookie> getCookies() {
		// When nothing is cached, a new empty list is returned each time and is not stored, so
		// items added to it are lost.
		if (cookies == null){
			return new ArrayList<>();
		}
		return cookies;
	}

	public static void setCookies(List<Cookie> cookies) {
		CookieUtil.cookies = cookies;
	}

	/**
	 * 获取cookies中　zhaiweishang_com_userid对应的value值　
	 * @param mContext
	 * @return
	 */
	public static String  getCookieUserId(Context mContext){
		String myUserId="";
		String cookieString=getWebUrlCookie(mContext);
		TagUtil.TagDebug("cookieString:"+cookieString);
		// A null cookie string or a missing cookie name yields the empty string.
		int indexOfUserId=cookieString==null?-1:cookieString.indexOf("zhaiweishang_com_userid=");
		if (indexOfUserId==-1){
			return myUserId;
		}else{
			String []str=cookieString.split(";");
			for (int i=0;i<str.length;i++){
				if (str[i].contains("zhaiweishang_com_userid=")){
					// Segments after the split keep their leading space, which is stripped before
					// taking the text after the first '='. For example, "a=1; name=42" gives the
					// segment " name=42" and then 42.
					String tempStr=str[i].replaceAll(";","").replaceAll(" ","");
					myUserId=tempStr.substring(tempStr.indexOf("=")+1,tempStr.length());
					break;
				}
			}
			TagUtil.TagDebug("userid:"+ myUserId);
			return myUserId;
		}
	}
	/**
	 * 获取cookies中　zhaiweidian_com_userid对应的value值　
	 * @param mContext
	 * @return
	 */
	public static String  getCookieUserId2(Context mContext){
		String myUserId="";
		String cookieString=getWebUrlCookie(mContext);
		TagUtil.TagDebug("cookieString:"+cookieString);
		int indexOfUserId=cookieString==null?-1:cookieString.indexOf("zhaiweidian_com_userid=");
		if (indexOfUserId==-1){
			return myUserId;
		}else{
			String []str=cookieString.split(";");
			for (int i=0;i<str.length;i++){
				if (str[i].contains("zhaiweidian_com_userid=")){
					String tempStr=str[i].replaceAll(";","").replaceAll(" ","");
					myUserId=tempStr.substring(tempStr.indexOf("=")+1,tempStr.length());
					break;
				}
			}
			TagUtil.TagDebug("userid:"+ myUserId);
			return myUserId;
		}
	}
	/**
	 * 获取域名cookies
	 * @param context
	 * @return
	 */
	public static String getWebUrlCookie(Context context){
		// The sync manager is created and cookies are enabled before the header is fetched for the
		// fixed page. The header can be null when nothing is stored.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		String cookieStr = cookieManager.getCookie("https://m.shop.example/home/index.html");
		return cookieStr;
	}
	/**
	 *  获取webview的cookies
	 * @param context
	 */
	public static void setCookieText(Context context) {
		PersistentCookieStore myCookie = new PersistentCookieStore(context);
		List<Cookie> cookies = myCookie.getCookies();
		TagUtil.TagDebug("cookies.size() = " + cookies.size());
		setCookies(cookies);
	}
}
