/*
 * Recomputes local notifications every six hours by running three notification checks in turn and
 * then finishing. enqueuePeriodicWork registers the job under the class name plus ':Periodic' with
 * REPLACE, so calling it again swaps the existing schedule for a new one. The worker never
 * executes a task, so its completion callback has nothing to do.
 */
package com.bellenor.cd.app.work;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.bellenor.cd.app.common.CustomerSatisNotifications;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.common.MP;
import com.bellenor.cd.app.common.VlakPlusNotifications;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskWorker;

import java.util.concurrent.TimeUnit;

public class LocalNotificationsWorker extends TaskWorker
{
	public static void enqueuePeriodicWork() {
		PeriodicWorkRequest periodicWorkRequest = new PeriodicWorkRequest.Builder(LocalNotificationsWorker.class, 6, TimeUnit.HOURS).build();
		WorkManager.getInstance(GlobalContext.get().getAndroidContext()).enqueueUniquePeriodicWork(LocalNotificationsWorker.class.getName() + ":" + "Periodic", ExistingPeriodicWorkPolicy.REPLACE, periodicWorkRequest);
	}

	public LocalNotificationsWorker(@NonNull Context context, @NonNull WorkerParameters params) {
		super(context, params);
	}

	@Override protected void onStartWorkExt() {
		MP.processMpExpireNotifications(getApplicationContext());
		CustomerSatisNotifications.processCustomerSatisNotifs(getApplicationContext());
		VlakPlusNotifications.processVlakPlusNotifs(getApplicationContext());

		// Success is reported whatever the three calls did, since none of them returns a status.
		finishWork(Result.success());
	}

	@Override
	protected void onTaskCompletedExt(String taskIdent, TaskInterfaces$ITaskResult tr, Bundle bundle) { }
}
