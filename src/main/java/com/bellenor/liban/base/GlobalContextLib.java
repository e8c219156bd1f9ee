package com.bellenor.liban.base;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Build;

import com.bellenor.liban.task.TaskCommon$TaskCache;
import com.bellenor.liban.task.TaskExecutor;
import com.bellenor.liban.task.TaskInterfaces$ITaskContext;
import com.bellenor.liban.task.TaskInterfaces$ITaskExecutor;
import com.bellenor.liban.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The app-wide context: one instance, made by the Application and registered with init(). It is
 * the context every task runs with, and it owns the task executor, the task cache and the list of
 * the app's data files (for problem reports and backup).
 */
public abstract class GlobalContextLib implements TaskInterfaces$ITaskContext {
	private static final String TAG = GlobalContextLib.class.getSimpleName();

	private static volatile GlobalContextLib instance;

	private final Context appContext;
	private final ArrayList<String> dbFilesList = new ArrayList<>();
	private final TaskCommon$TaskCache taskCache = new TaskCommon$TaskCache();
	private TaskInterfaces$ITaskExecutor taskExecutor;

	protected GlobalContextLib(Context context) {
		Context app = context.getApplicationContext();
		this.appContext = app != null ? app : context;
	}

	public static void init(GlobalContextLib context) {
		instance = context;
	}

	/** Throws IllegalStateException before init(). */
	public static GlobalContextLib get() {
		GlobalContextLib res = instance;
		if (res == null)
			throw new IllegalStateException("GlobalContextLib.init() was not called yet");
		return res;
	}

	/** Null before init(). */
	public static GlobalContextLib getIfInitialized() {
		return instance;
	}

	/**
	 * The context tasks and screens should use; subclasses may return one wrapped with the app's
	 * chosen locale.
	 */
	@Override
	public Context getAndroidContext() {
		return appContext;
	}

	/** The application context as the system gave it, without any locale wrapping. */
	public Context getAndroidContextNotWrapped() {
		return appContext;
	}

	/** A release build: the package is not debuggable. */
	@Override
	public boolean getAppIsInProductionMode() {
		return (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
	}

	@Override
	public String getAppCurrentLangAbbrev() {
		return getLocale(getAndroidContext().getResources().getConfiguration()).getLanguage();
	}

	/**
	 * Country of the system's primary locale (not of the app's chosen language); upper case, or ""
	 * when unknown.
	 */
	@Override
	public String getPrimaryCountryAbbrev() {
		return getLocale(appContext.getResources().getConfiguration()).getCountry().toUpperCase(Locale.US);
	}

	@Override
	public TaskCommon$TaskCache getTaskCache() {
		return taskCache;
	}

	public synchronized TaskInterfaces$ITaskExecutor getTaskExecutor() {
		if (taskExecutor == null)
			taskExecutor = new TaskExecutor(this);
		return taskExecutor;
	}

	/** Registers a data file (in the app's files dir) that problem reports include. */
	public synchronized void addDbFileNameToList(String fileName) {
		if (!dbFilesList.contains(fileName))
			dbFilesList.add(fileName);
	}

	public synchronized List<String> getDbFilesList() {
		return Collections.unmodifiableList(new ArrayList<>(dbFilesList));
	}

	/**
	 * Returns the name of the file (in the files dir) that holds a portable copy of the given data
	 * file. The data files are written in a device-independent format already, so it is the file
	 * itself.
	 */
	public String writePortableDbFileIfNeeded(String fileName) {
		return fileName;
	}

	/** Called after a data file was written; asks the system to back the app's data up. */
	public void requestGoogleBackupIfNeeded(String fileName) {
		new BackupManager(appContext).dataChanged();
	}

	public void logExceptionToCrashlytics(Exception e) {
		LogUtils.e(TAG, "logExceptionToCrashlytics", e);
	}

	@SuppressWarnings("deprecation")
	private static Locale getLocale(Configuration config) {
		Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? config.getLocales().get(0) : config.locale;
		return locale != null ? locale : Locale.getDefault();
	}
}
