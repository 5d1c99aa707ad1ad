/*
 * Hosts the app's pages in a WebView and bridges them to native features. Page JavaScript calls
 * methods on the bridge object registered as "android", and most of those methods only wrap their
 * arguments in a Message for the shared handler. The handler then does the native work on the main
 * thread: payments, WeChat login, sharing, contact import, photo upload, a date picker and the
 * banner ad. It reports results back to the page by passing "javascript:" URLs to loadUrl. Several
 * flows keep state in fields between steps; for example, Upload stores its target and callback,
 * and uploadImageFile reads them after the camera or gallery returns.
 */
package com.xq.zysmb;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;
import com.xq.zysmb.alipay.AliPay;
import com.xq.zysmb.alipay.PayResult;
import com.xq.zysmb.nowpay.NowBean;
import com.xq.zysmb.pay.WechatPay;
import com.xq.zysmb.pay.WechatPayBean;
import com.xq.zysmb.util.ContactsTool;
import com.xq.zysmb.util.CookieUtil;
import com.xq.zysmb.util.DeviceUtil;
import com.xq.zysmb.util.DoubleClickTitleView;
import com.xq.zysmb.util.EncryptUtil;
import com.xq.zysmb.util.Environments;
import com.xq.zysmb.util.FileDownloadService;
import com.xq.zysmb.util.FileUtil;
import com.xq.zysmb.util.HttpResponseHandler;
import com.xq.zysmb.util.JsonUtil;
import com.xq.zysmb.util.LoginUtil;
import com.xq.zysmb.util.LunarCalendar;
import com.xq.zysmb.util.LunarUtil;
import com.xq.zysmb.util.MathsUtil;
import com.xq.zysmb.util.NetWorkUtils;
import com.xq.zysmb.util.PhotoUtil;
import com.xq.zysmb.util.ProgressDialogBar;
import com.xq.zysmb.util.RequstClient;
import com.xq.zysmb.util.SettingParameter;
import com.xq.zysmb.util.ShareJsonInfo;
import com.xq.zysmb.util.ShareUtil;
import com.xq.zysmb.util.SystemBarTintManager;
import com.xq.zysmb.util.SystemUtil;
import com.xq.zysmb.util.SystemUtils;
import com.xq.zysmb.util.TagUtil;
import com.xq.zysmb.util.UploadUtil;
import com.xq.zysmb.view.SharePopupWindow;
import com.xq.zysmb.view.TimePopupWindow;

import java.io.File;
import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses inherit the whole bridge. SET_MSG_SHARE checks whether the runtime class name
 * contains MainActivity, and uses that to choose between opening the share popup at once and
 * arming the title bar's share button.
 */
public class BaseActivity extends Activity {
	/**
	 * Double tapping it scrolls the page to the top. The handler can rewire its user and share
	 * buttons at runtime.
	 */
	protected DoubleClickTitleView titleView;
	/**
	 * Message codes dispatched by the switch in handler; these are public, the codes further down
	 * are private. A switch needs distinct labels, so a new code must not reuse any value here,
	 * below, or among the ContactsTool, HttpResponseHandler and AliPay codes that the switch also
	 * handles.
	 */
	public static final int UPLOAD_FILE_START = 21;
	public static final int UPLOAD_FILE_OVER = 22;
	public static final int SHARE_SUCCESS = 23;
	public static final int COPY_SUCCESS = 24;
	public static final int STOP_REFREASH = 25;
	public static final int OPEN_PROGRESS = 19;
	public static final int CLOSE_PROGRESS = 20;
	public static final int LOGIN_SUCCESS = 12;
	public static final int LOGIN_FAIL = 17;
	/** 支付成功 */
	public static final int PAY_SUCCESS = 8;
	/** 支付失败 */
	public static final int PAY_FAIL = 9;
	/** 支付取消 */
	public static final int PAY_CANCEL = 10;
	public static final int WEL_PAGE = 11;
	/** 打开新窗口 */
	public static final int OPEN_NEW_PAGE = 13;
	/**支付宝支付*/
	public static final int MSG_PAY_ALI = 18;
	/**加载广告*/
	public static final int SHOW_AD = 42;
	public static final int ADD_NUMBER_FINISH = 14;
	public static final int CLOSE_WINDOW = 30;
	public static final int APAY_PAY =31;
	public static final int ADVIEW_SHOW =32;
	/**
	 * The single WebView; pages and JavaScript callbacks alike reach it through loadUrl.
	 */
	public WebView browser;

	public RelativeLayout adviewLayout;
	/** 重新加载 */
	protected static final int MSG_REFRESH = 1;
	private static final int MSG_SET_TITLE = 2;
	private static final int MSG_PAY_WECHAT = 4;
	private static final int MSG_LOGIN_WECHAT = 5;
	private static final int MSG_LOGIN_QQ = 6;
	private static final int MSG_PAY_NOW = 41;
	private static final int MSG_SHARE = 7;
	private static final int SET_MSG_SHARE = 33;
	private static final int MSG_SHARE_JSON = 26;
	private static final int OPEN_TIME_DIALOG = 35;
	private static final int START_QQ_CHAT = 36;
	private static final int START_QGROUP_CHAT = 37;
	private static final int WEB_ERROR = 38;
	private static final int SetHistoryLink = 34;
	/**
	 * exit() finishes only when the second back press comes within this many milliseconds of the
	 * first.
	 */
	private static final int INTERVAL = 1500;// 两次按下返回键的时间差
	// 接口签名用的盐值
	private static final String MD5_SALT = "YOUR_SIGN_SALT";
	/**
	 * Loaded by WEB_ERROR when a load fails while the device is online; onReceivedError compares
	 * the failing URL with it so that a failure of this page does not trigger another load of it.
	 */
	private static final String ERROR_PAGE = "http://m.webapp.example/404.html";
	/**
	 * Asset page shown in place of the requested URL whenever no network is connected, both by
	 * loadUrl and by WEB_ERROR.
	 */
	private static final String OFFLINE_PAGE = "file:///android_asset/error_network..html";
	/** 本站的域名，只有这些页面在带 android 接口的 WebView 中打开 */
	private static final List<String> SITE_HOSTS = Arrays.asList("m.webapp.example",
			"m.mobile-site.example", "m.shop.example");
	/**
	 * Settings of browser, kept so the permission callbacks can extend the user agent later; it
	 * stays null until initView runs, which is why those callbacks check for null.
	 */
	private WebSettings bs;
	private SwipeRefreshLayout swipeLayout;
	private Activity activity;
	private ShareUtil shareUtil;
	private String titleString;
	private long mExitTime;
	private ProgressBar pb;
	protected BannerView bv;
	/**
	 * Last non-javascript URL given to loadUrl; pull-to-refresh and MSG_REFRESH reload it.
	 */
	protected String currentUrl = "";
	/**
	 * Filled by the bridge's SetShareApp and Share methods and read later on the main thread by
	 * MSG_SHARE and SET_MSG_SHARE; it is created on first use and then reused.
	 */
	private ShareContent shareContent = null;
	private WechatPayBean wechatPay = null;
	private NowBean nowBean = null;
	/**
	 * Shown while WeChat login waits and as the per-number counter during contact import or
	 * deletion.
	 */
	private ProgressDialogBar pdb = null;
	/**
	 * The generic "导入中..." dialog: OPEN_PROGRESS opens or reuses it and CLOSE_PROGRESS dismisses
	 * it.
	 */
	private ProgressDialogBar pdb1 = null;
	private ProgressDialogBar upProgressDialogBar = null;
	private PayReceiver payReceiver = null;
	/**
	 * Counts INPUT_NUMBER_ING messages for the progress text; the finish and exception cases both
	 * reset it to 0.
	 */
	private int addNums = 0;
	/**
	 * settime and dialogType are set by the bridge's opencalendar before it posts
	 * OPEN_TIME_DIALOG, then read by openCanlendarDialog.
	 */
	private String settime;
	private String dialogType;
	/**
	 * Order id from the last contact list response; the import notifications send it back along
	 * with its signature.
	 */
	private String orderIdString = "";
	private String msgFlag = "";
	protected float mScreenDensity;
	protected int mScreenWidth;
	protected int mScreenHeight;
	protected RelativeLayout adLayout;

