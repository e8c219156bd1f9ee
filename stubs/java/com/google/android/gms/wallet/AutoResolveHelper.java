// Stand-in for Google Pay's AutoResolveHelper (play-services-wallet, not served): delivers the outcome of
// a Google Pay task to the activity's onActivityResult (RESULT_OK with the payment data, RESULT_ERROR
// with the failure's Status, RESULT_CANCELED when cancelled).
package com.google.android.gms.wallet;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

import java.lang.reflect.Method;

public final class AutoResolveHelper {
	public static final int RESULT_ERROR = 1;

	private static final String TAG = "AutoResolveHelper";
	private static final String EXTRA_STATUS = "com.google.android.gms.wallet.AutoResolveHelper.status";

	private AutoResolveHelper() {
	}

	public static <T> void resolveTask(Task<T> task, Activity activity, int requestCode) {
		task.addOnCompleteListener(activity, t -> {
			Intent data = new Intent();
			int resultCode;
			if (t.isCanceled())
				resultCode = Activity.RESULT_CANCELED;
			else if (t.isSuccessful()) {
				T result = t.getResult();
				if (result instanceof PaymentData)
					data.putExtra(PaymentData.EXTRA_PAYMENT_DATA_JSON, ((PaymentData)result).toJson());
				resultCode = Activity.RESULT_OK;
			} else {
				// Any failure, a resolvable one included, becomes RESULT_ERROR with its Status
				// here: this stub never starts a resolution, unlike Google's AutoResolveHelper,
				// which launches the resolution of a ResolvableApiException (such as the Google
				// Pay sheet) and reports that outcome instead.
				Exception e = t.getException();
				Status status = e instanceof ApiException ? ((ApiException)e).getStatus() : new Status(CommonStatusCodes.INTERNAL_ERROR, e != null ? e.getMessage() : null);
				data.putExtra(EXTRA_STATUS, status);
				resultCode = RESULT_ERROR;
			}
			deliver(activity, requestCode, resultCode, data);
		});
	}

	public static Status getStatusFromIntent(Intent data) {
		Status status = data != null ? data.getParcelableExtra(EXTRA_STATUS) : null;
		return status != null ? status : new Status(CommonStatusCodes.INTERNAL_ERROR);
	}

	private static void deliver(Activity activity, int requestCode, int resultCode, Intent data) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (activity.isFinishing() || activity.isDestroyed())
				return;
			PendingIntent pendingResult = null;
			try {
				pendingResult = activity.createPendingResult(requestCode, data, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
				if (pendingResult != null) {
					pendingResult.send(resultCode);
					return;
				}
			} catch (PendingIntent.CanceledException | RuntimeException e) {
				Log.w(TAG, "pending result for request " + requestCode + " not sent", e);
			}
			// No activity manager routed it (as in a JVM test environment): hand the result to the
			// activity itself.
			try {
				Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
				onActivityResult.setAccessible(true);
				onActivityResult.invoke(activity, requestCode, resultCode, data);
			} catch (ReflectiveOperationException e) {
				Log.w(TAG, "result " + resultCode + " for request " + requestCode + " not delivered", e);
			}
		});
	}
}
