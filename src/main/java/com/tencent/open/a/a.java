package com.tencent.open.a;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * 日志输出类,后台线程将日志缓存刷到磁盘.
 */
public class a extends i implements Handler.Callback {
	/** 表示写日志 */
	private static final int MSG_WRITE_LOG = 1024;
	private Handler handler;
	private HandlerThread thread;

	/** 日志目录,文件名 */
	private File logFile;

	/** 文件输出流 */
	private FileWriter writer;

	/** 双缓冲,生产者不阻塞 */
	private volatile g bufferA;
	private volatile g bufferB;
	private volatile g activeBuffer;
	private volatile g standbyBuffer;

	/** 读缓冲区 ,由于是单线程写，可以设置一个公用的*/
	private char[] charBuffer;

	/** 日志配置信息保存器 */
	private b config;

	/** 正在刷盘时不重复进入 */
	private volatile boolean flushing = false;

	public a(b config) {
		this(c.c, true, h.a, config);
	}

	public a(int level, boolean reportFileLineEnable, h formatter, b config) {
		super(level, reportFileLineEnable, formatter);
		setConfig(config);
		// init buffer
		bufferA = new g();

		bufferB = new g();
		activeBuffer = bufferA;
		standbyBuffer = bufferB;
		charBuffer = new char[config.f()];

		config.b();

		// open output stream
		getWriter();
		// init thread
		thread = new HandlerThread(config.c(), config.h());
		// HandlerThread creation cannot yield null; handler stays null if the looper is
		// unavailable, and scheduleFlush would then throw.
		if (thread != null) {
			thread.start();
		}
		if (thread.isAlive()) {
			if (thread.getLooper() != null) {
				handler = new Handler(thread.getLooper(), this);
			}
		}
	}

	public void scheduleFlush() {
		// Keeps at most one pending write message, so a burst of log lines past the threshold
		// queues a single flush.
		if (handler.hasMessages(MSG_WRITE_LOG)) {
			// Remove the previous pending msg and
			// post a new msg.
			handler.removeMessages(MSG_WRITE_LOG);
		}
		handler.sendEmptyMessage(MSG_WRITE_LOG);
	}

	public void shutdown() {
		// 在写日志线程上先刷出缓存再关闭文件，之后线程退出
		handler.post(new Runnable() {
			@Override
			public void run() {
				flushBuffers();
				closeWriter();
			}
		});
		thread.quitSafely();
	}

	@Override
	protected void a(int level, Thread thread, long timeInMs, String tag, String msg, Throwable thr) {

		appendLine(e().a(level, thread, timeInMs, tag, msg, thr));
	}

	protected void appendLine(String line) {
		// Producers only append to activeBuffer; the handler thread drains standbyBuffer after a
		// swap, so logging never waits on disk I/O. The append holds the same lock as the swap, so
		// a line never lands in a buffer that is already being drained.
		synchronized (this) {
			activeBuffer.a(line);
		}
		// Once the buffered size reaches config.f(), the same value that sizes charBuffer, a flush
		// is requested on the handler thread.
		if (activeBuffer.a() >= getConfig().f()) {
			scheduleFlush();
		}
	}

	// //////////// Handle Thread
	@Override
	public boolean handleMessage(Message msg) {

		switch (msg.what) {
		case MSG_WRITE_LOG:
			flushBuffers();
			return true;
		default:
			break;
		}
		return true;

	}

	private void flushBuffers() {
		// flushBuffers touches standbyBuffer, charBuffer and writer without locks, so it is only
		// valid on the HandlerThread.
		if (Thread.currentThread() != thread) {
			// Only handler thread can flush buffers
			return;
		}
		if (flushing) {
			// Previous flush not finished, do nothing
			return;
		}
		flushing = true;

		// After the swap, new lines go to the other buffer while this one is written out.
		swapBuffers();
		try {
			standbyBuffer.a(getWriter(), charBuffer);
		} catch (IOException e) {

		} finally {

			// The drained buffer is always reset, even when the write throws, so it is empty
			// before the next swap makes it active again.
			standbyBuffer.b();
		}

		flushing = false;
	}

	private Writer getWriter() {

		File nextLogFile = getConfig().a();
		// The writer is reopened only when config.a() names a different file; a null result keeps
		// the current writer.
		if (nextLogFile != null && !nextLogFile.equals(logFile)) {
			logFile = nextLogFile;
			closeWriter();

			try {

				// Opened in append mode, so restarting keeps earlier log contents.
				writer = new FileWriter(logFile, true);

			} catch (IOException e) {
				// On open failure the closed writer is dropped and the file forgotten, so the next
				// call tries to open it again.
				logFile = null;
				writer = null;
				return null;
			}
		}

		return writer;

	}

	private void closeWriter() {
		try {
			if (writer != null) {
				writer.flush();
				writer.close();
			}

		} catch (IOException e) {
			// ignore
			e.printStackTrace();
		}

	}

	private void swapBuffers() {
		synchronized (this) {
			if (activeBuffer == bufferA) {
				activeBuffer = bufferB;
				standbyBuffer = bufferA;
			} else {
				activeBuffer = bufferA;
				standbyBuffer = bufferB;
			}
		}
	}

	public b getConfig() {
		return config;
	}

	public void setConfig(b config) {
		this.config = config;
	}
}
