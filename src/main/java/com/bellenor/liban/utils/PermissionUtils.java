package com.bellenor.liban.utils;

import android.Manifest;
import android.os.Build;

/**
 * Runtime permission names that differ between Android versions.
 */
public abstract class PermissionUtils {

	/** Reading audio files: READ_MEDIA_AUDIO from Android 13 on, READ_EXTERNAL_STORAGE before. */
	public static String getPermissionForReadingAudio() {
		return Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE;
	}
}
