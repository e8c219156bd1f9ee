package com.bellenor.cd.app.common;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Robolectric takes this class (Test + the manifest's Application) in tests: it runs no content providers, so
 * what the providers of WorkManager (androidx.startup) and Firebase do on a device before Application.onCreate
 * is done here first.
 */
public class TestCustomApplication extends CustomApplication {
	@Override
	public void onCreate() {
		WorkManagerTestInitHelper.initializeTestWorkManager(this,
				new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
		FirebaseApp.initializeApp(this);
		// Robolectric keeps static fields between the tests of a class; a device starts a new process
		resetStatic(cz.miletec.dukapka.mobile.utils.ServerTime.class, "sInstance");
		placeNativeLibraryForReLinker();
		super.onCreate();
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
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
