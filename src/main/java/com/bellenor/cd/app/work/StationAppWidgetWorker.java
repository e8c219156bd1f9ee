/*
 * Refreshes the station train board stored for one app widget. enqueueWork schedules a one-time
 * job carrying the widget id and an auto flag. When it runs, onStartWorkExt loads the widget's
 * record, resets the widget alarm, ends early for automatic runs whose last result is under five
 * minutes old, and otherwise stores a loading copy and starts the departures task.
 * onTaskCompletedExt stores the new board or keeps the old one and ends the job. The data and
 * globalContext fields carry state between those two callbacks.
 */
package com.bellenor.cd.app.work;

import android.content.Context;
import android.os.Bundle;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.bellenor.cd.api.cmn.CmnStations$FdAlgId;
import com.bellenor.cd.api.cmn.CmnStations$GetStationTrainBoardParam;
import com.bellenor.cd.api.cmn.CmnStations$GetStationTrainBoardResult;
import com.bellenor.cd.app.common.AppWidgetsDb;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.receiver.AppWidgetAlarmReceiver;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.task.TaskErrors$TaskError;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskWorker;
import com.bellenor.liban.utils.LogUtils;

public class StationAppWidgetWorker extends TaskWorker {
	
	private final static String TAG = StationAppWidgetWorker.class.getSimpleName(); 
	
	private final int widgetId;
	private final boolean isAuto;
	
	private GlobalContext globalContext;
	private AppWidgetsDb.StationAppWidgetData data;
	
	
	public static void enqueueWork(int widgetId, boolean isAutoOnly) {		
		OneTimeWorkRequest.Builder wb = new OneTimeWorkRequest.Builder(StationAppWidgetWorker.class)
				.setInputData(new Data.Builder().putInt("widgetId", widgetId).putBoolean("isAuto", isAutoOnly).build());
				
		WorkManager.getInstance().enqueue(wb.build());
	}
	
	public StationAppWidgetWorker(Context context, WorkerParameters params) {
		super(context, params);
		// Defaults to -1 and false when the input keys are absent.
		this.widgetId = params.getInputData().getInt("widgetId", -1); 
		this.isAuto = params.getInputData().getBoolean("isAuto", false);
	}
	
	@Override
	protected void onStartWorkExt() {
		LogUtils.d(TAG, "onStartWorkExt");
		
		globalContext = GlobalContext.get();
		
		data = globalContext.getAppWidgetsDb().getStationAppWidgetData(widgetId);
		// No stored record for this id ends the job as failure without touching the alarm.
		if (data == null) {
			finishWork(ListenableWorker.Result.failure());
			return;
		}
		
		
		// The alarm is reset before the freshness check, so it happens even on runs that end
		// early.
		AppWidgetAlarmReceiver.resetAlarm(getApplicationContext(), false, false, false);
						
		// check if last update was in 5 minutes
		if (isAuto && Math.abs(System.currentTimeMillis() - data.getResultTimeStamp()) < 300000L) {
			finishWork(ListenableWorker.Result.success());
			return;
		}
		
		// A record already marked as loading is not rewritten; otherwise a copy made with
		// clone(true) is saved before the request starts.
		if (!data.getLoading()) {
			data = data.clone(true);
			globalContext.getAppWidgetsDb().setStationAppWidgetData(data);
		}			

		CmnStations$GetStationTrainBoardParam param = new CmnStations$GetStationTrainBoardParam(new CmnStations$FdAlgId(), data.getStationKey(), data.getArrivals(), false, false, 20, true, false, true);
		
		executeTask("TASK_GET_DEPARTURES", param, null, false);
	}

	@Override
	protected void onTaskCompletedExt(String taskName, TaskInterfaces$ITaskResult res, Bundle extras) {
		if (taskName.equals("TASK_GET_DEPARTURES")) {
			final CmnStations$GetStationTrainBoardResult result = (CmnStations$GetStationTrainBoardResult)res;

			AppWidgetsDb.StationAppWidgetData newData = data;
			
			// A failed result still replaces the record when no earlier result exists; otherwise a
			// failure keeps the previous result through clone(false) and no new timestamp is set.
			if (result.isValidResult() || data.getResult() == null) {
				newData = data.clone(false, result, System.currentTimeMillis());
			} else {
				newData = data.clone(false);
			}
			
			globalContext.getAppWidgetsDb().setStationAppWidgetData(newData);
			
			// Errors are shown as a toast only on runs that were not automatic.
			if (!isAuto && !result.isValidResult())
				TaskErrors$TaskError.showToast(globalContext, res.getError());
			
			// The job outcome follows the result's validity even when the failed result was
			// stored.
			finishWork(result.isValidResult() ? ListenableWorker.Result.success() : ListenableWorker.Result.failure());
		} else throw new Exceptions$NotImplementedException();
	}
	
	

}
