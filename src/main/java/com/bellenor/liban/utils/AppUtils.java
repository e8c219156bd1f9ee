package com.bellenor.liban.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.bellenor.liban.base.GlobalContextLib;

/**
 * Facts about the installed app and the device.
 */
public abstract class AppUtils {

	private static PackageInfo packageInfo;

	/**
	 * The versionCode of the installed package. Data written by the app carry it, so readers can
	 * tell older formats apart. Without an app context (GlobalContextLib not set up), the data
	 * are taken as written by the current format: Integer.MAX_VALUE.
	 */
	@SuppressWarnings("deprecation")
	public static int getAppVersionCodeRaw() {
		PackageInfo info = getPackageInfo();
		return info != null ? info.versionCode : Integer.MAX_VALUE;
	}

	public static String getAppVersionName() {
		PackageInfo info = getPackageInfo();
		return info != null && info.versionName != null ? info.versionName : "";
	}

	public static String getModelName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model == null) model = "";
		if (manufacturer == null || model.toLowerCase().startsWith(manufacturer.toLowerCase()))
			return model;
		return manufacturer + " " + model;
	}

	public static String getApplicationId(Context context) {
		return context.getPackageName();
	}

	private static synchronized PackageInfo getPackageInfo() {
		if (packageInfo == null) {
			GlobalContextLib gct = GlobalContextLib.getIfInitialized();
			if (gct == null)
				return null;
			Context c = gct.getAndroidContextNotWrapped();
			try {
				packageInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				LogUtils.e(AppUtils.class.getSimpleName(), "Package info not found", e);
				return null;
			}
		}
		return packageInfo;
	}
}