	/**
	 * These serve both as item positions in showPhotoDialog's list and as request codes in
	 * onActivityResult. Item 0 (拍照上传) must therefore stay the camera and item 1 the gallery.
	 */
	public final int UPLOADPHOTO_CAMERA = 0;
	public final int UPLOADPHOTO_LOCATION = 1;

	/**
	 * Order matters: initView must create bs before checkPermission, because an already granted
	 * permission runs its callback at once. The receiver registered here is unregistered in
	 * onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_main);
		activity = this;
		shareUtil = new ShareUtil(activity);
		titleString = getString(R.string.app_name);
		initView();
		// 权限已授予时回调立即执行，要在 initView 之后才能设置 UA
		checkPermission();

		// The receiver reacts only to this action and turns the stored pay flag into the page's
		// WeChat pay callback.
		payReceiver = new PayReceiver();
		IntentFilter filter = new IntentFilter("com.qixiao.pay_notify_action");
		registerReceiver(payReceiver, filter);
		// Screen size in pixels and density are kept in protected fields for subclasses.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		mScreenDensity = dm.density;
	}

	/**
	 * Looks up the views, installs the bridge, download listener and clients, and loads the home
	 * page. The WebViewClient set here decides which URLs stay inside the app.
	 */
	private void initView() {
		adLayout = findViewById(R.id.ad_layout);
		pb = findViewById(R.id.pb);
		browser = findViewById(R.id.webview);
		// 两个参数，一个是其暴露出的Android类对象，一个是别名。在JS中就按照这个别名来调用该类对象实现调用Android的功能的。
		browser.addJavascriptInterface(new JSObject(), "android");
		browser.setDownloadListener(new WebViewDownLoadListener());
		swipeLayout = findViewById(R.id.swipe_container);
		titleView = findViewById(R.id.titleView);
		titleView
				.setOnDoubleClickListener(new DoubleClickTitleView.OnDoubleClickListener() {

					@Override
					public void OnDoubleClick() {
						browser.scrollTo(0, 0);
					}
				});
		// Pull-to-refresh reloads currentUrl, so after a javascript: callback it still reloads the
		// page itself rather than the script.
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				loadUrl(currentUrl);
			}

		});
		// By default the user button opens the "我的" page in NewPageActivity; SetHistoryLink can
		// later replace this listener or hide the button.
		titleView.setUserOnListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, NewPageActivity.class);
				intent.putExtra("url",
						"https://m.webapp.example/my/index.html");
				intent.putExtra("title", "我的");
				startActivity(intent);
			}
		});
		// 设置刷新时动画的颜色，可以设置4个
		swipeLayout.setColorSchemeResources(R.color.holo_blue_bright,
				R.color.holo_green_light, R.color.holo_orange_light,
				R.color.holo_red_light);
		// 启动webview
		bs = browser.getSettings();
		bs.setSupportZoom(false);
		bs.setBuiltInZoomControls(true);
		bs.setUseWideViewPort(true);
		bs.setJavaScriptEnabled(true);
		browser.setWebChromeClient(new chromeClient());
		browser.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 站外网页交给系统浏览器打开，只有本站页面能调用 android 接口
				Uri uri = Uri.parse(url);
				// Returning false lets this WebView load the URL. URLs that do not start with
				// "http" stay here, and so do http(s) URLs whose host is exactly one of
				// SITE_HOSTS. Any other http(s) link goes to an ACTION_VIEW intent, and the
				// current page stays as it was. The match is on the whole host, so an unlisted
				// subdomain counts as outside.
				if (!url.startsWith("http") || SITE_HOSTS.contains(uri.getHost())) {
					return false;
				}
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
				// 加载404页面
				view.stopLoading();
				view.clearView();
				if (ERROR_PAGE.equals(failingUrl)) {
					// 404页面本身加载失败时不再重新加载，避免死循环
					return;
				}
				// Posting WEB_ERROR instead of loading here lets the handler choose between the
				// offline asset and ERROR_PAGE based on connectivity.
				Message msg = Message.obtain();
				msg.what = WEB_ERROR;
				handler.sendMessage(msg);
			}

			@Override
			public void onReceivedSslError(WebView view,
										   SslErrorHandler handler, SslError error) {
				// 证书校验失败时不继续加载
				handler.cancel();
			}
		});

		// Goes through loadUrl so the home page becomes currentUrl and is what the first refresh
		// reloads.
		loadUrl("https://m.webapp.example/home/index.html");

		titleView.setBackOnListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Created as a field initializer, so it is bound to the thread that constructs the activity,
	 * the main thread. Bridge calls, HTTP replies and SDK callbacks therefore all change views
	 * here in arrival order. Several flows pass it to helpers (WechatPay, AliPay, LoginUtil,
	 * ContactsTool, HttpResponseHandler, ShareUtil), which report back with their own codes.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_REFRESH:
					loadUrl(currentUrl);
					break;
				case MSG_SET_TITLE:// 设置title
					if (titleView != null) {
						// The page sends the title as Base64. If it decodes to an empty string,
						// the title falls back to the app name.
						String title = EncryptUtil.decryptBASE64((String) msg.obj);
						if (title.equals("")) {
							titleView.setTitle(titleString);
						} else {
							titleView.setTitle(title);
						}
					}
					break;
				case CLOSE_WINDOW:
					// An optional message is toasted before the activity finishes.
					if (msg.obj != null) {
						TagUtil.showToast((String) msg.obj);
					}
					activity.finish();
					break;
				case CLOSE_PROGRESS:
					if (pdb1 != null && pdb1.isShowing()) {
						pdb1.dismiss();
					}
					break;
				case OPEN_PROGRESS:
					// Reuses a dialog that is still showing instead of stacking a second one.
					if (pdb1 != null && pdb1.isShowing()) {
						pdb1.setProgressMsg("导入中...");
					} else {
						pdb1 = ProgressDialogBar.createDialog(activity);
						pdb1.show();
						pdb1.setProgressMsg("导入中...");
					}
					break;
				case MSG_PAY_WECHAT:// 微信支付
					TagUtil.TagDebug("微信支付");
					new WechatPay(activity, wechatPay, handler);
					break;
				case MSG_PAY_NOW:
					break;
				case MSG_LOGIN_WECHAT:
					TagUtil.TagDebug("微信登录");
					// Login starts only if WeChat is installed. pdb stays up until LOGIN_SUCCESS
					// or LOGIN_FAIL dismisses it.
					if (LoginUtil.isWXExist(activity)) {
						pdb = ProgressDialogBar.createDialog(activity);
						pdb.show();
						LoginUtil.wechatLogin(activity, handler);
					} else {
						showToast("请先安装微信",R.drawable.icon_quxiao_unfocused);
					}
					break;
				case PAY_SUCCESS:
					notificationPay("wx", true);
					break;
				case LOGIN_SUCCESS:// 登录成功，用获取的用户信息调用相应的js接口
					// msg.obj must be the UserInfo from the login flow; loginUserResponse turns it
					// into a signed App.Login call.
					UserInfo userInfo = (UserInfo) msg.obj;
					loginUserResponse(userInfo);
					if (pdb != null && pdb.isShowing()) {
						pdb.dismiss();
					}
					break;
				case LOGIN_FAIL:
					if (pdb != null && pdb.isShowing()) {
						pdb.dismiss();
					}
					TagUtil.showToast("抱歉，授权失败");
					break;
				case MSG_PAY_ALI:
					String alipay = (String) msg.obj;
					new AliPay(activity, handler).pay(alipay);
					break;
				// Only result status "9000" is reported to the page as success. Any other status,
				// including a null one, is reported as failure through payResult("-1").
				case AliPay.SDK_PAY_FLAG:// 支付宝的同步支付结果
					PayResult result = new PayResult((String) msg.obj);
					String resultInfo = result.getResultStatus();
					if (TextUtils.equals(resultInfo, "9000")) {
						notificationPay("alipay", true);
					} else {
						notificationPay("alipay", false);
						if (TextUtils.equals(resultInfo, "8000")) {
						}
					}
					break;
				case PAY_FAIL:
					break;
				case PAY_CANCEL:
					break;
				case UPLOAD_FILE_START:// 开始上传,开启进度条
					upProgressDialogBar = ProgressDialogBar
							.createDialog(activity);
					upProgressDialogBar.show();
					break;
				case UPLOAD_FILE_OVER: {
					// Dismisses the dialog that UPLOAD_FILE_START created, then hands the server's
					// response text to the page callback named by the Upload call.
					upProgressDialogBar.dismiss();
					String str = (String) msg.obj;
					StringBuffer sb = new StringBuffer("javascript:");
					// The script splits the callback name on dots and walks from window, keeping
					// the parent object. For example, "App.done" gives o=window, f=App on the
					// first step, then o=App, f=App.done, so the function is called with App as
					// this and the response as its argument.
					sb.append("(function(n,a){var o=window,f=window,p=n.split(\".\");");
					sb.append("for(var i=0;i<p.length;i++){o=f;f=f[p[i]];}f.call(o,a);})");
					// Both strings are escaped so that a quote or backslash in them cannot end the
					// JavaScript string literal early.
					sb.append("(\"" + escapeJs(callbackString) + "\",\"" + escapeJs(str) + "\")");
					TagUtil.TagDebug(sb.toString());
					loadUrl(sb.toString());
					break;
				}
				case SHARE_SUCCESS:// 分享成功，上报分享记录
					// arg1 indexes the platform names, for example 1 gives "wx_timeline"; it must
					// be 0 to 4.
					int shareLocation = msg.arg1;
					String url = (String) msg.obj;
					String[] type = {"wx_friend", "wx_timeline", "qq", "qzone",
							"weibo"};
					StringBuffer sb = new StringBuffer(
							"https://m.webapp.example/api/get/?action=ShareNotify&url=");
					// 分享url的加密
					String encodedUrl = EncryptUtil.encryptBASE64(url)
							.replace("\r", "").replace("\n", "")
							.replace("\t", "");
					// Base64 can contain +, / and =, so the already encoded URL is also
					// URI-encoded before it goes into the query.
					sb.append(Uri.encode(encodedUrl)).append("&to=").append(type[shareLocation]);
					// 计算加密参数的MD5值
					String data = MathsUtil.GetMD5Code(encodedUrl + type[shareLocation]
							+ MD5_SALT);
					sb.append("&sign=").append(data);
					// Copies the WebView's cookies into the HTTP client first, so the report
					// carries the same session as the page.
					RequstClient.setClientCookie(activity,
							CookieUtil.getWebUrlCookie(activity));
					sb.append("&uid=").append(CookieUtil.getCookieUserId2(activity));
					RequstClient.get(sb.toString(), new HttpResponseHandler(null,
							handler, 1));
					break;
				case COPY_SUCCESS:
					String text = (String) msg.obj;
					ClipboardManager cmb = (ClipboardManager) activity
							.getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(text);// 设置剪切板内容
					showToast("复制成功",R.drawable.icon_queding_unfocused);
					break;
				case STOP_REFREASH:
					// Stops the spinner and disables pull-to-refresh; nothing in this class turns
					// it back on.
					swipeLayout.setRefreshing(false);
					swipeLayout.setEnabled(false);
					TagUtil.TagDebug("禁止刷新 stop refresh---:");
					break;
				case MSG_SHARE:// 分享功能的实现
					// Share goes ahead only after the bridge has filled shareContent.
					if (shareContent != null) {
						shareUtil.shareData(shareContent.title,
								shareContent.text, shareContent.url,
								shareContent.image_url, handler);
					}
					break;
				case MSG_SHARE_JSON:
					// The payload is Base64 JSON, decoded and mapped onto ShareJsonInfo before it
					// is handed to ShareUtil.
					String shareJson = (String) msg.obj;
					shareJson = EncryptUtil.decryptBASE64(shareJson);
					TagUtil.TagDebug(shareJson);
					ShareJsonInfo shareInfo = JsonUtil.fromJson(shareJson,
							ShareJsonInfo.class);
					shareUtil.shareData(shareInfo, handler);
					break;
				case MSG_LOGIN_QQ:
					break;
				case SET_MSG_SHARE:
					// In MainActivity the popup opens at once. Elsewhere the share button is armed
					// instead, and the popup reads shareContent at click time, so a later
					// SetShareApp changes what the button shares.
					if (activity.getClass().toString().contains("MainActivity")) {
						SharePopupWindow sharePopup = new SharePopupWindow(activity,
								shareContent.title, shareContent.text,
								shareContent.url, shareContent.image_url);
						sharePopup.showAtLocation(getWindow().getDecorView(),
								Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						sharePopup.update();
					} else {
						titleView.setShareOnListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								SharePopupWindow sharePopup = new SharePopupWindow(
										activity, shareContent.title,
										shareContent.text, shareContent.url,
										shareContent.image_url);
								sharePopup.showAtLocation(getWindow()
										.getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
								sharePopup.update();
							}
						});
					}
					break;
				case WEL_PAGE:
					// Hides the welcome layout and applies the translucent, tinted status bar.
					adviewLayout.setVisibility(View.GONE);
					setNavigationBarColor(activity);
					break;
				case OPEN_NEW_PAGE:
					break;
				case OPEN_TIME_DIALOG:
					// The input name travels in the message; openCanlendarDialog later reads
					// settime and dialogType, which the bridge stored beforehand.
					inputname = (String) msg.obj;
					openCanlendarDialog();
					break;
				case START_QQ_CHAT:
					String qq = (String) msg.obj;
					// Opens a QQ chat for the given number through the mqqwpa scheme.
					String uri = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
					startActivity(new Intent("android.intent.action.VIEW",
							Uri.parse(uri)));
					break;
				case START_QGROUP_CHAT:
					String groupCode = (String) msg.obj;
					joinQQGroup(groupCode);
					break;
				case SHOW_AD:
					// msg.obj is the integer parsed by showadqq. A value of 1 shows the ad area,
					// creates the banner on first use and loads an ad; any other value hides the
					// area.
					int flag = (Integer) msg.obj;
					if (flag == 1) {
						adLayout.setVisibility(View.VISIBLE);
						if (bv == null) {
							initBanner(adLayout);
						}
						bv.loadAD();
					} else {
						adLayout.setVisibility(View.GONE);
					}
					break;
				case WEB_ERROR:
					// Connectivity picks the page: the asset page when offline, ERROR_PAGE
					// otherwise. Loading directly here keeps currentUrl on the page that failed.
					if (!NetWorkUtils.isNetworkConnected(activity)) {
						browser.loadUrl(OFFLINE_PAGE);
					} else {
						browser.loadUrl(ERROR_PAGE);
					}
					break;
				case 99:
					handler.sendEmptyMessage(CLOSE_PROGRESS);
					break;
				case 98:
					handler.sendEmptyMessage(CLOSE_PROGRESS);
					break;
				// Reports a finished import for the saved order. The signature is MD5 of
				// "success", the order id and the salt; for order "A1" that is MD5 of "successA1"
				// followed by the salt. It then closes the counter, confirms with a toast and
				// resets the count.
				case ContactsTool.INPUT_NUMBER_FINISH: {
					StringBuffer sb2 = new StringBuffer(
							"https://m.webapp.example/api/get/?action=ImportNotify&o=");
					String o = orderIdString;
					sb2.append(o + "&msg=success").append("&sign=").append(MathsUtil.GetMD5Code("success" + o + MD5_SALT));
					RequstClient.get(sb2.toString(), new HttpResponseHandler(null, handler, 1));
					if (pdb != null && pdb.isShowing()) {
						pdb.dismiss();
					}
					showToast("导入完成",R.drawable.icon_queding_unfocused);
					addNums = 0;
					break;
				}
				case ContactsTool.INPUT_NUMBER_ING:
					// addNums counts numbers added, and arg1 carries the total, so the third
					// message with arg1 10 shows "导入中...3/10". When the counter dialog has to be
					// created, CLOSE_PROGRESS is also queued, which closes the generic pdb1 dialog
					// so only the counter remains.
					addNums++;
					if (pdb != null && pdb.isShowing()) {
						pdb.setProgressMsg("导入中..." + addNums + "/" + msg.arg1);
					} else {
						pdb = ProgressDialogBar.createDialog(activity);
						pdb.show();
						pdb.setProgressMsg("导入中..." + addNums + "/" + msg.arg1);
						handler.sendEmptyMessage(CLOSE_PROGRESS);
					}
					break;
				// Same report as the finish case, but with "error" in both the msg parameter and
				// the signed text.
				case ContactsTool.ADD_NUMBER_EXCEPTION: {
					StringBuffer sb2 = new StringBuffer(
							"https://m.webapp.example/api/get/?action=ImportNotify&o=");
					String o = orderIdString;
					sb2.append(o + "&msg=error").append("&sign=").append(MathsUtil.GetMD5Code("error" + o + MD5_SALT));
					RequstClient.get(sb2.toString(), new HttpResponseHandler(null,
							handler, 1));
					if (pdb != null && pdb.isShowing()) {
						pdb.dismiss();
					}
					addNums = 0;
					break;
				}
				// Deletion progress uses arg1 and arg2 directly as done and total; addNums plays
				// no part.
				case ContactsTool.DELETE_NUMBER_ING:
					if (pdb != null && pdb.isShowing()) {
						pdb.setProgressMsg("清除中..." + msg.arg1 + "/" + msg.arg2);
					} else {
						pdb = ProgressDialogBar.createDialog(activity);
						pdb.show();
						pdb.setProgressMsg("清除中..." + msg.arg1 + "/" + msg.arg2);
					}
					break;
				case HttpResponseHandler.MSG_RESPONSE:
					// Only replies with arg1 0 are parsed as the contact list; other replies are
					// ignored here.
					int httpCode = msg.arg1;
					if (httpCode == 0) {
						String response = (String) msg.obj;
						addFansResponse(response);
					}
					break;
				case SetHistoryLink: {
					// The map is the one built by the bridge's SetHistoryLink. A non-empty URL
					// makes the user button open that page with the given title; a null or empty
					// one hides the button.
					Map<String, String> linkMap = (Map<String, String>) msg.obj;
					final String linkUrl = linkMap.get("url");
					final String title = linkMap.get("title");
					if (linkUrl != null && !linkUrl.equals("")) {
						titleView.hiddenUserBtn(false);
						titleView.setUserOnListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(activity,
										NewPageActivity.class);
								intent.putExtra("url", linkUrl);
								intent.putExtra("title", title);
								startActivity(intent);
							}
						});
					} else {
						titleView.hiddenUserBtn(true);
					}
					break;
				}
				default:
					break;
			}
		}
	};

	/**
	 * The first press records its time and shows a hint. A second press within INTERVAL finishes.
	 * For example, presses 1000 ms apart exit, and presses 2000 ms apart only show the hint again
	 * and restart the window.
	 */
	public void exit() {
		if ((System.currentTimeMillis() - mExitTime) > INTERVAL) {
			Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
			mExitTime = System.currentTimeMillis();
		} else {
			// 退出应用
			finish();
		}
	}

	/**
	 * Item positions map onto the UPLOADPHOTO constants, so choosing an item starts either the
	 * camera or the gallery flow, and both end in onActivityResult.
	 */
	private void showPhotoDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("上传照片");
		String[] str_item = { "拍照上传", "上传相册" };
		builder.setItems(str_item, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case UPLOADPHOTO_CAMERA:// 拍照上传图片
						takePhoto();
						break;
					case UPLOADPHOTO_LOCATION:
						getPictureFromLocal();
						break;
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	/**
	 * Path of the photo to upload: takePhoto sets it before the camera runs, and the gallery
	 * result sets it from the media store.
	 */
	private String mPhotoPath = "";
	private boolean mPictureIsExist = false;
	/**
	 * targetString, callbackString, wBmp and hBmp are stored by the bridge's Upload.
	 * uploadImageFile and UPLOAD_FILE_OVER read them after the picker returns.
	 */
	private String targetString = "";
	private String callbackString = "";
	private int wBmp = 0;
	private int hBmp = 0;
	private String inputname = "";

	/**
	 * Creates the folder and an empty file with a random UUID name, then asks the camera app to
	 * write into that file. onActivityResult therefore uploads from mPhotoPath and never reads the
	 * image from the returned Intent.
	 */
	private void takePhoto() {
		Intent saveIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String cameraPath = Environment.getExternalStorageDirectory()
				.getPath()
				+ "/xiayizhan/Camera/";
		File cameraDir = new File(cameraPath);
		if (!cameraDir.exists()) {
			cameraDir.mkdirs();
		}
		mPhotoPath = cameraPath + UUID.randomUUID().toString() + ".jpg";
		File picture = new File(mPhotoPath);
		if (!picture.exists()) {
			try {
				picture.createNewFile();
			} catch (IOException e) {
			}
		}
		Uri uri = Uri.fromFile(picture);
		saveIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(saveIntent,
				UPLOADPHOTO_CAMERA);
	}

	/**
	 * Asks for one image from the external media store; the result comes back under
	 * UPLOADPHOTO_LOCATION.
	 */
	private void getPictureFromLocal() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);

		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");

		startActivityForResult(intent, UPLOADPHOTO_LOCATION);
	}

	/**
	 * Sets or clears only the translucent status bit and leaves the other window flags as they
	 * are.
	 */
	protected void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {

			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected void setNavigationBarColor(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(activity);
		tintManager.setStatusBarTintEnabled(true);

		// 使用颜色资源
		tintManager.setTintColor(activity.getResources().getColor(
				R.color.title_color));
	}

	// 转义反斜杠和双引号，避免拼接进js的字符串截断脚本
	private String escapeJs(Object value) {
		// Backslashes are doubled before quotes are escaped; in the other order, the backslash
		// added before each quote would itself be doubled. Example: a"b\ becomes a\"b\\. A null
		// value becomes the text null.
		return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/**
	 * Calls the page's App.Login with the WeChat profile fields plus an MD5 signature over them.
	 */
	private void loginUserResponse(UserInfo userInfo) {
		String usernameString = "wx";
		// The signed text is city, country, headimgurl, "wx", nickname, openid, province, sex and
		// the salt, in that order. This differs from the argument order of App.Login, and the
		// server must rebuild exactly this string.
		StringBuffer sb = new StringBuffer(userInfo.city).append(
				userInfo.country).append(userInfo.headimgurl)
				.append(usernameString).append(userInfo.nickname)
				.append(userInfo.openid).append(userInfo.province)
				.append(userInfo.sex).append(MD5_SALT);
		StringBuffer sb2 = new StringBuffer("javascript:App.Login(");
		sb2.append("\"" + usernameString + "\"");
		sb2.append(",");
		sb2.append("\"" + escapeJs(userInfo.openid) + "\"");
		sb2.append(",");
		sb2.append("\"" + escapeJs(userInfo.nickname) + "\"");
		sb2.append(",");
		sb2.append("\"" + escapeJs(userInfo.headimgurl) + "\"");
		sb2.append(",");
		sb2.append("\"" + escapeJs(userInfo.country) + "\"");
		sb2.append(",");
		sb2.append("\"" + escapeJs(userInfo.province) + "\"");
		sb2.append(",");
		sb2.append("\"" + escapeJs(userInfo.city) + "\"");
		sb2.append(",");
		sb2.append("\"" + escapeJs(userInfo.sex) + "\"");
		sb2.append(",");
		sb2.append("\"" + MathsUtil.GetMD5Code(sb.toString()) + "\")");
		String js = sb2.toString();
		TagUtil.TagDebug(sb2.toString());
		loadUrl(js);
	}

	/**
	 * Parses the GetMobileList reply. If rlt is "OK", the Base64 "list" field decodes to JSON with
	 * an orderid and a list of numbers, and these are inserted as contacts. Any other rlt is
	 * passed to the page through App.ImportError.
	 */
	private void addFansResponse(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			String listData = "";
			String rlt = jsonObject.optString("rlt");
			if (rlt.equals("OK")) {
				listData = jsonObject.optString("list");
				if (rlt.equals("OK")) {
					// Clearing pdb makes the first INPUT_NUMBER_ING create a fresh counter dialog.
					msgFlag = "OK";
					pdb = null;
				}
				String json = EncryptUtil.decryptBASE64(listData);
				TagUtil.TagDebug("json str=" + json);
				final JSONObject jobj = new JSONObject(json);
				orderIdString = jobj.optString("orderid");
				final JSONArray jsonArray = jobj.optJSONArray("list");
				// Building the list and inserting contacts run off the main thread. ContactsTool
				// reports progress, completion or failure back through handler.
				new Thread(new Runnable() {
					@Override
					public void run() {
						List<NumberInfo> contactList = new ArrayList<NumberInfo>();
						for (int i = 0; i < jsonArray.length(); i++) {
							NumberInfo info = new NumberInfo();
							JSONObject jobj2 = jsonArray.optJSONObject(i);
							info.id = jobj2.optInt("id");
							info.numberString = jobj2.optString("number");
							contactList.add(info);
						}
						// With an empty list ContactsTool is not called, so no progress or finish
						// message follows.
						if (contactList.size() > 0) {
							ContactsTool.insertContacts(activity, contactList, handler);
						}
					}
				}).start();
			} else {
				handler.sendEmptyMessage(CLOSE_PROGRESS);
				TagUtil.TagDebug("rlt=" + rlt);
				StringBuffer sb = new StringBuffer("javascript:App.ImportError(\"" + escapeJs(rlt) + "\")");
				TagUtil.TagDebug(sb.toString());
				loadUrl(sb.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			TagUtil.TagDebug(e.toString());
			handler.sendEmptyMessage(CLOSE_PROGRESS);
		}
	}

	/**
	 * Shows a long, centred toast built from toast_layout. With resId 0 the image view keeps the
	 * visibility its layout gives it.
	 */
	protected void showToast(String info, int resId) {
		View toastRoot = getLayoutInflater().inflate(R.layout.toast_layout, null);
		ImageView iv = toastRoot.findViewById(R.id.imageview);
		if (resId != 0) {
			iv.setVisibility(View.VISIBLE);
			iv.setImageResource(resId);
		}
		iv.setImageResource(resId);
		TextView tv = toastRoot.findViewById(R.id.textview);
		tv.setText(info);
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(toastRoot);
		toast.show();
	}

	/**
	 * WeChat results go to wxAppPayResult with "0" or "-1"; any other payway goes to payResult
	 * with "9000" or "-1".
	 */
	private void notificationPay(String payway, boolean isSuccess) {
		if (isSuccess) {
			if (payway.equals("wx")) {
				StringBuffer sb = new StringBuffer("javascript:wxAppPayResult(\"0\")");
				TagUtil.TagDebug(sb.toString());
				loadUrl(sb.toString());
			} else {
				StringBuffer sb = new StringBuffer("javascript:payResult(\"9000\")");
				TagUtil.TagDebug(sb.toString());
				loadUrl(sb.toString());
			}
		} else {
			if (payway.equals("wx")) {
				StringBuffer sb = new StringBuffer("javascript:wxAppPayResult(\"-1\")");
				TagUtil.TagDebug(sb.toString());
				loadUrl(sb.toString());
			} else {
				StringBuffer sb = new StringBuffer("javascript:payResult(\"-1\")");
				TagUtil.TagDebug(sb.toString());
				loadUrl(sb.toString());
			}
		}
	}

	/**
	 * Mirrors load progress in both the swipe spinner and the progress bar: below 100 both are
	 * shown and the bar's animation restarts on every update; at 100 both are hidden.
	 */
	class chromeClient extends WebChromeClient {
		private Animation animation;

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (newProgress == 100) {
				swipeLayout.setRefreshing(false);
				pb.setVisibility(View.GONE);
			} else {
				if (!swipeLayout.isRefreshing()) {
					swipeLayout.setRefreshing(true);
				}
				if (pb.getVisibility() == View.GONE)
					pb.setVisibility(View.VISIBLE);
				pb.setProgress(newProgress);
				animation = AnimationUtils.loadAnimation(activity,
						R.anim.web_animation);
				pb.startAnimation(animation);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			if (getIntent().getStringExtra("title") != null
					&& !title.equals("")) {
				TagUtil.TagDebug("ReceivedTitle =" + title);
			}
		}
	}

	/**
	 * Each download the page starts is handed to FileDownloadService, using the current title bar
	 * text as the app name.
	 */
	private class WebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
									String contentDisposition, String mimetype, long contentLength) {
			Toast.makeText(BaseActivity.this, "添加下载中..", Toast.LENGTH_LONG)
					.show();
			Intent intent = new Intent(BaseActivity.this,
					FileDownloadService.class);

			intent.putExtra("Key_App_Name",
					titleView.getTitle());
			intent.putExtra("Key_Down_Url", url);
			startService(intent);
		}
	}

	/**
	 * The outcome comes from the pay flag stored in SettingParameter. Only a flag equal to
	 * PAY_SUCCESS counts as success; every other value reports WeChat failure to the page.
	 */
	class PayReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getAction().equals("com.qixiao.pay_notify_action")) {
				int payFlag = new SettingParameter().getPayFlag();
				TagUtil.TagDebug("" + payFlag);
				if (payFlag == PAY_SUCCESS) {
					notificationPay("wx", true);
				} else {
					notificationPay("wx", false);
				}
			}
		}
	}

	/**
	 * Loads every link in the same WebView and reports it as handled, so nothing leaves the view.
	 */
	class WebClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			TagUtil.TagDebug("new url=" + url);
			return true;
		}

		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			return super.shouldOverrideKeyEvent(view, event);

		}
	}

	/**
	 * Bridge exposed to page JavaScript as "android". The WebView calls these methods on a
	 * background thread, so most of them only post a Message to handler, which does the UI work on
	 * the main thread.
	 */
	class JSObject {// js对象方法的回调实现

		@JavascriptInterface
		public void qqservice(String uid) {
			Message msg = Message.obtain();
			msg.what = START_QQ_CHAT;
			msg.obj = uid;
			handler.sendMessage(msg);
		}

		@JavascriptInterface
		public void qqzonelink(String uid) {
			Message msg = Message.obtain();
			msg.what = START_QGROUP_CHAT;
			msg.obj = uid;
			handler.sendMessage(msg);
		}

		@JavascriptInterface
		public void forbitrefresh() {
			handler.sendEmptyMessage(STOP_REFREASH);
		}

		@JavascriptInterface
		public void refresh() {
			handler.sendEmptyMessage(MSG_REFRESH);
		}

		@JavascriptInterface
		public void copyText(String text) {
			Message msg = Message.obtain();
			msg.what = COPY_SUCCESS;
			msg.obj = text;
			handler.sendMessage(msg);
		}

		@JavascriptInterface
		public void CloseWindow(String message) {
			Message msg = Message.obtain();
			msg.what = CLOSE_WINDOW;
			msg.obj = message;
			handler.sendMessage(msg);
		}

		@JavascriptInterface
		public void DropdownRefresh(String param) {
			Message msg = Message.obtain();
			msg.what = STOP_REFREASH;
			msg.obj = param;
			handler.sendMessage(msg);
			TagUtil.TagDebug("DropdownRefresh:" + param);
		}

		@JavascriptInterface
		public void wxpay(String json) {// 微信支付的方法
			TagUtil.TagDebug("---wechat_pay :" + json);
			try {
				JSONObject jsonObject = new JSONObject(json);
				if (wechatPay == null) {
					wechatPay = new WechatPayBean();
				}
				wechatPay.partnerid = jsonObject.optString("partnerId");
				wechatPay.prepay_id = jsonObject.optString("prepayId");
				wechatPay.noncestr = jsonObject.optString("nonceStr");
				wechatPay.timestamp = jsonObject.optString("timeStamp");
				wechatPay.sign = jsonObject.optString("sign");
				wechatPay.spbill_create_ip = SystemUtils
						.getLocalIpAddress(activity);
				Message msg = Message.obtain();
				msg.what = MSG_PAY_WECHAT;
				handler.sendMessage(msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@JavascriptInterface
		public void ipaynow(String json) {
			TagUtil.TagDebug("---now_pay :" + json);
			String[] strArray = json.split("&");
			Map<String, String> map = new HashMap<String, String>();
			for (int i = 0; i < strArray.length; i++) {
				int position = strArray[i].indexOf("=");
				String key = strArray[i].substring(0, position);
				String value = strArray[i].substring(position + 1);
				map.put(key, value);
			}
			nowBean = new NowBean(map.get("total_fee"),
					map.get("out_trade_no"), map.get("userid"),
					map.get("notify_url"), map.get("orderdetail"));
			Message msg = Message.obtain();
			msg.what = MSG_PAY_NOW;
			handler.sendMessage(msg);
		}

		@JavascriptInterface
		public void wechat_login() {
			Message msg = Message.obtain();
			msg.what = MSG_LOGIN_WECHAT;
			handler.sendMessage(msg);
		}

		@JavascriptInterface
		public void GetMobileList(int userid, String timestamp) {
			if (ContactsTool.isAddContacts(activity)) {
				StringBuffer sb = new StringBuffer(
						"https://m.webapp.example/api/get/?action=GetMobileList&u=");
				sb.append(userid);
				sb.append("&timestamp=" + timestamp);
				sb.append("&sign=").append(MathsUtil.GetMD5Code(timestamp + userid + MD5_SALT));
				RequstClient.get(sb.toString(), new HttpResponseHandler(null,
						handler, 0));
				handler.sendEmptyMessage(OPEN_PROGRESS);
			} else {
				showToast("请先开启应用读取联系人权限",0);
			}
		}

		@JavascriptInterface
		public void setTitle(String title) {
			Message msg = Message.obtain();
			msg.what = MSG_SET_TITLE;
			msg.obj = title;
			handler.sendMessage(msg);
		}

		/** 供js调用，关闭当前原生窗口 */
		@JavascriptInterface
		public void closeWindow(
				String reason) {
			TagUtil.TagDebug("closeWindow" + reason);
			activity.finish();
		}

		@JavascriptInterface
		public void alipay(String json) {
			TagUtil.TagDebug("---支付宝 :" + json);
			Message msg = Message.obtain();
			msg.what = MSG_PAY_ALI;
			msg.obj = json;
			handler.sendMessage(msg);
		}

		@JavascriptInterface
		public void opencalendar(String inputname, String settime, String dialogType) {
			TagUtil.TagDebug("---打开时间控件 :" + inputname + ",setime=" + settime
					+ ",y=" + dialogType);
			Message msg = Message.obtain();
			msg.what = OPEN_TIME_DIALOG;
			msg.obj = inputname;
			BaseActivity.this.settime = settime;
			BaseActivity.this.dialogType = dialogType;
			handler.sendMessage(msg);
		}

		@JavascriptInterface
		public void SetHistoryLink(String urlString, String titleString) {
			TagUtil.TagDebug("history link url=" + urlString + ",title="
					+ titleString);
			Map<String, String> map = new HashMap<String, String>();
			map.put("url", urlString);
			map.put("title", titleString);
			Message msg = Message.obtain();
			msg.obj = map;
			msg.what = SetHistoryLink;
			handler.sendMessage(msg);
		}

		@JavascriptInterface
		public void iapppay(String json) {
			TagUtil.TagDebug("---爱贝支付 :" + json);
			Message msg = Message.obtain();
			msg.what = APAY_PAY;
			msg.obj = json;
			handler.sendMessage(msg);
		}

		@JavascriptInterface
		public void Upload(String target, String urlString, int w, int h) {
			TagUtil.TagDebug("target=" + target + ",callback=" + urlString);
			wBmp = w;
			hBmp = h;
			targetString = target;
			callbackString = urlString;
			showPhotoDialog();
		}

		@JavascriptInterface
		public void ImageBrower(final String urlStrings, int imgIndex) {
			TagUtil.TagDebug("urls=" + urlStrings + ",index=" + imgIndex);
			Intent intent = new Intent(activity, PhotoShowActivity.class);
			intent.putExtra("index", imgIndex);
			intent.putExtra("imgs", urlStrings);
			startActivity(intent);
		}

		@JavascriptInterface
		public void qq_login() {
			Message msg = Message.obtain();
			msg.what = MSG_LOGIN_QQ;
			handler.sendMessage(msg);
		}

		/** JS调用Android的方法 */
		@JavascriptInterface
		public void openQQ(String qq) {
			TagUtil.TagDebug("open qq");
			if (FileUtil.isAppAvilible(BaseActivity.this, "com.tencent.mobileqq")) {
				String uri = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
				startActivity(new Intent("android.intent.action.VIEW", Uri
						.parse(uri)));
			} else {
				showToast("请先安装手机QQ",0);
			}
		}

		@JavascriptInterface
		public void SetShareApp(String title, String shareUrl,
								String imgUrl, String shareText) {
			TagUtil.TagDebug("SetShareApp:" + title + " , " + shareUrl + " , "
					+ imgUrl + ", " + shareText);
			if (shareContent == null) {
				shareContent = new ShareContent();
			}
			shareContent.image_url = imgUrl;
			shareContent.text = shareText;
			shareContent.title = title;
			shareContent.url = shareUrl;
			shareContent.big_image = "";
			Message msg = Message.obtain();
			msg.what = SET_MSG_SHARE;
			handler.sendMessage(msg);
		}

		/** js调用Android的方法，用json分享 */
		@JavascriptInterface
		public void shareJson(String json) {
			Message msg = Message.obtain();
			msg.what = MSG_SHARE_JSON;
			msg.obj = json;
			handler.sendMessage(msg);
		}

		@JavascriptInterface
		public void Share(String json) {
			json = EncryptUtil.decryptBASE64(json);
			TagUtil.TagDebug("share JSON:" + json);
			if (shareContent == null) {
				shareContent = new ShareContent();
			}
			try {
				JSONObject jsonObject = new JSONObject(json);
				shareContent.text = jsonObject.getString("text");
				shareContent.image_url = jsonObject.getString("pic");
				shareContent.title = jsonObject.getString("title");
				shareContent.url = jsonObject.getString("url");
				shareContent.big_image = "";
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			Message msg = Message.obtain();
			msg.what = MSG_SHARE;
			handler.sendMessage(msg);
		}

		@JavascriptInterface
		public void OpenNewWindow(String urlString, final String titleString) {
			TagUtil.TagDebug("openWindow:" + urlString + ",title:" + titleString);
			Intent intent = new Intent(activity, NewPageActivity.class);
			intent.putExtra("url", urlString);
			intent.putExtra("title", titleString);
			startActivity(intent);
		}

		@JavascriptInterface
		public void Share(String imgUrl1, String imgUrl2, String shareUrl,
						  String shareTitle, String shareText) {
			TagUtil.TagDebug("share2:" + imgUrl1 + " , " + imgUrl2 + " , "
					+ shareUrl + " , " + shareTitle + ", " + shareText);
			if (shareContent == null) {
				shareContent = new ShareContent();
			}
			shareContent.image_url = imgUrl1;
			shareContent.text = shareText;
			shareContent.title = shareTitle;
			shareContent.url = shareUrl;
			shareContent.big_image = imgUrl2;
			Message msg = Message.obtain();
			msg.what = MSG_SHARE;
			handler.sendMessage(msg);
		}

		@JavascriptInterface
		public void showadqq(String str) {
			Log.e("main", str + "");
			int flag = Integer.parseInt(str);
			Message msg = new Message();
			msg.what = SHOW_AD;
			msg.obj = flag;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Opens the date picker positioned at settime in both solar and lunar terms. On confirm, it
	 * calls the page's SetCalendar with the solar time, the picker mode, the input name and the
	 * lunar display text.
	 */
	private void openCanlendarDialog() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		int[] dateArray = null;
		int[] lunar = null;
		try {
			ParsePosition pos = new ParsePosition(0);
			// The pattern expects yyyy-MM-dd HH:mm. If parsing fails, the Date is null, setTime
			// throws, and the catch leaves any array not yet assigned as null for TimePopupWindow.
			Date strtodate = formatter.parse(settime, pos);
			TagUtil.TagDebug("set time = " + settime + "," + settime + ","
					+ strtodate);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(strtodate);
			TagUtil.TagDebug("农历："
					+ LunarUtil.getLunarUtil(calendar));
			// Wheel indexes are zero-based: the year counts from LunarCalendar.MIN_YEAR,
			// Calendar.MONTH is already 0 to 11, and the day of month 15 becomes index 14.
			int year = calendar.get(Calendar.YEAR) - LunarCalendar.MIN_YEAR;
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH) - 1;
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			dateArray = new int[]{year, month, day, hour};
			int absYear = year + LunarCalendar.MIN_YEAR;
			String[] lunarMonths = Config.getLunarMonthsForYear(absYear);
			String[] lunarDays = Config.getLunarDays();
			String[] arrayLunarUtils = LunarUtil.getArrayLunarUtils(calendar);
			// The first lunar element ends with one suffix character, which is dropped before the
			// number is parsed and offset by MIN_YEAR.
			int yearIndex = Integer.parseInt(arrayLunarUtils[0].subSequence(0,
					arrayLunarUtils[0].length() - 1).toString()) - LunarCalendar.MIN_YEAR;
			int monthIndex = 0;
			// Each loop keeps the last matching position; when nothing matches, the index stays 0.
			for (int i = 0; i < lunarMonths.length; i++) {
				if (lunarMonths[i].equals(arrayLunarUtils[1])) {
					monthIndex = i;
				}
			}
			int dayIndex = 0;
			for (int i = 0; i < lunarDays.length; i++) {
				if (lunarDays[i].equals(arrayLunarUtils[2])) {
					dayIndex = i;
				}
			}
			lunar = new int[]{yearIndex, monthIndex, dayIndex, hour};
		} catch (Exception e) {
			e.printStackTrace();
			TagUtil.TagError(e.toString());
		}
		final TimePopupWindow timePopup = new TimePopupWindow(activity,
				dateArray, lunar, dialogType);
		timePopup.setOnBtnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int[] wheelDataArray = timePopup.getWheelDataArray();
				String showTimeString = "";
				String timeString = "";
				// Element 4 is the picker mode, and 2 means lunar; elements 0 to 3 are the year,
				// month, day and hour indexes.
				int index = wheelDataArray[4];
				String[] yearArray = Config.getYears();
				String[] hourArray = Config.getHours();
				// 2 为农历
				if (index == 2) {
					String[] lunarMonthsForYear = Config
							.getLunarMonthsForYear(wheelDataArray[0] + LunarCalendar.MIN_YEAR);
					String[] lunarDays = Config.getLunarDays();
					showTimeString = yearArray[wheelDataArray[0]]
							+ lunarMonthsForYear[wheelDataArray[1]]
							+ lunarDays[wheelDataArray[2]] + " "
							+ hourArray[wheelDataArray[3]];
					// A month whose name contains "闰" is converted with its wheel position and the
					// leap flag set. Other months are turned into a month number through
					// Config.getIndexMonth. The day index gets 1 added because the wheel is
					// zero-based.
					if (lunarMonthsForYear[wheelDataArray[1]].contains("闰")) {
						timeString = lunarToSolar(wheelDataArray[0] + LunarCalendar.MIN_YEAR,
								wheelDataArray[1], wheelDataArray[2] + 1, true)
								+ " " + hourArray[wheelDataArray[3]];
					} else {
						timeString = lunarToSolar(wheelDataArray[0] + LunarCalendar.MIN_YEAR,
								Config.getIndexMonth(lunarMonthsForYear[wheelDataArray[1]]),
								wheelDataArray[2] + 1, false)
								+ " " + hourArray[wheelDataArray[3]];
					}
				} else {
					String[] monthsArray = Config.getMonths();
					String[] day31Array = Config.get31Days();
					// For a solar date the text is just joined from the Config label arrays, and
					// showTimeString stays empty.
					timeString = yearArray[wheelDataArray[0]]
							+ monthsArray[wheelDataArray[1]]
							+ day31Array[wheelDataArray[2]] + " "
							+ hourArray[wheelDataArray[3]];
				}
				StringBuffer sb = new StringBuffer("javascript:SetCalendar(\"" + escapeJs(timeString) + "\",");
				sb.append("\"" + index + "\"");
				sb.append(",");
				sb.append("\"" + escapeJs(inputname) + "\"");
				sb.append(",");
				sb.append("\"" + escapeJs(showTimeString) + "\")");
				String js = sb.toString();
				TagUtil.TagDebug(sb.toString());
				loadUrl(js);
				timePopup.dismiss();
			}
		});
		timePopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
				0);
		timePopup.update();
	}

	/**
	 * Checks the network, then loads the photo at mPhotoPath into a bitmap through PhotoUtil with
	 * the limits 800 and 800. It rejects the photo if it is smaller than the size requested by
	 * Upload, and otherwise uploads it. UPLOAD_FILE_OVER then passes the server's reply to the
	 * page.
	 */
	private void uploadImageFile() {
		if (!Environments.isNetworkAvailable(activity)) {
			TagUtil.showCenterToast("网络已断开,请重新设置网络");
			return;
		}
		// Only the done callback is used; it passes the response to handler as UPLOAD_FILE_OVER.
		UploadUtil.getInstance().setOnUploadProcessListener(
				new UploadUtil.OnUploadProcessListener() {
					@Override
					public void initUpload(int fileSize) {
					}

					@Override
					public void onUploadProcess(int uploadSize) {

					}

					@Override
					public void onUploadDone(int responseCode, String resultStr) {
						Message msg = Message.obtain();
						msg.what = BaseActivity.UPLOAD_FILE_OVER;
						msg.obj = resultStr;
						handler.sendMessage(msg);
						TagUtil.TagDebug(resultStr);
					}
				});

		Bitmap bm = PhotoUtil.createBitmap(mPhotoPath, 800, 800);
		// For example, with a requested 600*400 and a 500-pixel-wide bitmap, the user sees
		// "请上传600*400以上大小的图片" and nothing is uploaded.
		if (bm.getWidth() < wBmp || bm.getHeight() < hBmp) {
			TagUtil.showCenterToast("请上传" + wBmp + "*" + hBmp + "以上大小的图片");
			return;
		}
		File image = PhotoUtil.createFileFromBitmap(bm);
		String userid = CookieUtil.getCookieUserId(activity);
		long fileSize = FileUtil.getFileSize(image);
		TagUtil.TagDebug("文件大小:" + fileSize + ",userId=" + userid + ",文件路径:"
				+ image.getPath());
		// The signature covers the byte size, user id and salt concatenated as text: a size of
		// 20480 and user "123" give MD5 of "20480123" followed by the salt.
		String sign = MathsUtil.GetMD5Code(fileSize + userid + MD5_SALT);
		StringBuffer serverurl = new StringBuffer("https://m.webapp.example/api/image/");
		serverurl.append("?target=").append(targetString).append("&sign=")
				.append(sign);
		UploadUtil.getInstance().uploadFile(image, "attachment",
				serverurl.toString(), null);
		bm.recycle();
		handler.sendEmptyMessage(UPLOAD_FILE_START);
	}

	// 加载广告函数
	protected void initBanner(ViewGroup container) {
		// Called lazily from SHOW_AD the first time an ad is shown. The banner is added to the
		// given container and kept in bv so later SHOW_AD messages only reload it.
		bv = new BannerView(this, ADSize.BANNER, "YOUR_AD_APP_ID",
				"YOUR_AD_POS_ID");
		bv.setRefresh(30);
		bv.setADListener(new AbstractBannerADListener() {

			@Override
			public void onNoAD(AdError error) {
			}

			@Override
			public void onADReceiv() {
				Log.i("AD_DEMO", "ONBannerReceive");
			}
		});
		container.addView(bv);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (payReceiver != null) {
			unregisterReceiver(payReceiver);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		// Analytics and push sessions are paired: resumed here, paused in onPause.
		super.onResume();
		MobclickAgent.onResume(this);
		// 友盟活跃统计
		JPushInterface.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case UPLOADPHOTO_CAMERA:// 相机
				if (resultCode == Activity.RESULT_OK) {
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						mPictureIsExist = true;
						uploadImageFile();
					} else {
						Toast.makeText(this, "SD不可用", Toast.LENGTH_SHORT).show();
					}
				}

				break;

			case UPLOADPHOTO_LOCATION:
				// A cancelled or empty gallery result returns here without any message.
				if (data == null) {
					return;
				}
				if (resultCode == Activity.RESULT_OK) {
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						Cursor cursor = managedQuery(data.getData(),
								new String[]{MediaStore.Images.Media.DATA},
								null, null, null);
						if (cursor != null) {
							int column_index = cursor
									.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							if (cursor.getCount() > 0 && cursor.moveToFirst()) {
								mPhotoPath = cursor.getString(column_index);
								mPictureIsExist = true;
								uploadImageFile();
							}
						}
					} else {
						Toast.makeText(this, "SD不可用", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, "照片获取失败", Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	private void checkPermission() {
		// Asks for storage and phone-state permission. Once they are granted, it stores the device
		// JSON and appends the device id, version and channel to the WebView user agent, then
		// reloads the page so the server sees the new agent.
		PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(
				this,
				new String[] {
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_PHONE_STATE },
				new PermissionsResultAction() {

					@Override
					public void onGranted() {
						DeviceUtil util = new DeviceUtil(BaseActivity.this);
						AppApplication.getInstance().setDeviceJsonString(
								util.getDeviceJsonString());

						if (bs == null) {
							return;
						}
						String channelString = FileUtil.getChannelName(BaseActivity.this);
						String imeiString = SystemUtil.getIMEI(BaseActivity.this);
						// When no IMEI is available, the ANDROID_ID setting is used instead.
						if (imeiString == null || imeiString.equals("")) {
							imeiString = Settings.System.getString(
									BaseActivity.this.getContentResolver(),
									Settings.Secure.ANDROID_ID);
						}
						StringBuffer sb = new StringBuffer(bs.getUserAgentString());
						sb.append(";{smb-android:" + imeiString + "}");
						sb.append(";{versionCode:");
						sb.append(Environments.getVersionName());
						sb.append("}");
						TagUtil.TagDebug("channel:" + channelString);
						// The channel id is the part after the first "_": "abc_123" gives "123". A
						// name without "_" gives indexOf -1, so the whole name is kept. With no
						// channel name, extendid is 0.
						if (!channelString.equals("")) {
							sb.append(";{extendid:"
									+ channelString.substring(channelString
									.indexOf("_") + 1) + "}");
						} else {
							sb.append(";{extendid:0}");
						}

						TagUtil.TagDebug("UA=" + sb.toString());
						// Every "/" in the finished agent string, including those in the
						// platform's default part, becomes ";".
						bs.setUserAgentString(sb.toString()
								.replaceAll("/", ";"));
						browser.reload();
					}

					@Override
					public void onDenied(String permission) {
					}
				});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Forwards the result to PermissionsManager, which calls the pending actions. If
		// READ_PHONE_STATE is granted, it also rebuilds the user agent the same way onGranted
		// does.
		PermissionsManager.getInstance().notifyPermissionsChange(permissions,
				grantResults);
		if (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			if (bs == null) {
				return;
			}
			String channelString = FileUtil.getChannelName(BaseActivity.this);
			String imeiString = SystemUtil.getIMEI(BaseActivity.this);
			if (imeiString == null || imeiString.equals("")) {
				imeiString = Settings.System.getString(
						BaseActivity.this.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			}
			StringBuffer sb = new StringBuffer(bs.getUserAgentString());
			sb.append(";{smb-android:" + imeiString + "}");
			sb.append(";{versionCode:");
			sb.append(Environments.getVersionName());
			sb.append("}");
			TagUtil.TagDebug("channel:" + channelString);
			if (!channelString.equals("")) {
				sb.append(";{extendid:"
						+ channelString.substring(channelString
						.indexOf("_") + 1) + "}");
			} else {
				sb.append(";{extendid:0}");
			}
			TagUtil.TagDebug("UA=" + sb.toString());
			bs.setUserAgentString(sb.toString().replaceAll("/", ";"));
			browser.reload();
		}
	}

	/**
	 * Formats the solar date returned by LunarCalendar as year, month and day with the 年, 月 and 日
	 * markers.
	 */
	private String lunarToSolar(int year, int month, int day,
								boolean leap) {
		// 农历换算成公历
		int[] solar = LunarCalendar.lunarToSolar(year, month,
				day, leap);
		StringBuffer sb3 = new StringBuffer();
		sb3.append(solar[0]).append("年").append(solar[1]).append("月").append(solar[2]).append("日");
		return sb3.toString();
	}

	/**
	 * Central entry for every page load and JavaScript callback. Only real URLs update currentUrl.
	 * When offline, any URL, including a javascript: callback, is replaced by the offline asset
	 * page.
	 */
	protected void loadUrl(String url) {
		// 执行 js 回调不改变当前页面，刷新时仍重新加载页面
		if (!url.startsWith("javascript:")) {
			currentUrl = url;
		}
		if (!NetWorkUtils.isNetworkConnected(this)) {
			browser.loadUrl(OFFLINE_PAGE);
		} else {
			browser.loadUrl(url);
		}
	}

	/****************
	 * 发起添加群流程，调用后由手Q客户端发起加群申请
	 * 
	 * @param key
	 *            由官网生成的key
	 * @return 返回true表示呼起手Q成功，返回false表示呼起失败
	 ******************/
	public boolean joinQQGroup(String key) {
		// The group key is appended to an already URL-encoded QR link inside QQ's open-SDK scheme.
		// If no app can handle it, startActivity throws and false is returned.
		Intent intent = new Intent();
		intent.setData(Uri
				.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
						+ key));
		try {
			startActivity(intent);
			return true;
		} catch (Exception e) {
			// 未安装手Q或安装的版本不支持
			return false;
		}
	}
}
