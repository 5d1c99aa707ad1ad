/*
 * Writes marked placeholder contacts into the system contacts provider and later deletes them by
 * the same display-name markers, reporting progress to a caller's Handler through the what codes
 * below. insertContacts names each contact with a fixed prefix plus its raw contact id, and
 * deleteAllContacts matches that prefix or a second marker, so the two must stay in step.
 * isAddContacts tests write access by applying a real batch, and the two permission checks read
 * the runtime grants for contacts.
 */
package com.xq.zysmb.util;

import android.Manifest;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;

import com.xq.zysmb.NumberInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 增删通讯录中的联系人
 *
 */
public class ContactsTool {
    /**
     * Message.what codes sent to the Handler; the meaning of arg1 and arg2 is set per message by
     * the methods below.
     */
    public static final int INPUT_NUMBER_ING = 77;
    public static final int INPUT_NUMBER_FINISH = 78;
    public static final int DELETE_NUMBER_ING = 79;
    public static final int DELETE_NUMBER_FINISH = 80;
    public static final int ADD_NUMBER_EXCEPTION = 80;


    /**
     * 判断权限集合
     */
    public static boolean isAddContacts(final Context context) {
        //1.1 准备好Uri  相当于 联系人表
        Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
        //内容解析者
        ContentResolver resolver = context.getContentResolver();
        //内容 操作者
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        //1.2 向 raw_contacts 添加一个空行，下面的操作引用它的 id
        operations.add(ContentProviderOperation.newInsert(uri).build());

        //向 data 表添加 姓名
        ContentProviderOperation operation1 = ContentProviderOperation
                .newInsert(Uri.parse("content://com.android.contacts/data"))
                .withValueBackReference("raw_contact_id", 0)
                .withValue("mimetype", "vnd.android.cursor.item/name")
                .withValue("data2", "")
                .build();

        //向 data 表添加 号码
        ContentProviderOperation operation2 = ContentProviderOperation
                .newInsert(Uri.parse("content://com.android.contacts/data"))
                .withValueBackReference("raw_contact_id", 0)
                .withValue("mimetype", "vnd.android.cursor.item/phone_v2")
                .withValue("data2", "2")
                .withValue("data1", "")
                .build();
        //向 data 表添加 邮箱
        ContentProviderOperation operation3 = ContentProviderOperation
                .newInsert(Uri.parse("content://com.android.contacts/data"))
                .withValueBackReference("raw_contact_id", 0)
                .withValue("mimetype", "vnd.android.cursor.item/email_v2")
                .withValue("data2", "2")
                .withValue("data1", "xxxxx@xxx.com")
                .build();

        //把单个操作对象保存到 集合中
        operations.add(operation1);
        // Order matters: the three data inserts use a back reference to index 0, which is the
        // raw_contacts insert added first, so its new id becomes their raw_contact_id.
        operations.add(operation2);
        operations.add(operation3);
        // A successful applyBatch leaves the probe contact, with an empty name and number and a
        // fixed email, in the provider; any exception makes the method return false.
        try {
            //1.3 执行任务
            resolver.applyBatch("com.android.contacts", operations);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Adds one contact per NumberInfo on a pool of five threads, blocks the caller until every
     * task ends, then sends INPUT_NUMBER_FINISH. Each task sends INPUT_NUMBER_ING with arg1 set to
     * the list size, not to a running count, and tasks finish in any order. An empty list submits
     * nothing, so FINISH is sent at once.
     */
    public static void insertContacts(final Context context, final List<NumberInfo> listNumber, final Handler handler) {
        ExecutorService pool = Executors.newFixedThreadPool(5);
        final int length = listNumber.size();
        for (int i = 0; i < listNumber.size(); i++) {
            final NumberInfo numberInfo = listNumber.get(i);
            pool.submit(new Runnable() {
                @Override
                public void run() {
                    /*
                    实现往raw_contacts,data两个表中添加数据

                    */
                    //1.1 准备好Uri  相当于 联系人表
                    Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
                    //内容解析者
                    ContentResolver resolver = context.getContentResolver();
                    //内容 操作者
                    ContentValues contentValues = new ContentValues();
                    //1.2 向 raw_contacts 添加一个空行
                    long id = ContentUris.parseId(resolver.insert(uri, contentValues));


                    // The id parsed from the new raw_contacts row links both data rows below to
                    // that contact.
                    Uri data_uri = Uri.parse("content://com.android.contacts/data");

                    //插入联系人基本信息
                    contentValues.put("raw_contact_id", id);//关联的是raw_contacts中的_id的值
                    contentValues.put("mimetype", "vnd.android.cursor.item/name");
                    // The display name embeds the raw contact id, for example 临时粉丝数据 57, and this
                    // prefix is what deleteAllContacts later searches for.
                    contentValues.put("data2", "临时粉丝数据 " + id);

                    resolver.insert(data_uri, contentValues);

                    //向 data 表添加 号码
                    contentValues.clear();
                    // The values were cleared first so the name row's mimetype and data2 don't
                    // carry into the phone row; data2 of 2 is the mobile phone type.
                    contentValues.put("raw_contact_id", id);//关联的是raw_contacts中的_id的值
                    contentValues.put("mimetype", "vnd.android.cursor.item/phone_v2");
                    contentValues.put("data2", "2");
                    contentValues.put("data1", numberInfo.numberString);
                    resolver.insert(data_uri, contentValues);
                    Message msg = Message.obtain();
                    msg.arg1 = length;
                    msg.what = INPUT_NUMBER_ING;
                    handler.sendMessage(msg);
                }
            });

        }
        //线程池结束
        pool.shutdown();
        // Spins on isTerminated after shutdown, so the method returns only once all queued inserts
        // have run.
        while (true) {
            if (pool.isTerminated()) {
                TagUtil.TagDebug("结束了！");
                break;
            }

        }
        handler.sendEmptyMessage(INPUT_NUMBER_FINISH);
    }

    /**
     * 删除手机联系人
     */
    public static int deleteAllContacts(Context context, Handler handler) {
        // Scans all contacts, gathers the id and lookup URI of each one whose name contains either
        // marker, then deletes them one by one. Each delete sends DELETE_NUMBER_ING with arg1 as
        // the count so far and arg2 as the total, so three matches give 1/3, 2/3, 3/3 and a return
        // of 3.
        int deleteNum = 0;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        List<String> listString = new ArrayList<>();
        List<Uri> listUri = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
                String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                // A contact without a display name is skipped.
                if (name != null && (name.contains("微商粉丝_") || name.contains("临时粉丝数据"))) {
                    listString.add(id);
                    listUri.add(uri);
                    TagUtil.TagDebug("delete fans" + id);
                }
            }
            // Deletion starts only after the cursor scan ends; the lookup URI and the _id
            // selection together pick each row.
            if (listString.size() > 0) {
                for (int i = 0; i < listString.size(); i++) {
                    String arr[] = {listString.get(i)};
                    resolver.delete(listUri.get(i), "_id =? ", arr);
                    ++deleteNum;
                    Message msg = Message.obtain();
                    msg.what = DELETE_NUMBER_ING;
                    msg.arg1 = deleteNum;
                    msg.arg2 = listString.size();
                    handler.sendMessage(msg);
                    TagUtil.TagDebug("delete num" + i);

                }
            }
        } catch (Exception e) {
            // Any exception, including one from a null cursor, sends ADD_NUMBER_EXCEPTION, and the
            // method returns however many contacts were deleted before it.
            TagUtil.TagError("!----!" + e.toString());
            handler.sendEmptyMessage(ADD_NUMBER_EXCEPTION);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return deleteNum;
    }

    /**
     * 判断权限集合
     */
    public static boolean isWriteContactsPermission(Context context) {
        // Context.checkSelfPermission exists only from API 23 on.
        return context.checkSelfPermission(Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 判断权限集合
     */
    public static boolean isReadContactsPermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }
}
