/*
 * Checks MainActivity's image upload path and the PhotoUtil helpers under Robolectric with native
 * graphics, so bitmaps hold real pixels. A test content provider registered under the media
 * authority plays the gallery. pickFromGallery makes the page ask for an upload, picks the gallery
 * item in the chooser dialog and answers the pick with a media URI, which the provider resolves to
 * a PNG made by image. Uploads go to a loopback server from TestSupport, and the answer is checked
 * as the javascript: URL the activity loads to reach the page's callback.
 */
package com.xq.zysmb;

import static com.xq.zysmb.TestSupport.bridge;
import static com.xq.zysmb.TestSupport.idle;
import static com.xq.zysmb.TestSupport.loaded;
import static com.xq.zysmb.TestSupport.start;
import static com.xq.zysmb.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.sun.net.httpserver.HttpServer;
import com.xq.zysmb.util.Environments;
import com.xq.zysmb.util.PhotoUtil;
import com.xq.zysmb.util.UploadUtil;
import com.xq.zysmb.util.ProgressDialogBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadTest {
    /** The host's media provider: answers a picked image's file path. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Every query gets one row whose DATA column holds this path, whatever the URI;
         * pickFromGallery sets it before the activity starts.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        // Mounted storage and the media provider are set before each test: the scaled images are
        // read back from external storage, and the picked URI resolves through the provider.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    private static File image(int width, int height) throws IOException {
        // A solid red PNG of the requested size, saved in the app cache, so the size checks and
        // pixel checks have known values.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = File.createTempFile("pick", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The page asks for an upload and the user picks the image from the gallery. */
    private static MainActivity pickFromGallery(File picked) {
        MediaProvider.path = picked.getPath();
        MainActivity activity = start(MainActivity.class);
        // The page asks for an upload for target avatar, with callback App.onUpload and a minimum
        // of 300 by 200 pixels, the size the too-small test's toast names.
        bridge(activity).Upload("avatar", "App.onUpload", 300, 200);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(activity.UPLOADPHOTO_LOCATION);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        return activity;
    }

    @Test
    public void pickedImageIsUploadedAndTheAnswerReachesTheCallback() throws Exception {
        File picked = image(400, 300);
        MainActivity activity = pickFromGallery(picked);
        idle();
        // A 400 by 300 image passes the 300 by 200 minimum, so a progress dialog shows and a
        // scaled JPEG appears in the images folder.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialogBar);
        File scaled = newestJpeg();
        assertNotNull(scaled);

        AtomicReference<byte[]> received = new AtomicReference<>();
        HttpServer server = TestSupport.server("/api/image/", exchange -> {
            received.set(exchange.getRequestBody().readAllBytes());
            TestSupport.answer(exchange, 200, "{\"url\":\"/img/1.jpg\"}".getBytes(StandardCharsets.UTF_8));
        });
        try {
            // The test sends the scaled file itself to the loopback server with null as the last
            // argument; the server's JSON answer must then reach the page.
            UploadUtil.getInstance().uploadFile(scaled, "attachment",
                    TestSupport.base(server) + "/api/image/?target=avatar", null);
            // The expected URL splits App.onUpload at each dot and walks from window down to
            // onUpload, keeping the owner object. It then calls onUpload on App with the response
            // body as one string argument. waitFor keeps running the looper until this is the last
            // URL loaded.
            waitFor(() -> "javascript:(function(n,a){var o=window,f=window,p=n.split(\".\");for(var i=0;i<p.length;i++){o=f;f=f[p[i]];}f.call(o,a);})(\"App.onUpload\",\"{\\\"url\\\":\\\"/img/1.jpg\\\"}\")"
                    .equals(loaded(activity)));
        } finally {
            server.stop(0);
        }
        // ISO-8859-1 maps each byte to one char, so the binary JPEG bytes can be found inside the
        // multipart body as text.
        String body = new String(received.get(), StandardCharsets.ISO_8859_1);
        assertTrue(body.contains("Content-Disposition: form-data; name=\"attachment\"; filename=\"" + scaled.getName()));
        assertTrue(body.contains(new String(Files.readAllBytes(scaled.toPath()), StandardCharsets.ISO_8859_1)));
    }

    @Test
    public void tooSmallImageIsRefusedWithoutUpload() throws Exception {
        File before = newestJpeg();
        // 120 by 90 is below the 300 by 200 minimum. The user sees the size toast, no progress
        // dialog opens and no file is written, so the newest file is still the one from before, or
        // null if there was none.
        pickFromGallery(image(120, 90));
        idle();
        assertEquals("请上传300*200以上大小的图片", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialogBar);
        assertEquals(before, newestJpeg());
    }

    private static File newestJpeg() {
        // listFiles gives null when the folder is missing, and that is read here as empty. With
        // >=, a file later in the listing wins a tie on modification time; the result is null when
        // the folder holds nothing.
        File[] files = new File(Environments.getSDPath() + "/Images/").listFiles();
        File newest = null;
        for (File file : files == null ? new File[0] : files) {
            if (newest == null || file.lastModified() >= newest.lastModified()) {
                newest = file;
            }
        }
        return newest;
    }

    @Test
    public void roundedCornerBitmapKeepsThePictureInsideTheCorners() {
        Bitmap source = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        // The center keeps the red source pixel while corner pixel (0,0) is fully transparent, so
        // the corners were cut away.
        Bitmap rounded = PhotoUtil.GetRoundedCornerBitmap(source);
        assertEquals(Color.RED, rounded.getPixel(50, 50));
        assertEquals(0, Color.alpha(rounded.getPixel(0, 0)));
    }

    @Test
    public void saveToLocalReturnsTheSavedFile() throws Exception {
        Bitmap source = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        String dir = RuntimeEnvironment.getApplication().getCacheDir() + "/saved/";
        String path = PhotoUtil.saveToLocal(source, dir);
        assertTrue(path, path.startsWith(dir) && path.endsWith(".jpg"));
        assertTrue(new File(path).isFile());

        // Emptying and deleting the image folder first makes createFileFromBitmap build the folder
        // again; delete on the folder only succeeds once it is empty.
        File images = new File(PhotoUtil.IMG_FILE_PATH);
        File[] old = images.listFiles();
        for (File file : old == null ? new File[0] : old) {
            file.delete();
        }
        images.delete();
        File named = PhotoUtil.createFileFromBitmap(source, "named");
        assertTrue(named != null && named.isFile());
    }

    @Test
    public void bitmapFromAStreamIsDecodedWhole() throws Exception {
        try (FileInputStream in = new FileInputStream(image(400, 300))) {
            // A 400 by 300 image requested at 200 by 200 comes back 133 pixels wide (400 / 3 in
            // integer math) and still red.
            Bitmap bitmap = PhotoUtil.getBitmapByInputStream(in, 200, 200);
            assertNotNull(bitmap);
            assertEquals(400 / 3, bitmap.getWidth());
            assertEquals(Color.RED, bitmap.getPixel(10, 10));
        }
    }
}
