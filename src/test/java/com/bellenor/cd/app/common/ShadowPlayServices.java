package com.bellenor.cd.app.common;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesUtilLight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's Google Play services, which a phone has and Robolectric does not: the availability check
 * answers "present" (ConnectionResult.SUCCESS). Set for every test in robolectric.properties, so all
 * test classes share one sandbox (the native engine library loads into one class loader only).
 */
@Implements(GooglePlayServicesUtilLight.class)
public class ShadowPlayServices {
	@Implementation
	public static int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
		return 0;
	}
}
