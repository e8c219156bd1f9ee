/*
 * Registers for notifications with the server, sending the stored notification mask and timing
 * settings and, if given, an expired token to remove. enqueueWork passes that token as input,
 * requires network and uses a unique name with REPLACE, so a new call replaces a pending or
 * running request. onStartWorkExt builds and runs the request, and onTaskCompletedExt finishes the
 * work, broadcasting a failure through the nested receiver. The nested abstract receiver carries
 * the error in an intent extra, and subclasses handle it in onNotifRegisterServiceError.
 */
package com.bellenor.cd.app.work;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.bellenor.cd.api.ipws.IpwsNotifications$IpwsRegisterForNotificationsParam;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.liban.base.BaseBroadcastReceivers$BaseLocalReceiver;
import com.bellenor.liban.base.BaseBroadcastReceivers$BaseLocalReceiverProt;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskWorker;
import com.bellenor.liban.utils.LogUtils;

public class NotifRegisterWorker extends TaskWorker
{
	private static final String TAG = NotifRegisterWorker.class.getSimpleName();

	private static final String DATA_EXPIRED_TOKEN = "expiredTokenToRemove";


	/* Work Manager operations */

	public static void enqueueWork(String expiredTokenToRemove) {
		OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(NotifRegisterWorker.class)
				.setInputData(new Data.Builder()
						.putString(DATA_EXPIRED_TOKEN, expiredTokenToRemove)
						.build())
				.setConstraints(new Constraints.Builder()
						.setRequiredNetworkType(NetworkType.CONNECTED)
						.build())
				.build();
		WorkManager.getInstance().beginUniqueWork(NotifRegisterWorker.class.getName() + ":" + "Default", ExistingWorkPolicy.REPLACE, workRequest).enqueue();
	}


	/* TaskWorker overrides */

	private GlobalContext gct;

	public NotifRegisterWorker(@NonNull Context context, @NonNull WorkerParameters params) {
		super(context, params);
	}

	@Override protected void onStartWorkExt() {
		LogUtils.d(TAG, "onStartCommand");

		gct = GlobalContext.get();
		// Each timing value is clamped at zero, so a stored -5 is sent as 0. The token read from
		// the input is null when none was given.
		executeTask(TASK_REGISTER_NOTIF, new IpwsNotifications$IpwsRegisterForNotificationsParam(
						gct.getNotificationMask(),
						Math.max(0, gct.getSharedPrefDb().getNotifInitialAdvance()),
						Math.max(0, gct.getSharedPrefDb().getNotifDelay()),
						Math.max(0, gct.getSharedPrefDb().getNotifInterchange()),
						Math.max(0, gct.getSharedPrefDb().getNotifGetOff()),
						getInputData().getString(DATA_EXPIRED_TOKEN)),
				null, false);
	}


	/* TaskManager events */

	private static final String TASK_REGISTER_NOTIF = "TASK_REGISTER_NOTIF";

	@Override
	protected void onTaskCompletedExt(String taskIdent, TaskInterfaces$ITaskResult tr, Bundle bundle) {
		LogUtils.d(TAG, "onTaskCompleted: " + taskIdent + " - valid: " + tr.isValidResult());

		if (taskIdent.equals(TASK_REGISTER_NOTIF)) {
			// The broadcast is sent only on failure; a success sends nothing.
			if (!tr.isValidResult()) OnNotifRegisterServiceErrorReceiver.sendBroadcast(gct.getAndroidContext(), tr.getError());
		} else throw new Exceptions$NotImplementedException();

		finishWork(tr.isValidResult() ? Result.success() : Result.failure());
	}


	/* Broadcast */

	public static abstract class OnNotifRegisterServiceErrorReceiver extends BaseBroadcastReceivers$BaseLocalReceiver
	{
		/**
		 * The action is derived from the class name, so the sender and every subclass instance use
		 * the same action.
		 */
		private final static String ACTION = OnNotifRegisterServiceErrorReceiver.class.getName() + ".ACTION";

		public OnNotifRegisterServiceErrorReceiver() { super(ACTION); }

		public static void sendBroadcast(Context context, TaskErrors$ITaskError error) {
			Intent intent = new Intent(ACTION);
			// The 'error' key must match the one read in onReceiveRegistered.
			intent.putExtra("error", error);
			BaseBroadcastReceivers$BaseLocalReceiverProt.sendBroadcast(context, intent);
		}

		@Override
		public void onReceiveRegistered(Context context,  Intent intent) {
			// Casts the extra back to the error type and hands it to the subclass.
			onNotifRegisterServiceError((TaskErrors$ITaskError)intent.getParcelableExtra("error"));
		}

		public abstract void onNotifRegisterServiceError(TaskErrors$ITaskError error);
	}
}
