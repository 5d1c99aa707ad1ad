/*
 * Tests payment and login through the page bridge. The SDK classes WXAPIFactory and PayTask take
 * their next result from setNextAnswer and setNextResultStatus. A WeChat call starts an entry
 * activity; answer builds that activity from the started intent, and the result must reach the
 * page as a javascript call loaded into the browser. Login also calls an sns service, here a local
 * HTTP server whose base URL is put in LoginUtil.snsBaseUrl. The final page call carries a sign
 * over the profile fields.
 */
package com.xq.zysmb;

import static com.xq.zysmb.TestSupport.bridge;
import static com.xq.zysmb.TestSupport.idle;
import static com.xq.zysmb.TestSupport.install;
import static com.xq.zysmb.TestSupport.loaded;
import static com.xq.zysmb.TestSupport.start;
import static com.xq.zysmb.TestSupport.toast;
import static com.xq.zysmb.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xq.zysmb.util.LoginUtil;
import com.xq.zysmb.wxapi.WXEntryActivity;
import com.xq.zysmb.wxapi.WXPayEntryActivity;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PayLoginTest {
    private static final String PAY_JSON = "{\"partnerId\":\"1900000109\",\"prepayId\":\"wx201410272009395522\","
            + "\"nonceStr\":\"5K8264ILTKCH16CQ\",\"timeStamp\":\"1412000000\",\"sign\":\"C380BEC2BFD727A4\"}";

    /** Plays WeChat's answer: starts the callback activity that the stand-in asked for. */
    private static <T extends Activity> void answer(Class<T> callback) {
        // getNextStartedActivity takes the intent off the application's queue, and the class check
        // fails at once if something else was started.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(callback.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(callback, intent).setup();
        idle();
    }

    @Test
    public void wechatPayResultReachesThePage() {
        // The package is marked installed first. With no answer set the page gets -1, and after
        // setNextAnswer(0, null) it gets 0.
        install("com.tencent.mm");
        MainActivity activity = start(MainActivity.class);
        bridge(activity).wxpay(PAY_JSON);
        idle();
        answer(WXPayEntryActivity.class);
        assertEquals("javascript:wxAppPayResult(\"-1\")", loaded(activity));

        WXAPIFactory.setNextAnswer(0, null);
        bridge(activity).wxpay(PAY_JSON);
        idle();
        answer(WXPayEntryActivity.class);
        assertEquals("javascript:wxAppPayResult(\"0\")", loaded(activity));
    }

    @Test
    public void alipayResultReachesThePage() {
        MainActivity activity = start(MainActivity.class);
        bridge(activity).alipay("out_trade_no=o1&total_fee=0.01");
        // The result is polled for rather than read after one idle. The first payment gets the
        // default status, and the second gets 9000, set just before it.
        waitFor(() -> "javascript:payResult(\"-1\")".equals(loaded(activity)));

        PayTask.setNextResultStatus("9000");
        bridge(activity).alipay("out_trade_no=o2&total_fee=0.01");
        waitFor(() -> "javascript:payResult(\"9000\")".equals(loaded(activity)));
    }

    @Test
    public void wechatLoginNeedsWechatAndAnAcceptedAuthorization() throws Exception {
        MainActivity activity = start(MainActivity.class);
        bridge(activity).wechat_login();
        idle();
        // Without the package installed, login ends at this toast.
        assertEquals("请先安装微信", toast());

        install("com.tencent.mm");
        bridge(activity).wechat_login();
        idle();
        answer(WXEntryActivity.class);
        // With no answer set the entry activity gets no code, and the user sees the
        // failed-authorization toast.
        assertEquals("抱歉，授权失败", toast());

        // The token request is answered only for CODE1, and the profile request only for TOKEN1
        // with OPENID1; anything else gets an error code. A wrong value at any step therefore
        // shows up as a missing page call.
        HttpServer sns = TestSupport.server("/sns/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String body = exchange.getRequestURI().getPath().endsWith("oauth2/access_token")
                    && query.contains("code=CODE1")
                    ? "{\"access_token\":\"TOKEN1\",\"openid\":\"OPENID1\"}"
                    : query.contains("access_token=TOKEN1") && query.contains("openid=OPENID1")
                    ? "{\"openid\":\"OPENID1\",\"nickname\":\"小明\",\"sex\":1,\"province\":\"广东\",\"city\":\"深圳\","
                    + "\"country\":\"CN\",\"headimgurl\":\"http://img.example/1.png\"}"
                    : "{\"errcode\":40029}";
            TestSupport.answer(exchange, 200, body.getBytes(StandardCharsets.UTF_8));
        });
        try {
            LoginUtil.snsBaseUrl = TestSupport.base(sns) + "/sns/";
            WXAPIFactory.setNextAnswer(0, "CODE1");
            bridge(activity).wechat_login();
            idle();
            answer(WXEntryActivity.class);
            // The sign is the md5 of city, country, head image URL, the login type "wx", nickname,
            // openid, province and sex, joined in that order, then the salt.
            String sign = TestSupport.md5("深圳CNhttp://img.example/1.pngwx小明OPENID1广东1" + TestSupport.SALT);
            waitFor(() -> ("javascript:App.Login(\"wx\",\"OPENID1\",\"小明\",\"http://img.example/1.png\",\"CN\","
                    + "\"广东\",\"深圳\",\"1\",\"" + sign + "\")").equals(loaded(activity)));
        } finally {
            // finally stops the server even if the wait times out.
            sns.stop(0);
        }
    }
}
