/*
 * A started service that downloads one URL per start command on its own thread, writing into a
 * download folder under external storage. Progress, completion and failure share one notification
 * per request, keyed by the start id. Each thread stops only its own start id, so several
 * downloads can run at once. Binding is not supported.
 */
package com.xq.zysmb.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载网页里的文件到外部存储的 download 目录，在通知栏显示进度和结果
 */
public class FileDownloadService extends Service {
	private static final String CHANNEL_ID = "download";
	private NotificationManager notificationManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(
					new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// Without an intent there is no URL to fetch, so this start id is released at once.
		if (intent == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		// Both extras are read before the thread starts. A missing url makes download throw, and
		// the catch turns that into the failure notification.
		final String appName = intent.getStringExtra("Key_App_Name");
		final String url = intent.getStringExtra("Key_Down_Url");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The start id doubles as the notification id, so the final message replaces
					// the progress notification.
					File file = download(url, appName, startId);
					showNotification(startId, appName, "下载完成：" + file.getName(), -1);
				} catch (Exception e) {
					TagUtil.TagError("download failed: " + e);
					showNotification(startId, appName, "下载失败", -1);
				}
				// stopSelf(startId) stops the service only if this is the most recent start, so an
				// earlier download finishing does not end a later one.
				stopSelf(startId);
			}
		}).start();
		// NOT_STICKY means that if the process is killed, the service is not recreated and the
		// download is dropped.
		return START_NOT_STICKY;
	}

	private File download(String url, String appName, int id) throws IOException {
		// The file name is the URL's last path segment, e.g. "app.apk" for a URL ending in
		// /files/app.apk. A URL with no path segment falls back to "download", and an existing
		// file with that name is overwritten.
		String name = Uri.parse(url).getLastPathSegment();
		File dir = new File(Environments.getSDPath(), "download");
		dir.mkdirs();
		File file = new File(dir, name == null ? "download" : name);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		try {
			// Only status 200 counts as success; any other status throws and ends in the failure
			// notification.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("http " + conn.getResponseCode());
			}
			// getContentLength is -1 when the server sends no length, which keeps percent at 0 for
			// the whole download.
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				long done = 0;
				int lastPercent = -1;
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					done += len;
					// Example: 2,500,000 of 10,000,000 bytes gives 25. Multiplying the long by 100
					// before dividing avoids integer overflow on large files.
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					// Posting only when the whole percent changes means at most one notification
					// per percent step, instead of one per 8 KB buffer.
					if (percent != lastPercent) {
						lastPercent = percent;
						showNotification(id, appName, "正在下载 " + percent + "%", percent);
					}
				}
			} finally {
				out.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}
		return file;
	}

	/** progress 为 -1 时不显示进度条 */
	private void showNotification(int id, String title, String text, int progress) {
		// From Android O, a notification must name a channel; onCreate creates it.
		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
		// A negative progress marks the final state: the done icon, no progress bar and not
		// ongoing, so the user can dismiss it.
		builder.setSmallIcon(progress < 0 ? android.R.drawable.stat_sys_download_done
				: android.R.drawable.stat_sys_download)
				.setContentTitle(title)
				.setContentText(text)
				.setOngoing(progress >= 0);
		if (progress >= 0) {
			builder.setProgress(100, progress, false);
		}
		notificationManager.notify(id, builder.build());
	}
}
