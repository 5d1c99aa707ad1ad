/*
 * Checks the first-run consent dialog of MainActivity. It must be an AuthorDialog that back does
 * not close, and its message text must carry two clickable agreement links. The test follows each
 * link by reading the next started intent. For the privacy link, that intent is built into a
 * WebActivity so its title, loaded asset URL and back button can be checked. For the service link,
 * only the url extra is compared. Agreeing closes the dialog, and a second start of MainActivity
 * must reuse it: the latest dialog is still the same object.
 */
package com.xq.zysmb;

import static com.xq.zysmb.TestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.xq.zysmb.util.DoubleClickTitleView;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AuthorDialogTest {

    @Test
    public void firstStartAsksForConsentOnceAndLinksTheAgreements() throws IOException {
        MainActivity activity = start(MainActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AuthorDialog);
        // Back must leave the dialog up, so the consent cannot be skipped by dismissing it.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        TextView message = dialog.findViewById(R.id.tv_msg);
        click(message, "《隐私政策》");
        // getNextStartedActivity also removes the intent from the shadow's queue, so the later
        // service-link check reads only its own intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        DoubleClickTitleView title = (DoubleClickTitleView) root(page).getChildAt(0);
        assertEquals("隐私政策", title.getTitle());
        assertEquals("file:///android_asset/privacy_policy.html",
                shadowOf((WebView) root(page).getChildAt(1)).getLastLoadedUrl());
        // The asset files are also read directly, because the WebView shadow only records the URL
        // and never renders the page.
        assertTrue(asset(page, "privacy_policy.html").contains("隐私政策"));
        assertTrue(asset(page, "service.html").contains("用户服务协议"));
        title.findViewById(R.id.back_btn).performClick();
        assertTrue(page.isFinishing());

        click(message, "《用户服务协议》");
        assertEquals("file:///android_asset/service.html",
                shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

        dialog.findViewById(R.id.tv_agree).performClick();
        assertFalse(dialog.isShowing());
        // Had the agreement not been kept, this second start would show a new AuthorDialog and the
        // latest dialog would be a different object.
        start(MainActivity.class);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    /**
     * Fires the clickable span that starts where title first occurs in the text. If title is
     * absent, indexOf gives -1, which no span starts at, so the loop ends in an AssertionError
     * instead of clicking a wrong link.
     */
    private static void click(TextView view, String title) {
        Spanned text = (Spanned) view.getText();
        int start = text.toString().indexOf(title);
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (text.getSpanStart(span) == start) {
                span.onClick(view);
                return;
            }
        }
        throw new AssertionError("no link on " + title);
    }

    private static String asset(WebActivity page, String name) throws IOException {
        try (InputStream in = page.getAssets().open(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** WebActivity's own view: the title bar over the WebView. */
    private static ViewGroup root(WebActivity page) {
        return (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }
}
