package com.bellenor.cd.app.common;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.firebase.FirebaseApp;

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
		super.onCreate();
	}
}
