/*
 * Refreshes the train detail shown by one app widget as a WorkManager job, started either
 * automatically or by the user. enqueueWork stores the widget id and the auto flag in the input
 * data, and the constructor reads them back. onStartWorkExt then marks the widget data as loading
 * and starts the detail request, and onTaskCompletedExt saves the outcome and finishes the work.
 * Widget state lives in the app-widgets database, keyed by widget id.
 */
package com.bellenor.cd.app.work;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.WorkerParameters;

import com.bellenor.cd.api.cmn.CmnTrains$GetTrainDetailResult;
import com.bellenor.cd.app.common.AppWidgetsDb;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.receiver.AppWidgetAlarmReceiver;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.task.TaskErrors$TaskError;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskWorker;
import com.bellenor.liban.utils.LogUtils;

import cz.cd.mujvlak.an.R;

public class TrainAppWidgetWorker extends TaskWorker {
	private static final String TAG = TrainAppWidgetWorker.class.getSimpleName();

	private final int widgetId;
	private final boolean isAuto;

	private GlobalContext gct;
	private AppWidgetsDb.TrainAppWidgetData data;

	public static void enqueueWork(int widgetId, boolean isAuto) {
		WorkRequest.Builder builder = new OneTimeWorkRequest.Builder(TrainAppWidgetWorker.class)
				.setInputData(new Data.Builder().putInt(Keys.widgetId, widgetId).putBoolean(Keys.isAuto, isAuto).build());
		WorkManager.getInstance().enqueue(builder.build());
	}


	private static final String TASK_TRAIN_DETAIL = "TASK_TRAIN_DETAIL";


	public TrainAppWidgetWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
		super(context, workerParams);
		// A missing id reads as -1 and a missing flag as false.
		widgetId = getInputData().getInt(Keys.widgetId, -1);
		isAuto = getInputData().getBoolean(Keys.isAuto, false);
	}

	@Override
	protected void onStartWorkExt() {
		LogUtils.d(TAG, "onStartWorkExt");
		gct = GlobalContext.get();
		data = gct.getAppWidgetsDb().getTrainAppWidgetData(widgetId);
		if (data == null) {
			finishWork(Result.failure());
			return;
		}

		// The alarm reset runs before the freshness check, so it happens even when this automatic
		// run is then skipped.
		AppWidgetAlarmReceiver.resetAlarm(getApplicationContext(), false, false, false);

		// automatic refresh is skipped while the last result is less than 5 minutes old
		if (isAuto && Math.abs(System.currentTimeMillis() - data.getResultTimeStamp()) < 300000) {
			finishWork(Result.success());
			return;
		}

		// Stores a copy marked as loading unless the data is already loading, and the data field
		// now holds that copy.
		if (!data.getLoading()) {
			data = data.clone(true);
			gct.getAppWidgetsDb().setTrainAppWidgetData(data);
		}

		executeTask(TASK_TRAIN_DETAIL, data.getParam(), null, false);
	}



	@Override
	protected void onTaskCompletedExt(String taskName, TaskInterfaces$ITaskResult taskResult, Bundle bundle) {
		if (taskName.equals(TASK_TRAIN_DETAIL)) {
			CmnTrains$GetTrainDetailResult result = ((CmnTrains$GetTrainDetailResult)taskResult);
			AppWidgetsDb.TrainAppWidgetData newData;
			// A valid result, or any result when none is held yet, becomes the stored one with the
			// current time as its timestamp, and the copy is no longer loading.
			if (result.isValidResult() || (data.getResult() == null)) {
				newData = data.clone(false, result, System.currentTimeMillis());
			} else {
				// invalid result while an older result exists - keep the older one
				newData = data.clone(false);
			}

			gct.getAppWidgetsDb().setTrainAppWidgetData(newData);

			// Toasts only for user-triggered refreshes: a notice when a valid result says the
			// train is gone, or else the task error.
			if (!isAuto) {
				if (result.isValidResult()) {
					if (newData.isTrainGone()) {
						Toast.makeText(gct.getAndroidContext(), R.string.train_appwidget_train_gone, Toast.LENGTH_SHORT).show();
					}
				} else {
					TaskErrors$TaskError.showToast(gct, result.getError());
				}
			}
			// An invalid result still ends as a failure even when the older result was kept.
			finishWork(result.isValidResult() ? Result.success() : Result.failure());
		} else {
			throw new Exceptions$NotImplementedException();
		}
	}

	private static class Keys {
		public static final String widgetId = "widgetId";
		public static final String isAuto = "isAuto";
	}
}
