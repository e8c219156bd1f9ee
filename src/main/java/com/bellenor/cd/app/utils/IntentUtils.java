package com.bellenor.cd.app.utils;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.bellenor.liban.utils.LogUtils;

import cz.cd.mujvlak.an.R;

/**
 * Intents that leave the app: the browser, the store page of this app, the taxi partner app.
 */
public abstract class IntentUtils {
	private static final String TAG = IntentUtils.class.getSimpleName();

	/**
	 * Opens url in a browser (a new task). Without an app that handles it, a toast says so.
	 */
	public static void openUrlInExternalBrowser(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			LogUtils.e(TAG, "No activity to open url " + url, ex);
			Toast.makeText(context, R.string.toast_cant_perform_action_now, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Opens this app's page in the store app, or on the store's web when no store app is installed.
	 */
	public static void showMujVlakInGooglePlay(Context context) {
		showAppInGooglePlay(context, context.getPackageName());
	}

	/**
	 * Copies the taxi promo code to the clipboard (the partner app asks for it) and opens the
	 * partner's page (R.string.liftago_url).
	 */
	public static void showLiftagoWithPromoCode(Context context, String promoCode) {
		ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
		if (clipboard != null) {
			clipboard.setPrimaryClip(ClipData.newPlainText(promoCode, promoCode));
			Toast.makeText(context, context.getString(R.string.liftago_promo_code_copied).replace("^d^", promoCode), Toast.LENGTH_LONG).show();
		}
		openUrlInExternalBrowser(context, context.getString(R.string.liftago_url));
	}

	private static void showAppInGooglePlay(Context context, String packageName) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (ActivityNotFoundException ex) {
			openUrlInExternalBrowser(context, "https://play.google.com/store/apps/details?id=" + packageName);
		}
	}
}
