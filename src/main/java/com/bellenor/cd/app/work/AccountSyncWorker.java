/*
 * Refreshes the logged-in user's account details from the server and then decides whether the card
 * on the account needs a product sync. enqueueWork schedules one run that needs network and
 * replaces any pending one. onStartWorkExt reads the stored login and starts the account-detail
 * task. onTaskCompletedExt handles that result and may chain a product-sync task before the worker
 * finishes. The gct field is set in onStartWorkExt and read by the completion handler, so the
 * start must run first. Completion paths that reach the end refresh the widget, recompute expiry
 * notifications and finish the work.
 */
package com.bellenor.cd.app.work;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResultSession;
import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsGetUserAccountDetailParam;
import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsUserAccountDetail;
import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsUserAccountIK;
import com.bellenor.cd.app.common.CommonDb;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.common.MP;
import com.bellenor.cd.app.common.MapPhoneTasks$MpSyncProductsParam;
import com.bellenor.cd.app.receiver.IkAppWidgetProvider;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskWorker;
import com.bellenor.liban.utils.LogUtils;

import cz.solretra.mapphonelib.api.MapPhoneAccountInfo;

import java.util.concurrent.TimeUnit;

public class AccountSyncWorker extends TaskWorker
{
	private static final String TAG = AccountSyncWorker.class.getSimpleName();


	/* Work Manager operations */

