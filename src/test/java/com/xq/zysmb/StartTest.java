/*
 * Drives MainActivity under Robolectric through its start, the back-key exit, JavaScript bridge
 * calls, a permission result, link routing, load errors and pull-to-refresh. Each outcome is
 * checked through the shadow WebView's last loaded URL, the title view, view visibility, toasts
 * and started intents. Each test builds a fresh activity with TestSupport.start and calls into it
 * through the bridge object registered on the WebView. It then runs the main looper with idle, so
 * the UI work the calls post has landed before the asserts. HOME is the address the activity loads
 * at start and again after a refresh.
 */
package com.xq.zysmb;

import static com.xq.zysmb.TestSupport.bridge;
import static com.xq.zysmb.TestSupport.idle;
import static com.xq.zysmb.TestSupport.loaded;
import static com.xq.zysmb.TestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebViewClient;

import com.xq.zysmb.util.EncryptUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static final String HOME = "https://m.webapp.example/home/index.html";

    @Test
    public void startLoadsHomeHidesWelcomeAndExitsOnSecondBack() {
        MainActivity activity = start(MainActivity.class);
        assertEquals(HOME, loaded(activity));
        assertEquals("首页", activity.titleView.getTitle());
        assertEquals(View.VISIBLE, activity.adviewLayout.getVisibility());
        // The welcome overlay is still shown right after start; moving the main looper's clock on
        // by three seconds runs its delayed hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, activity.adviewLayout.getVisibility());

        // The first back press only shows the press-again-to-exit toast and keeps the activity
        // open; the second press, sent straight after, finishes it.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineStartLoadsTheOfflinePage() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network the activity finds no connection before it starts, so it
        // loads the bundled asset page instead of HOME.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = start(MainActivity.class);
        assertEquals("file:///android_asset/error_network..html", loaded(activity));
    }

    @Test
    public void setTitleDecodesBase64AndFallsBackToAppName() {
        MainActivity activity = start(MainActivity.class);
        // The bridge takes the title Base64-encoded, so the test encodes it with the app's own
        // EncryptUtil; idle lets the posted title change run.
        bridge(activity).setTitle(EncryptUtil.encryptBASE64("算命首页"));
        idle();
        assertEquals("算命首页", activity.titleView.getTitle());
        // An empty title puts back 首页, the same title shown at start.
        bridge(activity).setTitle("");
        idle();
        assertEquals("首页", activity.titleView.getTitle());
    }

    @Test
    public void openNewWindowPrefixesARelativeUrl() {
        MainActivity activity = start(MainActivity.class);
        // A path starting with a slash is joined to the mobile site's host, as the new page's
        // loaded URL shows below; the new activity is not built by the call, so the test builds it
        // from the captured intent.
        bridge(activity).OpenNewWindow("/news/1.html", "新闻");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewPageActivity.class.getName(), intent.getComponent().getClassName());
        NewPageActivity page = Robolectric.buildActivity(NewPageActivity.class, intent).setup().get();
        assertEquals("https://m.mobile-site.example/news/1.html", loaded(page));
        assertEquals("新闻", page.titleView.getTitle());
        // The new page keeps its welcome layout hidden from the start.
        assertEquals(View.GONE, page.findViewById(R.id.welcome_layout).getVisibility());
    }

    @Test
    public void historyLinkShowsTheUserButtonThatOpensIt() {
        MainActivity activity = start(MainActivity.class);
        View userButton = activity.findViewById(R.id.user_btn);
        // A non-empty link shows the user button, and a click on it starts an activity that
        // carries the link and title as the url and title extras.
        bridge(activity).SetHistoryLink("https://m.webapp.example/history.html", "浏览记录");
        idle();
        assertEquals(View.VISIBLE, userButton.getVisibility());
        userButton.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://m.webapp.example/history.html", intent.getStringExtra("url"));
        assertEquals("浏览记录", intent.getStringExtra("title"));
        // Empty values hide the button again.
        bridge(activity).SetHistoryLink("", "");
        idle();
        assertEquals(View.GONE, userButton.getVisibility());
    }

    @Test
    public void closeWindowToastsAndFinishes() {
        MainActivity activity = start(MainActivity.class);
        // CloseWindow shows its text as a toast and finishes the activity once the looper runs.
        bridge(activity).CloseWindow("已关闭");
        idle();
        assertEquals("已关闭", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionGrantFillsTheUserAgent() {
        MainActivity activity = start(MainActivity.class);
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
        // Both permissions are granted in the shadow application and a device id is set before the
        // result callback, so the activity can read the id when it builds the user agent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("860000000000001");
        activity.onRequestPermissionsResult(1, permissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        String userAgent = activity.browser.getSettings().getUserAgentString();
        // The user agent gains a suffix with the device id, version 1.0 and extendid 0, and the
        // WebView is reloaded after the change.
        assertTrue(userAgent, userAgent.contains(";{smb-android:860000000000001};{versionCode:1.0};{extendid:0}"));
        assertTrue(shadowOf(activity.browser).getReloadInvocations() > 0);

        // A second activity, started while both permissions are already held, gets the device id
        // into its user agent without any result callback.
        MainActivity grantedAtStart = start(MainActivity.class);
        userAgent = grantedAtStart.browser.getSettings().getUserAgentString();
        assertTrue(userAgent, userAgent.contains(";{smb-android:860000000000001}"));
    }

    @Test
    public void linksToOtherSitesOpenOutsideThePageWithTheBridge() {
        MainActivity activity = start(MainActivity.class);
        WebViewClient client = shadowOf(activity.browser).getWebViewClient();
        // A URL on the home page's host stays in the WebView (false). One on another host is
        // handed to the system as an ACTION_VIEW intent, and the WebView skips it (true).
        assertFalse(client.shouldOverrideUrlLoading(activity.browser, "https://m.webapp.example/news/1.html"));
        assertTrue(client.shouldOverrideUrlLoading(activity.browser, "https://other.example/page.html"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://other.example/page.html", intent.getDataString());
    }

    @Test
    public void loadErrorsShowTheOfflinePageOrThe404PageOnce() {
        MainActivity activity = start(MainActivity.class);
        WebViewClient client = shadowOf(activity.browser).getWebViewClient();
        // Error -2 is WebViewClient.ERROR_HOST_LOOKUP; while a network is present, a failed HOME
        // load is replaced by the site's 404 page over plain http.
        client.onReceivedError(activity.browser, -2, "failed", HOME);
        idle();
        assertEquals("http://m.webapp.example/404.html", loaded(activity));
        // Loading about:blank first makes a repeat load visible: an error for the 404 page itself
        // loads nothing new, so the last URL stays about:blank.
        activity.browser.loadUrl("about:blank");
        client.onReceivedError(activity.browser, -2, "failed", "http://m.webapp.example/404.html");
        idle();
        assertEquals("about:blank", loaded(activity));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Once the network is gone, the same error leads to the bundled offline page instead.
        shadowOf(cm).setActiveNetworkInfo(null);
        client.onReceivedError(activity.browser, -2, "offline", HOME);
        idle();
        assertEquals("file:///android_asset/error_network..html", loaded(activity));
    }

    @Test
    public void pullOnTheRefreshLayoutReloadsThePageAndStopRefreshDisablesIt() {
        MainActivity activity = start(MainActivity.class);
        activity.browser.loadUrl("about:blank");
        // PAY_SUCCESS sent to the activity's handler loads a javascript: URL that calls
        // wxAppPayResult with "0". The pull after it shows that the refresh loads HOME rather than
        // repeating that last URL.
        activity.handler.sendEmptyMessage(BaseActivity.PAY_SUCCESS);
        idle();
        assertEquals("javascript:wxAppPayResult(\"0\")", loaded(activity));
        View swipe = activity.findViewById(R.id.swipe_container);
        pull(swipe);
        assertEquals(HOME, loaded(activity));

        // After forbitrefresh, the same pull leaves about:blank as the last URL, so the layout no
        // longer refreshes.
        bridge(activity).forbitrefresh();
        idle();
        activity.browser.loadUrl("about:blank");
        pull(swipe);
        assertEquals("about:blank", loaded(activity));
    }

    /**
     * Sends one finger gesture straight to the refresh layout: down at y 10, moves to 200 and 400,
     * then up at 400, each 50 ms apart. The 190-pixel first move passes the touch slop, so the
     * layout starts a pull and takes the gesture from the WebView. The 390-pixel total at the up
     * event is past the 64 dp trigger at Robolectric's default density, which fires onRefresh.
     */
    private static void pull(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 100, 400, 0));
    }
}
