/*
 * Tests sharing from the page. Each bridge share form opens a PopupWindow chooser whose buttons
 * send, copy or toast. chooser takes the latest popup from the application shadow, and choose
 * clicks a button in it and idles. sent drains started intents until it meets an ACTION_SEND one.
 * A share sent to an installed app is also reported with a signed ShareNotify request, checked
 * through the request log.
 */
package com.xq.zysmb;

import static com.xq.zysmb.TestSupport.bridge;
import static com.xq.zysmb.TestSupport.idle;
import static com.xq.zysmb.TestSupport.install;
import static com.xq.zysmb.TestSupport.logged;
import static com.xq.zysmb.TestSupport.start;
import static com.xq.zysmb.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.xq.zysmb.util.EncryptUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private static final String URL = "https://m.webapp.example/p/1.html";

    private static PopupWindow chooser() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void choose(int buttonId) {
        chooser().getContentView().findViewById(buttonId).performClick();
        idle();
    }

    private static String clipboard(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The first send intent that the page started, or null. */
    private static Intent sent(MainActivity activity) {
        // Each getNextStartedActivity call removes the intent it returns, so intents started
        // before the send are skipped. After a null result the queue is empty.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_SEND.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void sharingToQqSendsTheLinkToQqAndReportsIt() throws Exception {
        install("com.tencent.mobileqq");
        MainActivity activity = start(MainActivity.class);
        String json = "{\"text\":\"今日运势\",\"pic\":\"https://m.webapp.example/p/1.png\",\"title\":\"运势\",\"url\":\""
                + URL + "\"}";
        // One-argument Share takes Base64 JSON with text, pic, title and url; the five-argument
        // form used later passes the fields directly.
        bridge(activity).Share(EncryptUtil.encryptBASE64(json));
        idle();
        assertTrue(chooser().isShowing());
        choose(R.id.share_qq);

        // The send intent targets the installed package, with the title as subject and the text
        // and URL joined by a space as the body.
        Intent sent = sent(activity);
        assertEquals("com.tencent.mobileqq", sent.getPackage());
        assertEquals("运势", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("今日运势 " + URL, sent.getStringExtra(Intent.EXTRA_TEXT));
        String encoded = EncryptUtil.encryptBASE64(URL);
        // The URL is reported Base64-encoded, and the sign is the md5 of the encoded URL, the
        // target and the salt; uid is empty here.
        assertTrue(logged("GET https://m.webapp.example/api/get/?action=ShareNotify&url=" + encoded
                + "&to=qq&sign=" + TestSupport.md5(encoded + "qq" + TestSupport.SALT) + "&uid="));
    }

    @Test
    public void sharingToAMissingAppOnlyToasts() {
        MainActivity activity = start(MainActivity.class);
        bridge(activity).Share("", "", URL, "运势", "今日运势");
        idle();
        choose(R.id.share_weibo);
        assertEquals("请先安装微博", toast());
        // With the app missing, nothing is sent and no ShareNotify is logged.
        assertNull(sent(activity));
        assertTrue(!logged("action=ShareNotify"));
    }

    @Test
    public void everyShareFormOpensTheChooserAndCopyPutsTextOnTheClipboard() {
        MainActivity activity = start(MainActivity.class);
        // shareJson takes one entry per target, with keys "defalut" and copy. Copying uses the
        // copy entry's url, not the default one.
        String json = "{\"defalut\":{\"title\":\"运势\",\"text\":\"今日\",\"url\":\"" + URL + "\",\"pic\":\"\"},"
                + "\"copy\":{\"text\":\"复制\",\"url\":\"https://m.webapp.example/c.html\"}}";
        bridge(activity).shareJson(EncryptUtil.encryptBASE64(json));
        idle();
        PopupWindow jsonChooser = chooser();
        choose(R.id.share_copy);
        assertEquals("https://m.webapp.example/c.html", clipboard(activity));
        assertEquals("复制成功", toast());

        bridge(activity).SetShareApp("运势", URL, "", "今日");
        idle();
        // SetShareApp opens a new chooser rather than the earlier one, and copy there puts the
        // plain URL on the clipboard.
        assertNotSame(jsonChooser, chooser());
        assertTrue(chooser().isShowing());
        choose(R.id.share_copy);
        assertEquals(URL, clipboard(activity));

        bridge(activity).copyText("算命先生");
        idle();
        assertEquals("算命先生", clipboard(activity));
        assertEquals("复制成功", toast());
    }

    @Test
    public void setShareAppOutsideTheHomePageShowsTheShareButton() {
        // NewPageActivity starts with its share button hidden. SetShareApp makes it visible, and
        // clicking it opens the chooser.
        NewPageActivity page = start(NewPageActivity.class);
        View shareButton = page.findViewById(R.id.share_btn);
        assertEquals(View.GONE, shareButton.getVisibility());
        bridge(page).SetShareApp("运势", URL, "", "今日");
        idle();
        assertEquals(View.VISIBLE, shareButton.getVisibility());
        shareButton.performClick();
        assertTrue(chooser().isShowing());
    }
}
