/*
 * Helpers the Robolectric tests share: building an activity through its full start, reaching the
 * page bridge and last loaded URL through the WebView shadow, running the main looper, and a small
 * loopback HTTP server for upload tests. waitFor and idle work together: background work posts to
 * the main looper, and only running that looper lets the posted callbacks reach the activity.
 */
package com.xq.zysmb;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** What the tests share: starting a page, its bridge, waiting on the main looper, a local HTTP server. */
final class TestSupport {
    static final String SALT = "YOUR_SIGN_SALT";

    private TestSupport() {
    }

    static <T extends BaseActivity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    static BaseActivity.JSObject bridge(BaseActivity activity) {
        // The bridge is the object registered on the WebView as the JavaScript interface named
        // android; tests call its methods as the page would.
        return (BaseActivity.JSObject) shadowOf(activity.browser).getJavascriptInterface("android");
    }

    static String loaded(BaseActivity activity) {
        // This is the last URL passed to the WebView, javascript: URLs included, so bridge
        // callbacks into the page show up here too.
        return shadowOf(activity.browser).getLastLoadedUrl();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; background threads post to it meanwhile. */
    static void waitFor(BooleanSupplier condition) {
        // Polls for at most 15 seconds of wall time, running the looper before each check and
        // sleeping 20 ms between rounds; past the deadline, fail throws, so the loop always ends.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not reached");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void install(String packageName) {
        // Makes the package manager report the package as installed; no detail but its name is
        // set.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The text of the latest toast, plain or with the app's toast_layout. */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // A toast built on the app's toast_layout keeps its text in the R.id.textview child, so
        // the text is read from that view.
        if (toast.getView() != null && toast.getView().findViewById(R.id.textview) != null) {
            return ((TextView) toast.getView().findViewById(R.id.textview)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    static boolean logged(String part) {
        return ShadowLog.getLogs().stream().anyMatch(item -> item.msg != null && item.msg.contains(part));
    }

    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            // Two lowercase hex digits per byte, so the 16-byte digest always gives 32 characters;
            // for example byte 0x0a becomes "0a".
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    static HttpServer server(String path, HttpHandler handler) throws IOException {
        // Port 0 lets the system pick a free port on the loopback address, and base reads it back;
        // backlog 0 takes the default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, handler);
        server.start();
        return server;
    }

    static String base(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        // The header carries the exact body length. For an empty body, Java's server reads length
        // 0 as a chunked response, which still ends when the stream closes.
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
