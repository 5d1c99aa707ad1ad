/*
 * Tests the full-screen image browser, PhotoShowActivity, opened with a comma-separated imgs extra
 * and a start index. imageUri writes small single-colour PNGs into the cache directory and returns
 * file URIs, so ImageLoader loads them without network. Native graphics mode makes those bitmaps
 * real images. The tests cover the page counter, saving the shown image into
 * PhotoUtil.IMG_FILE_PATH once it is in the disk cache, and closing on a tap. They also cover
 * hiding the progress bar under a German locale, and the failure toast when the file never
 * existed.
 */
package com.xq.zysmb;

import static com.xq.zysmb.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.xq.zysmb.util.PhotoUtil;
import com.xq.zysmb.view.HackyViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoShowTest {

    @Before
    public void setUp() {
        // Reports external storage as mounted before each test, for the save path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static String imageUri(String name, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A file URI lets the image loader read the PNG straight from disk.
        return "file://" + file.getPath();
    }

    private static PhotoShowActivity open(String imgs, int index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoShowActivity.class)
                .putExtra("imgs", imgs).putExtra("index", index);
        return Robolectric.buildActivity(PhotoShowActivity.class, intent).setup().get();
    }

    @Test
    public void browserCountsPagesSavesTheShownImageAndClosesOnTap() throws Exception {
        String second = imageUri("b.png", Color.GREEN);
        PhotoShowActivity activity = open(imageUri("a.png", Color.RED) + "," + second + ","
                + imageUri("c.png", Color.BLUE), 1);
        TextView counter = activity.findViewById(R.id.index_title);
        HackyViewPager pager = activity.findViewById(R.id.show_viewpage);
        assertEquals(1, pager.getCurrentItem());
        // The counter is one-based: index 1 of three images shows 2/3.
        assertEquals("2/3", counter.getText().toString());

        // Saving needs the shown image in ImageLoader's disk cache, so the test polls for that
        // cached file first; the last test shows what happens without it.
        waitFor(() -> new File(ImageLoader.getInstance().getDiskCache().get(second).getPath()).isFile());
        File[] before = new File(PhotoUtil.IMG_FILE_PATH).listFiles();
        activity.findViewById(R.id.tv_save).performClick();
        assertEquals("已保存到图库", ShadowToast.getTextOfLatestToast());
        File[] after = new File(PhotoUtil.IMG_FILE_PATH).listFiles();
        // A successful save adds exactly one file. listFiles gives null while the folder does not
        // exist yet, and that counts as zero.
        assertEquals((before == null ? 0 : before.length) + 1, after.length);

        pager.setCurrentItem(2);
        assertEquals("3/3", counter.getText().toString());

        // A down and an up at the same spot form a tap on the photo view. The one-second idle lets
        // delayed tap handling run before finishing is checked.
        View photo = pager.getChildAt(0).findViewById(R.id.photo_img);
        long now = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadingProgressWorksUnderACommaDecimalLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // Germany writes decimals with a comma, and the progress bar must still end up GONE. The
        // old default is restored in finally so later tests are not affected.
        Locale.setDefault(Locale.GERMANY);
        try {
            String uri = imageUri("d.png", Color.YELLOW);
            PhotoShowActivity activity = open(uri, 0);
            waitFor(() -> new File(ImageLoader.getInstance().getDiskCache().get(uri).getPath()).isFile());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(View.GONE, activity.findViewById(R.id.photo_progress).getVisibility());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void savingBeforeTheImageIsCachedFails() {
        File missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.png");
        // This file is never written, so the image never reaches the cache and saving shows the
        // failure toast.
        PhotoShowActivity activity = open("file://" + missing.getPath(), 0);
        activity.findViewById(R.id.tv_save).performClick();
        assertEquals("获取图片失败.", ShadowToast.getTextOfLatestToast());
    }
}