	public static void enqueueWork() {
		// Backoff for a retried run starts at five minutes and doubles on each retry.
		OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(AccountSyncWorker.class)
				.setConstraints(new Constraints.Builder()
						.setRequiredNetworkType(NetworkType.CONNECTED)
						.build())
				.setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 5, TimeUnit.MINUTES)
				.build();
		final WorkManager wm = WorkManager.getInstance(GlobalContext.get().getAndroidContext());
		// Cancels the periodic unique work, named after the class plus ':Periodic', so only this
		// one-time request stays scheduled. The one-time run uses the bare class name with
		// REPLACE, so a second call before the first runs supersedes it.
		wm.cancelUniqueWork(AccountSyncWorker.class.getName() + ":" + "Periodic");
		wm.enqueueUniqueWork(AccountSyncWorker.class.getName(), ExistingWorkPolicy.REPLACE, workRequest);
	}


	/* TaskWorker overrides */

	private GlobalContext gct;

	public AccountSyncWorker(@NonNull Context context, @NonNull WorkerParameters params) {
		super(context, params);
	}

	@Override protected void onStartWorkExt() {
		LogUtils.d(TAG, "onStartWorkExt");

		// Kept in a field because onTaskCompletedExt reads it when a task finishes.
		gct = GlobalContext.get();

		CommonDb.LoginInfo loggedIn = gct.getCommonDb().getLoginInfo();
		// With no stored login nothing is synced and the run still counts as success. Otherwise
		// the start time is recorded before the request, so it marks the attempt even if the
		// request later fails.
		if (loggedIn != null) {
			gct.getCommonDb().setLastTimeAccountAndIkSyncStarted(System.currentTimeMillis());
			// The avatar URL is sent only when an avatar file identifier is stored, otherwise an
			// empty string is sent.
			executeTask(TASK_GET_USER_ACCOUNT_DATA, new IpwsSessionAndLogin$IpwsGetUserAccountDetailParam(
					2, loggedIn.getEmail(), loggedIn.getPassword(), gct.getCommonDb().getAvatarFileIdent() == null ? "" : loggedIn.getInfo().sAvatarUrl, gct.getCommonDb().getAgreementInfo().oAgreedVersions), null, false);
		} else finishWork(Result.success());
	}


	/* TaskManager events */

	private static final String TASK_GET_USER_ACCOUNT_DATA = "TASK_GET_USER_ACCOUNT_DATA";
	private static final String TASK_SYNC_PRODUCTS = "TASK_SYNC_PRODUCTS";

	@Override
	protected void onTaskCompletedExt(String taskIdent, final TaskInterfaces$ITaskResult tr, Bundle bundle) {
		LogUtils.d(TAG, "onTaskCompleted");

		if (taskIdent.equals(TASK_GET_USER_ACCOUNT_DATA)) {
			if (tr.isValidResult()) {
				IpwsSessionAndLogin$IpwsGetUserAccountDetailParam param = (IpwsSessionAndLogin$IpwsGetUserAccountDetailParam)tr.getParam();
				IpwsCommon$IpwsResultSession result = (IpwsCommon$IpwsResultSession)tr;
				IpwsSessionAndLogin$IpwsUserAccountDetail userAccountDetail = (IpwsSessionAndLogin$IpwsUserAccountDetail)result.getValue();

				CommonDb.LoginInfo loginInfo = new CommonDb.LoginInfo(param.email, param.password, userAccountDetail.oLoginInfo);
				// The login info is rebuilt from the email and password sent in the request plus
				// the returned login data. It is applied only if that email equals the session's
				// login email, so a result for a different email is dropped.
				if (loginInfo.getEmail().equals(result.loginEmail)) {
					// The card-sync decision below runs only when the database accepts the
					// details. A false return skips it, and the worker just refreshes and
					// finishes.
					if (gct.getCommonDb().setUserAccountDetailIfCan(userAccountDetail.oUserAccountDataInfo, loginInfo, userAccountDetail.avatarImgFileIdent, userAccountDetail.oIKList, userAccountDetail.oAgreementInfo)) {
						// success -> SYNC IK

						MapPhoneAccountInfo mapPhoneAccountInfo = MP.tryFindOldAccount(userAccountDetail);
						// Outcomes: if an old account is found, must-sync is set with the flags
						// (true, false, true). No card list, or no card found in it, clears
						// must-sync. A card with no local account or in the ACTIVE_UNBOUND state
						// keeps must-sync set. A duplicate marker sets the three-flag state. Any
						// other case starts a product sync.
						if (mapPhoneAccountInfo != null) {
							// old IK, DO NOT SYNC, force sync later
							gct.getCommonDb().setIkMustSyncState(true, false, true);
						} else if (userAccountDetail.oIKList != null) {
							IpwsSessionAndLogin$IpwsUserAccountIK ikOrVik = userAccountDetail.oIKList.tryFindVikOrOik();
							if (ikOrVik != null) {
								MapPhoneAccountInfo mpAccount = MP.tryFindAccount(ikOrVik.sCardNum);
								// ak je ulozena nejaka OIK a vo vlaku nie je ziadna, tak sa sync neda ani pustat a treba skusit neskor
								if (mpAccount == null || mpAccount.status == MapPhoneAccountInfo.Status.ACTIVE_UNBOUND) gct.getCommonDb().setIkMustSyncState(true);
								else if (!TextUtils.isEmpty(ikOrVik.sDuplicateOIK)) {
									// duplicitná OIK -> necháme upratať
									gct.getCommonDb().setIkMustSyncState(true, false, true);
								} else {
									// Returning here leaves the worker running. The
									// TASK_SYNC_PRODUCTS completion does the refresh and
									// finishWork later.
									executeTask(TASK_SYNC_PRODUCTS, new MapPhoneTasks$MpSyncProductsParam(ikOrVik.sCardNum), null, false);
									return;
								}
							} else gct.getCommonDb().setIkMustSyncState(false);
						} else gct.getCommonDb().setIkMustSyncState(false);
					}
				}
			} else LogUtils.e(TAG, TASK_GET_USER_ACCOUNT_DATA + ": " + tr.getError().getMsg(gct));
		} else if (taskIdent.equals(TASK_SYNC_PRODUCTS)) {
			// A failed product sync leaves the must-sync flag unchanged.
			if (tr.isValidResult()) gct.getCommonDb().setIkMustSyncState(false);
		} else throw new Exceptions$NotImplementedException();

		// Refresh GUI if needed
		IkAppWidgetProvider.refreshGui(getApplicationContext());

		// Compute possible local notifications (IK valid state)
		MP.processMpExpireNotifications(getApplicationContext());

		// The result reflects only the task that just finished. For example, a valid account fetch
		// whose email did not match still counts as success.
		finishWork(tr.isValidResult() ? Result.success() : Result.failure());
	}

}
