/*
 * Tests the contact import flow. The page asks the bridge for a number list, MainActivity's
 * handler gets the server reply as message 100, ContactsTool writes each number as a raw contact,
 * and the order is then reported back. A small ContentProvider registered under the contacts
 * authority keeps contacts in a static map keyed by raw contact id. setUp clears that map so tests
 * do not see each other's rows. Replies are put straight into the handler with answer, so only
 * outgoing request URLs are checked, through the log. The last test runs RequstClient against a
 * local HTTP server to pin how HttpResponseHandler reports a success, an HTTP error and a failed
 * connection.
 */
package com.xq.zysmb;

import static com.xq.zysmb.TestSupport.bridge;
import static com.xq.zysmb.TestSupport.idle;
import static com.xq.zysmb.TestSupport.loaded;
import static com.xq.zysmb.TestSupport.logged;
import static com.xq.zysmb.TestSupport.start;
import static com.xq.zysmb.TestSupport.toast;
import static com.xq.zysmb.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.xq.zysmb.util.ContactsTool;
import com.xq.zysmb.util.EncryptUtil;
import com.xq.zysmb.util.HttpResponseHandler;
import com.xq.zysmb.util.RequstClient;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactsImportTest {
    /** The host's contacts provider, as far as ContactsTool uses it: raw contacts with a name and a number. */
    public static class ContactsProvider extends ContentProvider {
        /**
         * Each value is {display name, number}. A new raw contact holds two nulls until its data
         * rows fill them.
         */
        static final Map<Long, String[]> contacts = new TreeMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public synchronized Uri insert(Uri uri, ContentValues values) {
            // A raw_contacts insert only hands out the next id, the map size plus one. The data
            // rows after it carry that id in raw_contact_id and fill in the name or number by
            // mimetype.
            if (uri.getPath().equals("/raw_contacts")) {
                long id = contacts.size() + 1;
                contacts.put(id, new String[2]);
                return ContentUris.withAppendedId(uri, id);
            }
            String[] contact = contacts.get(values.getAsLong("raw_contact_id"));
            String mimetype = values.getAsString("mimetype");
            // Only the name row's data2 and the phone row's data1 are stored; any other mimetype
            // leaves the contact unchanged.
            if (mimetype.equals("vnd.android.cursor.item/name")) {
                contact[0] = values.getAsString("data2");
            } else if (mimetype.equals("vnd.android.cursor.item/phone_v2")) {
                contact[1] = values.getAsString("data1");
            }
            return uri;
        }

        @Override
        public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Returns every contact with its id, a lookup key made from the id, and its name,
            // whatever projection or selection was asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.DISPLAY_NAME});
            for (Map.Entry<Long, String[]> contact : contacts.entrySet()) {
                cursor.addRow(new Object[]{contact.getKey(), "key" + contact.getKey(), contact.getValue()[0]});
            }
            return cursor;
        }

        @Override
        public synchronized int delete(Uri uri, String selection, String[] args) {
            // Deletes by the id in the first selection argument and reports one row or none; the
            // delete test's expected count of 2 rests on this.
            return contacts.remove(Long.parseLong(args[0])) == null ? 0 : 1;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        ContactsProvider.contacts.clear();
        // Registers the provider under the contacts authority, so the app's ContentResolver calls
        // land in the map above.
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
    }

    private static void answer(MainActivity activity, String body) {
        // what 100 with arg1 0 and the body as obj is what HttpResponseHandler posts for a
        // successful reply, as the last test asserts, so this plays a server reply without any
        // network.
        activity.handler.obtainMessage(100, 0, 0, body).sendToTarget();
        idle();
    }

    @Test
    public void importedListBecomesContactsAndIsReported() throws Exception {
        MainActivity activity = start(MainActivity.class);
        bridge(activity).GetMobileList(7, "1700000000");
        // The sign is the md5 of the timestamp, then the user id, then the salt, here "1700000000"
        // + "7".
        assertTrue(logged("GET https://m.webapp.example/api/get/?action=GetMobileList&u=7&timestamp=1700000000&sign="
                + TestSupport.md5("17000000007" + TestSupport.SALT)));
        idle();
        // Before any reply arrives, the progress dialog is already up with the importing text.
        TextView progress = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("导入中...", progress.getText().toString());

        String list = "{\"orderid\":\"o1\",\"list\":[{\"id\":1,\"number\":\"13800000001\"},"
                + "{\"id\":2,\"number\":\"13800000002\"}]}";
        // The list travels Base64-encoded inside an OK reply. The test polls for the completion
        // toast instead of checking after a single idle.
        answer(activity, "{\"rlt\":\"OK\",\"list\":\"" + EncryptUtil.encryptBASE64(list) + "\"}");
        waitFor(() -> "导入完成".equals(toast()));
        TreeSet<String> numbers = new TreeSet<>();
        for (Map.Entry<Long, String[]> contact : ContactsProvider.contacts.entrySet()) {
            // Rows without a number are skipped. Each imported row must be named with the fixed
            // prefix followed by its own raw contact id.
            if (contact.getValue()[1] != null && !contact.getValue()[1].isEmpty()) {
                assertEquals("临时粉丝数据 " + contact.getKey(), contact.getValue()[0]);
                numbers.add(contact.getValue()[1]);
            }
        }
        assertEquals("[13800000001, 13800000002]", numbers.toString());
        // After the import, the list's order id is reported, signed over the message, then the
        // order id, then the salt.
        assertTrue(logged("GET https://m.webapp.example/api/get/?action=ImportNotify&o=o1&msg=success&sign="
                + TestSupport.md5("successo1" + TestSupport.SALT)));
    }

    @Test
    public void refusedListIsHandedToThePage() {
        MainActivity activity = start(MainActivity.class);
        answer(activity, "{\"rlt\":\"NO\"}");
        // Any rlt other than OK is passed to the page's App.ImportError with that rlt value.
        assertEquals("javascript:App.ImportError(\"NO\")", loaded(activity));
    }

    @Test
    public void deleteRemovesOnlyTheImportedContacts() {
        MainActivity activity = start(MainActivity.class);
        // Rows 0 and 1 lack either import-style name. The test expects only the two import-named
        // rows, 2 and 3, to go, with 2 as the returned count.
        ContactsProvider.contacts.put(0L, new String[]{null, "13700000000"});
        ContactsProvider.contacts.put(1L, new String[]{"张三", "13900000000"});
        ContactsProvider.contacts.put(2L, new String[]{"临时粉丝数据 2", "13800000001"});
        ContactsProvider.contacts.put(3L, new String[]{"微商粉丝_3", "13800000002"});
        assertEquals(2, ContactsTool.deleteAllContacts(activity, activity.handler));
        assertEquals("[0, 1]", ContactsProvider.contacts.keySet().toString());
    }

    @Test
    public void contactPermissionsFollowTheGrants() {
        MainActivity activity = start(MainActivity.class);
        // The application starts with no permissions granted, so each check turns true only after
        // its own grant; granting write does not make read pass.
        assertFalse(ContactsTool.isWriteContactsPermission(activity));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        assertTrue(ContactsTool.isWriteContactsPermission(activity));
        assertFalse(ContactsTool.isReadContactsPermission(activity));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        assertTrue(ContactsTool.isReadContactsPermission(activity));
    }

    @Test
    public void responseHandlerPostsTheBodyOrTheFailure() throws Exception {
        List<Message> messages = new ArrayList<>();
        // Message.obtain copies each message, because the looper recycles the original once
        // handleMessage returns.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        };
        // Paths ending in ok get status 200 and all others 500, both with the same body.
        HttpServer server = TestSupport.server("/api/", exchange -> TestSupport.answer(exchange,
                exchange.getRequestURI().getPath().endsWith("ok") ? 200 : 500,
                "{\"rlt\":\"OK\"}".getBytes(StandardCharsets.UTF_8)));
        try {
            RequstClient.get(TestSupport.base(server) + "/api/ok", new HttpResponseHandler(null, handler, 0));
            waitFor(() -> messages.size() == 1);
            RequstClient.get(TestSupport.base(server) + "/api/broken", new HttpResponseHandler(null, handler, 0));
            waitFor(() -> messages.size() == 2);
        } finally {
            server.stop(0);
        }
        // The server is stopped by now, so this request cannot connect.
        RequstClient.get(TestSupport.base(server) + "/api/ok", new HttpResponseHandler(null, handler, 0));
        waitFor(() -> messages.size() == 3);
        // On success the expected message has what 100, arg1 0 and the body as obj. On an error
        // reply arg1 holds the HTTP status, and with no response at all it is -1.
        assertEquals(100, messages.get(0).what);
        assertEquals(0, messages.get(0).arg1);
        assertEquals("{\"rlt\":\"OK\"}", messages.get(0).obj);
        assertEquals(500, messages.get(1).arg1);
        assertEquals(-1, messages.get(2).arg1);
    }
}
