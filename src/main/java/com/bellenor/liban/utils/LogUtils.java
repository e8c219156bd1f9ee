package com.bellenor.liban.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logging to logcat, and optionally to a log file that a problem report can attach. Debug and info
 * lines are written only while logging is enabled; errors always go to logcat. When a log file is
 * set, enabled lines are appended to it as well, and it is cut back to its newer half when it grows
 * past MAX_LOG_FILE_LENGTH.
 */
public abstract class LogUtils {

	private static final long MAX_LOG_FILE_LENGTH = 1024 * 1024;
	private static final Object lock = new Object();
	private static volatile boolean loggingEnabled = true;
	private static File logFile;

	public static void setLoggingEnabled(boolean enabled) {
		loggingEnabled = enabled;
	}

	/** Null stops writing to a file. */
	public static void setupLogFile(File file) {
		synchronized (lock) {
			logFile = file;
		}
	}

	public static void d(String tag, String msg) {
		if (loggingEnabled) {
			Log.d(tag, msg);
			writeToFile("D", tag, msg, null);
		}
	}

	public static void i(String tag, String msg) {
		if (loggingEnabled) {
			Log.i(tag, msg);
			writeToFile("I", tag, msg, null);
		}
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
		if (loggingEnabled)
			writeToFile("W", tag, msg, null);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
		if (loggingEnabled)
			writeToFile("E", tag, msg, null);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
		if (loggingEnabled)
			writeToFile("E", tag, msg, tr);
	}

	/**
	 * Copies the log file, if there is one, into the stream; the stream stays open.
	 */
	public static void copyLogsToStream(OutputStream out) throws IOException {
		synchronized (lock) {
			if (logFile == null || !logFile.exists())
				return;
			try (InputStream in = new FileInputStream(logFile)) {
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) != -1)
					out.write(buf, 0, len);
			}
			out.flush();
		}
	}

	private static void writeToFile(String level, String tag, String msg, Throwable tr) {
		synchronized (lock) {
			if (logFile == null)
				return;
			try {
				if (logFile.length() > MAX_LOG_FILE_LENGTH)
					trimLogFile();
				try (PrintWriter w = new PrintWriter(new FileWriter(logFile, true))) {
					w.print(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
					w.print(' ');
					w.print(level);
					w.print('/');
					w.print(tag);
					w.print(": ");
					w.println(msg);
					if (tr != null)
						tr.printStackTrace(w);
				}
			} catch (IOException e) {
				Log.e(LogUtils.class.getSimpleName(), "Can't write to log file", e);
			}
		}
	}

	private static void trimLogFile() throws IOException {
		byte[] all = new byte[(int)logFile.length()];
		try (FileInputStream in = new FileInputStream(logFile)) {
			int off = 0;
			int len;
			while (off < all.length && (len = in.read(all, off, all.length - off)) > 0)
				off += len;
		}
		int start = all.length / 2;
		while (start < all.length && all[start] != '\n')
			start++;
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(logFile, false)) {
			if (start < all.length)
				out.write(all, start + 1, all.length - start - 1);
		}
	}
}
