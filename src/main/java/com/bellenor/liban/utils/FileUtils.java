package com.bellenor.liban.utils;

import android.content.Context;

import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataInputStreamWrp;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutputStreamWrp;
import com.bellenor.liban.base.GlobalContextLib;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stores a group of objects in one file of the app's files dir (the "db" files). The file starts
 * with FILE_MAGIC and the version code of the app that wrote it, which the readers get as
 * getDataAppVersionCode(); then come the objects in ApiDataIO stream form.
 */
public abstract class FileUtils {
	private static final String TAG = FileUtils.class.getSimpleName();
	/** "LBO1": marks the current file format. */
	private static final int FILE_MAGIC = 0x4C424F31;

	private static final ExecutorService asyncWriter = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, TAG + "-writer");
		t.setDaemon(true);
		return t;
	});

	/**
	 * What to store and how: the file name, the lock that guards the objects, and the callbacks
	 * that write the objects, read them back and reset them to defaults.
	 */
	public static abstract class FileObjsStaticInfo {
		private final Object lock;
		private final String fileName;
		private final int minDataAppVersionCode;
		private Context context;
		private boolean asyncWritePending;

		public FileObjsStaticInfo(Object lock, String fileName) {
			this(lock, fileName, 0);
		}

		/**
		 * Files written by an app older than minDataAppVersionCode are not read; the objects get
		 * their defaults instead.
		 */
		public FileObjsStaticInfo(Object lock, String fileName, int minDataAppVersionCode) {
			this.lock = lock != null ? lock : this;
			this.fileName = fileName;
			this.minDataAppVersionCode = minDataAppVersionCode;
		}

		public String getFileName() {
			return fileName;
		}

		public Object getLock() {
			return lock;
		}

		/** Sets every object to its default value (no file, or a file that can't be read). */
		public abstract void setDefaults();

		/** Reads the objects in the order writeObjects wrote them. */
		public abstract void readObjects(ApiDataIO$ApiDataInput input);

		public abstract void writeObjects(ApiDataIO$ApiDataOutput output);

		/**
		 * For a file in the legacy format (no FILE_MAGIC; its first int is an old version number),
		 * maps that number to the app version code its data correspond to.
		 */
		public int resolveAppVersionCodeLegacy(int oldAppVersionCode) {
			return oldAppVersionCode;
		}
	}

	/**
	 * Reads the objects from their file. A missing file, one too old or one that can't be read
	 * gives the defaults.
	 */
	public static void readObjsFromFile(Context context, FileObjsStaticInfo info) {
		synchronized (info.lock) {
			info.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
			File file = context.getFileStreamPath(info.fileName);
			if (!file.exists()) {
				info.setDefaults();
				return;
			}
			try (DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
				int first = dis.readInt();
				int dataAppVersionCode = first == FILE_MAGIC ? dis.readInt() : info.resolveAppVersionCodeLegacy(first);
				if (dataAppVersionCode < info.minDataAppVersionCode) {
					LogUtils.i(TAG, "File " + info.fileName + " is too old (" + dataAppVersionCode + "), using defaults");
					info.setDefaults();
					return;
				}
				info.readObjects(new ApiDataIO$ApiDataInputStreamWrp(dis, dataAppVersionCode));
			} catch (Exception | OutOfMemoryError e) {
				LogUtils.e(TAG, "Can't read file " + info.fileName + ", using defaults", e);
				info.setDefaults();
			}
		}
	}

	/**
	 * Writes the objects now, on the calling thread: to a temporary file first, which then
	 * replaces the old one, so a failed write leaves the old file as it was.
	 */
	public static void writeObjsToFile(Context context, FileObjsStaticInfo info) {
		synchronized (info.lock) {
			if (info.context == null)
				info.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
			File file = context.getFileStreamPath(info.fileName);
			File tmpFile = new File(file.getPath() + ".tmp");
			boolean ok = false;
			try (DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmpFile)))) {
				int versionCode = AppUtils.getAppVersionCodeRaw();
				dos.writeInt(FILE_MAGIC);
				dos.writeInt(versionCode);
				info.writeObjects(new ApiDataIO$ApiDataOutputStreamWrp(dos, versionCode));
				dos.flush();
				ok = true;
			} catch (Exception e) {
				LogUtils.e(TAG, "Can't write file " + info.fileName, e);
			}
			if (ok && !tmpFile.renameTo(file)) {
				LogUtils.e(TAG, "Can't rename " + tmpFile + " to " + file);
				ok = false;
			}
			if (!ok) {
				tmpFile.delete();
				return;
			}
		}
		GlobalContextLib gct = GlobalContextLib.getIfInitialized();
		if (gct != null)
			gct.requestGoogleBackupIfNeeded(info.fileName);
	}

	/**
	 * Writes the objects soon on a background thread. Requests made before that write starts are
	 * merged into it, and it writes the objects as they are then.
	 */
	public static void writeObjsToFileAsync(final FileObjsStaticInfo info) {
		synchronized (info.lock) {
			if (info.asyncWritePending)
				return;
			info.asyncWritePending = true;
		}
		asyncWriter.execute(() -> {
			Context context;
			synchronized (info.lock) {
				info.asyncWritePending = false;
				context = info.context;
			}
			if (context == null)
				context = GlobalContextLib.get().getAndroidContextNotWrapped();
			writeObjsToFile(context, info);
		});
	}
}
