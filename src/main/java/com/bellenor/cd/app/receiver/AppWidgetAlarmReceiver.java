/*
 * Refreshes the app's home-screen widgets on a repeating alarm and manages that alarm. On each
 * broadcast, onReceive records the receive time, then queues one worker job per stored station
 * widget, per train widget whose train is not gone, and per Fj widget. If nothing was queued it
 * cancels the alarm, so an idle app stops waking itself. resetAlarm cancels the alarm or
 * (re)schedules it every 15 minutes, and can fire one immediate broadcast marked as not automatic.
 * Timestamps for receive, set-up and cancel go to the AppWidgetAlarmDb held by GlobalContext.
 */
package com.bellenor.cd.app.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bellenor.cd.app.common.AppWidgetAlarmDb;
import com.bellenor.cd.app.common.AppWidgetsDb;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.work.FjAppWidgetWorker;
import com.bellenor.cd.app.work.StationAppWidgetWorker;
import com.bellenor.cd.app.work.TrainAppWidgetWorker;
import com.bellenor.liban.utils.LogUtils;

public class AppWidgetAlarmReceiver extends BroadcastReceiver {

	private static final String TAG = AppWidgetAlarmReceiver.class.getSimpleName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtils.d(TAG, "onReceive");
		// Only broadcasts from resetAlarm with triggerNow carry isNotAuto=true. Alarm broadcasts
		// lack the extra and count as automatic.
		boolean isAuto = !intent.getBooleanExtra("isNotAuto", false);

		GlobalContext globalContext = GlobalContext.get();
		
		globalContext.getAppWidgetAlarmDb().setTimestampOnReceive();
		
		// Stays false when there are no widgets, or only train widgets whose trains are gone.
		boolean refreshed = false;
		
		for (AppWidgetsDb.StationAppWidgetData data: globalContext.getAppWidgetsDb().generateStationAppWidgetDatas()) {
			refreshed = true;
			StationAppWidgetWorker.enqueueWork(data.getWidgetId(), isAuto);
		}
		
		for (AppWidgetsDb.TrainAppWidgetData data: globalContext.getAppWidgetsDb().generateTrainAppWidgetDatas()) {
			if (!data.isTrainGone()) {
				refreshed = true;
				TrainAppWidgetWorker.enqueueWork(data.getWidgetId(), isAuto);
			}
		}
		
		for (AppWidgetsDb.FjAppWidgetData data: globalContext.getAppWidgetsDb().generateFjAppWidgetDatas()) {
			refreshed = true;
			// The Fj worker takes an extra argument, always 0 here.
			FjAppWidgetWorker.enqueueWork(data.getWidgetId(), 0, isAuto);
		}
		
		// With no widget to refresh, the repeating alarm is cancelled. Its cancel timestamp is
		// stored.
		if (!refreshed) {
			resetAlarm(context, true, false, false);
		}
	}

	/**
	 * cancel takes precedence over triggerNow and forceSet. Without cancel, the alarm is only
	 * rescheduled when forceSet is true or the db reports it probably not set yet.
	 */
	public static void resetAlarm(Context context, boolean cancel, boolean triggerNow, boolean forceSet) {
        LogUtils.d(TAG, "setAlarm(cancel = " + cancel + ", triggerNow = " + triggerNow + ", forceSet = " + forceSet + ")");
		
		Intent intent = new Intent(context, AppWidgetAlarmReceiver.class);
		
		// The same component intent and request code 0 yield a matching PendingIntent on every
		// call. This is what lets cancel remove an alarm set by an earlier call.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
		AppWidgetAlarmDb appWidgetAlarmDb = GlobalContext.get().getAppWidgetAlarmDb();
		
		if (cancel) {
            manager.cancel(alarmIntent);
            appWidgetAlarmDb.setTimestampCancel();
            LogUtils.d(TAG, "alarm canceled");
		}
		else {
			if (forceSet || appWidgetAlarmDb.isAlarmProbablyNotSetYet()) {
				manager.cancel(alarmIntent); // cancel previous one if it exists
				// inexact repeating alarm every 15 minutes
				manager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, 0, 15 * 60000, alarmIntent); 
				appWidgetAlarmDb.setTimestampSetup();
				LogUtils.d(TAG, "alarm set");
				if (triggerNow) {
					// Copies the alarm intent so the isNotAuto extra reaches onReceive. The
					// PendingIntent registered with the alarm is left unchanged.
					Intent intentNow = new Intent(intent);
					intentNow.putExtra("isNotAuto", true);
					context.sendBroadcast(intentNow);
				}
			}
		}
	}
	
}
