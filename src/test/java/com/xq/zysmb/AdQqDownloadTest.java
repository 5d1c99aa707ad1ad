/*
 * Robolectric tests that drive MainActivity through bridge(activity). showadqq puts a BannerView
 * in adLayout for "1" and hides the layout for "0". The QQ calls show a toast until the QQ package
 * is installed, then start activities with mqq URIs. A browser download runs FileDownloadService
 * against a local HTTP server, and the test checks the saved bytes and the notifications for the
 * finished and the failed download.
 */
package com.xq.zysmb;

import static com.xq.zysmb.TestSupport.bridge;
import static com.xq.zysmb.TestSupport.idle;
import static com.xq.zysmb.TestSupport.install;
import static com.xq.zysmb.TestSupport.start;
import static com.xq.zysmb.TestSupport.toast;
import static com.xq.zysmb.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.qq.e.ads.banner.BannerView;
import com.sun.net.httpserver.HttpServer;
import com.xq.zysmb.util.Environments;
import com.xq.zysmb.util.FileDownloadService;

import java.io.File;
import java.nio.file.Files;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class AdQqDownloadTest {

    @Test
    public void bannerShowsInTheAdLayoutAndHides() {
        MainActivity activity = start(MainActivity.class);
        bridge(activity).showadqq("1");
        idle();
        assertEquals(View.VISIBLE, activity.adLayout.getVisibility());
        assertTrue(activity.adLayout.getChildAt(0) instanceof BannerView);
        bridge(activity).showadqq("0");
        idle();
        assertEquals(View.GONE, activity.adLayout.getVisibility());
    }

    @Test
    public void qqCallsOpenQqOrAskForIt() {
        MainActivity activity = start(MainActivity.class);
        bridge(activity).openQQ("10001");
        // Without the QQ package installed, the call only shows this toast.
        assertEquals("请先安装手机QQ", toast());

        install("com.tencent.mobileqq");
        bridge(activity).openQQ("10001");
        bridge(activity).qqservice("10002");
        bridge(activity).qqzonelink("GROUPKEY");
        idle();
        // A TreeSet sorts the URIs, so the expected string does not depend on launch order.
        TreeSet<String> opened = new TreeSet<>();
        // Drains every started activity and skips intents with no data.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (intent.getData() != null) {
                opened.add(intent.getData().toString());
            }
        }
        assertEquals("[mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp"
                + "%26p%3Dandroid%26k%3DGROUPKEY, mqqwpa://im/chat?chat_type=wpa&uin=10001, "
                + "mqqwpa://im/chat?chat_type=wpa&uin=10002]", opened.toString());
    }

    private static Notification download(Intent intent, int id) {
        // Builds the service with the intent, delivers it with the given start id, waits until the
        // service stops itself, then reads the notification posted under that same id.
        ServiceController<FileDownloadService> service = Robolectric.buildService(FileDownloadService.class, intent)
                .create().startCommand(0, id);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        return shadowOf(manager).getNotification(id);
    }

    private static String text(Notification notification) {
        // Joins title and text with one space, e.g. "首页 下载完成：app.apk".
        return notification.extras.getString(Notification.EXTRA_TITLE) + " "
                + notification.extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void pageDownloadLandsOnDiskAndBadUrlFails() throws Exception {
        byte[] bytes = new byte[50000];
        for (int i = 0; i < bytes.length; i++) {
            // A varying byte pattern, so a truncated or reordered copy fails the array comparison.
            bytes[i] = (byte) (i * 31);
        }
        HttpServer server = TestSupport.server("/files/", exchange -> TestSupport.answer(exchange, 200, bytes));
        try {
            MainActivity activity = start(MainActivity.class);
            // Firing the WebView's download listener should start the download service; its intent
            // is reused below.
            shadowOf(activity.browser).getDownloadListener().onDownloadStart(
                    TestSupport.base(server) + "/files/app.apk", "", "", "application/octet-stream", bytes.length);
            Intent intent = shadowOf(activity).getNextStartedService();
            Notification shown = download(intent, 1);
            // The saved name is the URL's last path segment, under download/ on the SD path.
            assertArrayEquals(bytes, Files.readAllBytes(new File(Environments.getSDPath(), "download/app.apk").toPath()));
            assertEquals("首页 下载完成：app.apk", text(shown));

            // Only /files/ is served, so the /missing/ URL makes the second run post the failure
            // notification.
            intent.putExtra("Key_Down_Url", TestSupport.base(server) + "/missing/app.apk");
            shown = download(intent, 2);
            assertEquals("首页 下载失败", text(shown));
        } finally {
            server.stop(0);
        }
    }
}
