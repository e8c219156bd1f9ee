/*
 * Registers a Firebase token for notifications together with the notification mask and the advance
 * and delay settings. createResultUncached first checks that Google Play Services is available. It
 * then fetches the token, stores it on the task and runs the inherited request, and
 * getPostContentSession reads the token back to build the body. Every failure, whether missing
 * services, an empty token or any exception, becomes an error result instead of a thrown
 * exception. Only a valid result records the token on the context.
 */
package com.bellenor.cd.api.ipws;

import android.text.TextUtils;

import com.bellenor.cd.api.base.FirebaseUtils;
import com.bellenor.liban.task.TaskErrors$TaskErrorDebugInfo;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskContext;
import com.bellenor.liban.utils.LogUtils;
import com.bellenor.liban.ws.WsBase$IWsResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

import org.json.JSONException;
import org.json.JSONObject;

public class IpwsNotifications$IpwsRegisterForNotificationsParam extends IpwsCommon$IpwsParamSession {
	private static final String TAG = IpwsNotifications$IpwsRegisterForNotificationsParam.class.getSimpleName();
	public final int iNotificationMask;
	public final int iInitialAdvance;
	public final int iDelayLimit;
    public final int iChangeAdvance;
    public final int iGetOffAdvance;
	public final String sExpiredTokenToRemove;

	public IpwsNotifications$IpwsRegisterForNotificationsParam(int iNotificationMask, int iInitialAdvance, int iDelayLimit, int iChangeAdvance, int iGetOffAdvance, String sExpiredTokenToRemove) {
		super(0);
		this.iNotificationMask = iNotificationMask;
		this.iInitialAdvance = iInitialAdvance;
		this.iDelayLimit = iDelayLimit;
        this.iChangeAdvance = iChangeAdvance;
        this.iGetOffAdvance = iGetOffAdvance;
		this.sExpiredTokenToRemove = sExpiredTokenToRemove;
	}
	
	@Override
	protected String getSubPath() { return "RegisterForNotifications"; }
	
	@Override
	public WsBase$IWsResult createResultUncached(TaskInterfaces$ITaskContext ctxIn, TaskInterfaces$ITask task) {
		// The context passed in must be an IpwsCommon$IIpwsContext, otherwise this cast throws
		// ClassCastException.
		final IpwsCommon$IIpwsContext ctx = (IpwsCommon$IIpwsContext)ctxIn;

        // Google Play Services must be available before a Firebase token can be requested
        final int iResult = GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(ctx.getAndroidContext());
        if (iResult != ConnectionResult.SUCCESS) {
            LogUtils.e(TAG, "[GCM-test] getGcmRegistrationIdInBg: isGooglePlayServicesAvailable returned: " + iResult);
            // Returns before any token is fetched, and puts the Play Services result code into the
            // debug info.
            return createErrorResult(ctx, task, FirebaseUtils.FirebaseRegError.createNoRegIdGooglePlayServicesUnavailable(ctx.getAndroidContext(), TaskErrors$TaskErrorDebugInfo.createErr(this, task, null, "isGooglePlayServicesAvailable: resultCode: " + iResult)));
        }

		try {
			final String firebaseToken = FirebaseUtils.getFirebaseTokenSynchronously();

			if  (!TextUtils.isEmpty(firebaseToken)) {
				LogUtils.d(TAG, "[GCM-test] Firebase token acquired: " + firebaseToken);

				// getPostContentSession reads the token from the task under this same key and
				// throws if it is missing, so the token must be stored before the superclass
				// builds the request.
				task.putProcessObj("BUNDLE_FIREBASE_TOKEN", firebaseToken);
				final WsBase$IWsResult result = super.createResultUncached(ctx, task);
				// The context records the token as registered only on a valid result, so a failed
				// request leaves the previously recorded token unchanged.
				if (result.isValidResult()) {
					ctx.setFirebaseTokenRegisteredAtIpws(firebaseToken);
				}

				return result;
			} else {
				LogUtils.e(TAG, "[GCM-test] Couldn't acquire firebase token");
				return createErrorResult(ctx, task, FirebaseUtils.FirebaseRegError.createExcWhileRegistering(ctx.getAndroidContext(), TaskErrors$TaskErrorDebugInfo.createErr(this, task, null,
						"InstanceIdResult or InstanceIdResult.getToken was null/empty")));
			}
		} catch (Exception e) {
			LogUtils.e(TAG, "[GCM-test] Exception thrown while trying to get Firebase token synchronously", e);

			ctx.logExceptionToCrashlytics(e);
			return createErrorResult(ctx, task, FirebaseUtils.FirebaseRegError.createExcWhileRegistering(ctx.getAndroidContext(), TaskErrors$TaskErrorDebugInfo.createErr(this, task, e,
					"[GCM-test] Exception thrown while trying to get Firebase token synchronously")));
		}
	}
	
	@Override
	protected JSONObject getPostContentSession(IpwsCommon$IIpwsContext ctx, TaskInterfaces$ITask task, JSONObject oPost) throws JSONException {
		String sToken = (String)task.getProcessObj("BUNDLE_FIREBASE_TOKEN");
		// Guards against the body being built without createResultUncached having stored a
		// non-empty token first.
		if (TextUtils.isEmpty(sToken)) {
			throw new IllegalStateException("Token is not set in the bundle!");
		}
		
		oPost.put("sToken", sToken);
		// The token type is always sent as 1, whatever the other settings are.
		oPost.put("iTokenType", 1);
		// A null value leaves the sExpiredTokenToRemove key out of the body entirely instead of
		// sending it as null.
		if (sExpiredTokenToRemove != null) {
			oPost.put("sExpiredTokenToRemove", sExpiredTokenToRemove);
		}
		oPost.put("iNotificationMask", iNotificationMask);
		oPost.put("iInitialAdvance", iInitialAdvance);
		oPost.put("iDelayLimit", iDelayLimit);
		oPost.put("iChangeAdvance", iChangeAdvance);
		oPost.put("iGetOffAdvance", iGetOffAdvance);
		return oPost;
	}
	
	@Override
	protected String parseResultJson(IpwsCommon$IIpwsContext ctx, TaskInterfaces$ITask task, JSONObject oJsonChild) {
		return null;
	}
}
