package com.bellenor.cd.app.common;

import android.app.Activity;
import android.os.Bundle;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.firebase.FirebaseApp;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.ActivityReflector;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Robolectric takes this class (Test + the manifest's Application) in tests: it runs no content providers, so
 * what the providers of WorkManager (androidx.startup) and Firebase do on a device before Application.onCreate
 * is done here first. After each test it ends what the test leaves running (afterTest).
 */
public class TestCustomApplication extends CustomApplication implements TestLifecycleApplication {
	private static final int CREATED = 0, STARTED = 1, RESUMED = 2;
	/** The test's screens not destroyed yet, in the order they were created, with their state. */
	private final Map<Activity, Integer> screens = new LinkedHashMap<>();

	@Override
	public void onCreate() {
		WorkManagerTestInitHelper.initializeTestWorkManager(this,
				new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
		FirebaseApp.initializeApp(this);
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override public void onActivityCreated(Activity a, Bundle b) { screens.put(a, CREATED); }
			@Override public void onActivityStarted(Activity a) { screens.put(a, STARTED); }
			@Override public void onActivityResumed(Activity a) { screens.put(a, RESUMED); }
			@Override public void onActivityPaused(Activity a) { screens.put(a, STARTED); }
			@Override public void onActivityStopped(Activity a) { screens.put(a, CREATED); }
			@Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
			@Override public void onActivityDestroyed(Activity a) { screens.remove(a); }
		});
		// Robolectric keeps static fields between the tests of a class; a device starts a new process
		resetStatic(cz.miletec.dukapka.mobile.utils.ServerTime.class, "sInstance");
		resetStatic(com.bellenor.cd.app.work.TicketsSyncWorker.class, "isRefreshingTickets"); // a sync stopped by afterTest
		placeNativeLibraryForReLinker();
		super.onCreate();
	}

	@Override
	public void beforeTest(Method method) {
	}

	@Override
	public void prepareTest(Object test) {
	}

	/**
	 * Robolectric destroys nothing after a test, and the next test runs on the same main looper with the frame clock
	 * no longer paused: a late callback there (a task or a worker of this test ending) reached a screen of this test
	 * that was still started, e.g. the tickets tab, whose card banner then looped without end and the next test's
	 * idle never came back. So the test's work is stopped (its workers cancel their tasks) and its screens are closed,
	 * the last one first, as the host closes them: their animations end, their receivers and tasks go.
	 */
	@Override
	public void afterTest(Method method) {
		WorkManager.getInstance(this).cancelAllWork();
		List<Activity> open = new ArrayList<>(screens.keySet());
		Collections.reverse(open);
		for (Activity a : open) shadowOf(getMainLooper()).runPaused(() -> close(a));
	}

	/** What Robolectric's ActivityController does to pause, stop and destroy a screen, from the state it is in. */
	private void close(Activity a) {
		ActivityReflector r = reflector(ActivityReflector.class, a);
		int state = screens.get(a);
		if (state == RESUMED) r.performPause();
		if (state >= STARTED) r.performStop(false, "stop");
		if (r.getWindowAdded()) a.getWindowManager().removeViewImmediate(a.getWindow().getDecorView());
		r.performDestroy();
	}

	/**
	 * Each Robolectric sandbox has its own class loader, and the JVM lets one native library file be loaded by one
	 * class loader only, so in a second sandbox System.loadLibrary("cg-transit") fails. ReLinker then loads the copy
	 * in the app's "lib" dir, which on a device it extracts from the APK; the copy is put there as the installer would.
	 */
	private void placeNativeLibraryForReLinker() {
		String name = System.mapLibraryName("cg-transit");
		for (String dir : System.getProperty("java.library.path", "").split(File.pathSeparator)) {
			File lib = new File(dir, name);
			if (lib.isFile()) {
				try {
					Files.copy(lib.toPath(), new File(getDir("lib", MODE_PRIVATE), name).toPath(), StandardCopyOption.REPLACE_EXISTING);
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
				return;
			}
		}
	}

	private static void resetStatic(Class<?> cls, String field) {
		try {
			java.lang.reflect.Field f = cls.getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, f.getType() == boolean.class ? Boolean.FALSE : null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
