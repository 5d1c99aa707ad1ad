/*
 * Posts one file, plus optional text fields, as a multipart/form-data request on a new background
 * thread, and reports progress and the response through a listener. uploadFile takes a snapshot of
 * the singleton's current listener, then runs toUploadFile off the calling thread. An IOException
 * there is logged and reported as response code -1 with the exception text. toUploadFile writes
 * the field parts, the file header, the file bytes in 8 KB chunks and the closing boundary, then
 * reads the response body. Every listener callback runs on the upload thread, not on the caller's
 * thread.
 */
package com.xq.zysmb.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

/**
 * 在后台线程以 multipart/form-data 上传文件
 */
public class UploadUtil {
	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";
	/**
	 * Created lazily by getInstance; all callers share it and its single listener.
	 */
	private static UploadUtil instance;
	private OnUploadProcessListener onUploadProcessListener;

	public interface OnUploadProcessListener {
		void initUpload(int fileSize);

		void onUploadProcess(int uploadSize);

		void onUploadDone(int responseCode, String resultStr);
	}

	public static synchronized UploadUtil getInstance() {
		if (instance == null) {
			instance = new UploadUtil();
		}
		return instance;
	}

	public void setOnUploadProcessListener(OnUploadProcessListener listener) {
		this.onUploadProcessListener = listener;
	}

	public void uploadFile(final File file, final String fileKey, final String requestURL,
			final Map<String, String> params) {
		// Copied before the thread starts, so a later setOnUploadProcessListener call does not
		// redirect an upload that is already running.
		final OnUploadProcessListener listener = onUploadProcessListener;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					toUploadFile(file, fileKey, requestURL, params, listener);
				} catch (IOException e) {
					TagUtil.TagError("upload failed: " + e);
					if (listener != null) {
						listener.onUploadDone(-1, e.toString());
					}
				}
			}
		}).start();
	}

	private void toUploadFile(File file, String fileKey, String requestURL, Map<String, String> params,
			OnUploadProcessListener listener) throws IOException {
		// A random UUID is the part separator; each part begins with "--" followed by it.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				out.write((PREFIX + boundary + LINE_END
						+ "Content-Disposition: form-data; name=\"" + param.getKey() + "\"" + LINE_END + LINE_END
						+ param.getValue() + LINE_END).getBytes(StandardCharsets.UTF_8));
			}
		}
		out.write((PREFIX + boundary + LINE_END
				+ "Content-Disposition: form-data; name=\"" + fileKey + "\"; filename=\"" + file.getName() + "\""
				+ LINE_END + "Content-Type: application/octet-stream" + LINE_END + LINE_END)
				.getBytes(StandardCharsets.UTF_8));
		if (listener != null) {
			// Called once before any file bytes go out; onUploadProcess then receives the running
			// byte total after each chunk, e.g. 8192, then 16384.
			listener.initUpload((int) file.length());
		}
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int uploaded = 0;
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				uploaded += len;
				if (listener != null) {
					listener.onUploadProcess(uploaded);
				}
			}
		} finally {
			in.close();
		}
		// The leading CRLF ends the file data, and the extra "--" after the boundary marks the
		// last part.
		out.write((LINE_END + PREFIX + boundary + PREFIX + LINE_END).getBytes(StandardCharsets.UTF_8));
		out.flush();
		out.close();
		int responseCode = conn.getResponseCode();
		// Statuses of 400 and above read the error stream; a null stream gives an empty result.
		InputStream body = responseCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
		String result = body == null ? "" : readAll(body);
		conn.disconnect();
		TagUtil.TagDebug("upload response " + responseCode + " : " + result);
		if (listener != null) {
			listener.onUploadDone(responseCode, result);
		}
	}

	/**
	 * Reads the stream to its end, closes it, and decodes all bytes as UTF-8.
	 */
	static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, len);
		}
		in.close();
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}
}
