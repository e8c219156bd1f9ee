/*
 * Runs a periodic background chain that sends finished app sessions and fetches mobile app info,
 * then reads the versions of locally stored offline data and asks a server whether newer versions
 * exist, and finally queues downloads for the newer ones. enqueuePeriodicWork schedules the
 * worker. onStartWorkExt starts the first task, and onTaskCompletedExt handles each completion by
 * task id, moving from TASK_CHECK_APP_VERSION to TASK_GET_OFFLINE_TT_VERSIONS to
 * TASK_CHECK_VERSIONS. Local versions and names pass between the last two steps in the extras
 * Bundle, aligned by index with the idents sent in the request.
 */
package com.bellenor.cd.app.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.bellenor.cd.api.cgws.CgwsCheckVersions$CgwsCvNode;
import com.bellenor.cd.api.cgws.CgwsCheckVersions$CgwsCvParam;
import com.bellenor.cd.api.cgws.CgwsCheckVersions$CgwsCvResult;
import com.bellenor.cd.api.cpp.CppFunc$CppGetTtVersionsParam;
import com.bellenor.cd.api.cpp.CppFunc$CppGetTtVersionsResult;
import com.bellenor.cd.api.cpp.CppFunc$CppTtVersion;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResult;
import com.bellenor.cd.api.ipws.IpwsOthers$IpwsGetMobileAppInfoParam;
import com.bellenor.cd.api.ipws.IpwsOthers$IpwsMobileAppInfo;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.receiver.CustSatisNotifTurnOnReceiver;
import com.bellenor.cd.app.utils.NotificationUtils;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.base.GlobalContextLib;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskWorker;
import com.bellenor.liban.utils.LogUtils;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import cz.cd.mujvlak.an.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

public class CheckUpdatesWorker extends TaskWorker
{
	private static final String TAG = CheckUpdatesWorker.class.getSimpleName();
	
    /**
     * Set in onStartWorkExt before any task runs, so every completion callback depends on
     * onStartWorkExt having run first.
     */
    private GlobalContext gct;
    
    
    /**
     * Schedules the worker as unique periodic work under a name built from the class name, so a
     * second call replaces the existing schedule instead of adding another. Runs need a network
     * connection, and retries back off exponentially from 10 minutes.
     */
    public static void enqueuePeriodicWork()
    {
    	GlobalContext gc = GlobalContext.get();

    	// The interval is 6 hours when getCanUseOfflineForOthersThanAc is true and 12 otherwise;
    	// because the policy is REPLACE, enqueueing again after that flag changes applies the new
    	// interval.
    	long intervalHours = gc.getUpdateDb().getCanUseOfflineForOthersThanAc() ? 6 : 12;
    	
    	PeriodicWorkRequest workRequest = new PeriodicWorkRequest.Builder(CheckUpdatesWorker.class, intervalHours, TimeUnit.HOURS)
    			.setConstraints(new Constraints.Builder()
    					.setRequiredNetworkType(NetworkType.CONNECTED)
    					.build())
    			.setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10, TimeUnit.MINUTES)
    			.build();

    	WorkManager.getInstance(GlobalContextLib.get().getAndroidContext()).enqueueUniquePeriodicWork(CheckUpdatesWorker.class.getName() + ":Periodic", ExistingPeriodicWorkPolicy.REPLACE, workRequest);
    }




	public CheckUpdatesWorker(@NonNull Context context, @NonNull WorkerParameters params)
	{
		super(context, params);
	}
	
	
	@Override
	protected void onStartWorkExt()
	{
		LogUtils.d(TAG, "onStartWorkExt");
		
        gct = GlobalContext.get();
		
		// The param carries the finished app sessions, so that on success exactly those sessions
		// can be removed again.
		executeTask("TASK_CHECK_APP_VERSION", new IpwsOthers$IpwsGetMobileAppInfoParam(gct.getWasDb().createFinishedAppSessions()), null, false);
	}
	
	
	@Override
	protected void onTaskCompletedExt(String taskId, TaskInterfaces$ITaskResult result, Bundle extras)
	{
		LogUtils.d(TAG, "onTaskCompleted: " + taskId + ", result: " + result.getError().getMsg(gct));

		
		// Dispatches on the id given to executeTask; each branch either starts the next task or
		// calls finishWork.
		if (taskId.equals("TASK_CHECK_APP_VERSION"))
		{
			if (result.isValidResult())
			{
				// The cast relies on the app-version task returning an IpwsResult that wraps the
				// app info.
				IpwsOthers$IpwsMobileAppInfo value = ((IpwsCommon$IpwsResult<IpwsOthers$IpwsMobileAppInfo>)result).getValue();
				gct.getUpdateDb().setMobileAppInfo(value);
				
				IpwsOthers$IpwsGetMobileAppInfoParam param = (IpwsOthers$IpwsGetMobileAppInfoParam)result.getParam();
				// Removes only the sessions echoed back in this request's param, so sessions that
				// finished during the request stay for the next run.
				gct.getWasDb().removeMatchingFinishedAppSessions(param.aoWasSessions);
				

				// The check below needs all four conditions: getNotifCustSatis is off, more than
				// iEveryMinutes minutes have passed since the stored time, and the current minute
				// of day lies within iDayMinutesFrom..iDayMinutesTo inclusive. For example,
				// iEveryMinutes 1440 needs more than 86,400,000 ms, and a window of 480..1200
				// allows 08:00 to 20:00. The long cast comes before the multiply so that large
				// minute counts do not overflow int.
				DateTime now = DateTime.now();
				
				// Zkontrolujeme jestli jsme nahodou nemeli zrovna dat notifikaci o tom, ze uzivatel muze zapnout spokojenost
				if (!gct.getSharedPrefDb().getNotifCustSatis()
					&& (Math.abs(System.currentTimeMillis() - gct.getCommonDb().getLastTimeCustSatisNotifDisabledOrNotified()) > (long)value.oSettingsNotificationTrigger.iEveryMinutes*1000*60)
					&& (value.oSettingsNotificationTrigger.iDayMinutesFrom <= now.getMinuteOfDay())
					&& (now.getMinuteOfDay() <= value.oSettingsNotificationTrigger.iDayMinutesTo))
				{
					Context context = getApplicationContext();
					String text = context.getString(R.string.cust_satis_notif_turn_on_text);


					String channelId = NotificationUtils.createChannel(context, context.getString(R.string.notif_channel_journeys), R.string.notif_channel_journeys, true);

					// The action fires the PendingIntent from CustSatisNotifTurnOnReceiver,
					// setAutoCancel dismisses the notification on tap, and BigTextStyle lets the
					// full text expand.
					Notification notification = new NotificationCompat.Builder(context, channelId)
							.setSmallIcon(R.drawable.stat_sys_logo)
							.setLights(context.getResources().getColor(R.color.primary_normal), 1000, 10000)
							.setVibrate(new long[] { 0, 600 })
							.setSound(GlobalContext.get().getSharedPrefDb().getOptNotifSoundUri())

							.setContentTitle(context.getString(R.string.cust_satis_notif_title))
							.setContentText(text)
							.addAction(0, context.getString(R.string.cust_satis_notif_turn_on_action),
									CustSatisNotifTurnOnReceiver.createPendingIntent(context))
							.setAutoCancel(true)

							.setStyle(new NotificationCompat.BigTextStyle()
									.bigText(text))

							.build();


					NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

					// From Android 13 (TIRAMISU) on, posting is skipped when the user has disabled
					// notifications. Reusing id 1027 makes a repeated notification replace the
					// earlier one.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || notificationManager.areNotificationsEnabled())
						notificationManager.notify(1027, notification);

					// The time is stored even when posting was skipped, so the iEveryMinutes
					// interval restarts either way.
					gct.getCommonDb().setLastTimeCustSatisNotifDisabledOrNotified(System.currentTimeMillis());
				}
			}
			else
			{
				LogUtils.e(TAG, "onTaskCompleted: TASK_CHECK_APP_VERSION: invalid result, errMessage: " + result.getError().getMsg(gct));
			}
			
			// Runs after both a valid and an invalid app-version result, so a failed app check
			// does not block the offline version check.
			executeTask("TASK_GET_OFFLINE_TT_VERSIONS", new CppFunc$CppGetTtVersionsParam(), null, true);
		}
		else if (taskId.equals("TASK_GET_OFFLINE_TT_VERSIONS"))
		{
			CppFunc$CppGetTtVersionsResult tmpResult = (CppFunc$CppGetTtVersionsResult)result;
			if (tmpResult.isValidResult())
			{
				// With no local offline data there is nothing to compare, so the work ends as
				// success.
				if (tmpResult.getTtVersions().size() > 0)
				{
					ImmutableList.Builder<String> identsTmp = ImmutableList.builder();
					ImmutableList.Builder<Boolean> isAcDataTmp = ImmutableList.builder();
					// These arrays are filled by the same index as the ident list, so entry i of
					// each refers to the same local data. TASK_CHECK_VERSIONS relies on that
					// order.
					int[] localTtVersionsTmp = new int[tmpResult.getTtVersions().size()];
					String[] namesTmp = new String[tmpResult.getTtVersions().size()];


					boolean canUseOfflineForOthersThanAc = gct.getUpdateDb().getCanUseOfflineForOthersThanAc();

					for (int i = 0; i < localTtVersionsTmp.length; i++)
					{
						final CppFunc$CppTtVersion ttVer = tmpResult.getTtVersions().get(i);

						identsTmp.add(ttVer.getIdent());
						// Every entry gets the same flag, the inverse of
						// getCanUseOfflineForOthersThanAc as read once above.
						isAcDataTmp.add(!canUseOfflineForOthersThanAc);
						
						localTtVersionsTmp[i] = ttVer.getVersion();
						namesTmp[i] = ttVer.getName();
					}
					
					
					CgwsCheckVersions$CgwsCvParam param = new CgwsCheckVersions$CgwsCvParam(identsTmp.build(), isAcDataTmp.build(), gct.tryGetFirebaseTokenRegisteredAtIpws());
					Bundle b = new Bundle();
					// Local versions and names are not part of the request, so they travel in the
					// extras Bundle and come back in onTaskCompletedExt.
					b.putIntArray("BUNDLE_LOCAL_TT_VERSIONS", localTtVersionsTmp);
					b.putStringArray("BUNDLE_NAMES", namesTmp);
						
					executeTask("TASK_CHECK_VERSIONS", param, b, false);
				}
				else
				{
					finishWork(Result.success());
				}
			}
			else
			{
				LogUtils.e(TAG, "onTaskCompleted: TASK_GET_TT_INFOS: invalid result, errMessage: " + tmpResult.getError().getMsg(gct));
				// Returns failure rather than retry, so this run is not retried and the next
				// periodic run tries again.
				finishWork(Result.failure());
			}
		}
		else if (taskId.equals("TASK_CHECK_VERSIONS"))
		{
			CgwsCheckVersions$CgwsCvResult tmpResult = (CgwsCheckVersions$CgwsCvResult)result;
			if (tmpResult.isValidResult())
			{
				List<DownloadCgClasses$DownloadCgInfo> newDownloads = new ArrayList<DownloadCgClasses$DownloadCgInfo>();

				ImmutableSet.Builder<String> updatesIdents = ImmutableSet.builder();
				boolean canUseOfflineForOthersThanAc = gct.getUpdateDb().getCanUseOfflineForOthersThanAc();


				int[] localTtVersions = extras.getIntArray("BUNDLE_LOCAL_TT_VERSIONS");
				String[] names = extras.getStringArray("BUNDLE_NAMES");
				
				// Entry i of the server nodes and of the echoed param idents matches entry i of
				// the local arrays. For example, local version 12 against server version 14 queues
				// a download, while an equal or lower server version is skipped.
				for (int i = 0; i < localTtVersions.length; i++)
				{
					CgwsCheckVersions$CgwsCvNode node = tmpResult.getCvNodes().get(i);
					String ident = ((CgwsCheckVersions$CgwsCvParam)tmpResult.getParam()).getTtIdents().get(i);
					
					if (localTtVersions[i] < node.getVersion())
					{
						// isAcData is computed from the flag at this point, and only the first
						// download link of the node is used.
						DownloadCgClasses$DownloadCgInfo downloadInfo = new DownloadCgClasses$DownloadCgInfo(
								new DownloadCgClasses$DownloadCgKey(ident, !canUseOfflineForOthersThanAc),
								names[i],
								node.getFileSize(), 
								node.getDownloadLinks().get(0));
						
						newDownloads.add(downloadInfo);
						updatesIdents.add(ident);
					}
				}
				// Stored on every valid result, even when the set is empty or no download gets
				// started.
				gct.getUpdateDb().setPendingUpdateIdents(updatesIdents.build());
				
				
				// Downloads are added only if something is new, nothing is unfinished and the mode
				// is not 0. finishWork is called in both branches.
				DownloadCgClasses$DownloadCgState state = gct.getDownloadCgManager().getDownloadCgState();
				final int autoDownloadMode = gct.getSharedPrefDb().getAutoUpdatesMode();
				
				// mode 0 = automatic updates turned off
				if (newDownloads.size() > 0 && !state.hasAnyUnfinishedDownloads() && autoDownloadMode != 0)
				{
					gct.getDownloadCgManager().addDownloads(newDownloads, true);
					finishWork(Result.success());
				}
				else
				{
					finishWork(Result.success());
				}
			}
			else
			{
				LogUtils.e(TAG, "onTaskCompleted: TASK_CHECK_VERSIONS: invalid result: errMessage: " + tmpResult.getError().getMsg(gct));
				// Retry makes WorkManager rerun the work after the exponential backoff set in
				// enqueuePeriodicWork.
				finishWork(Result.retry());
			}
		}
		else if (taskId.equals("TASK_ADD_AUTOUPDATES"))
		{
			// Success or failure follows whether the task result is valid.
			finishWork(result.isValidResult() ? Result.success() : Result.failure());
		}
		else
		{
			// Any other task id is unexpected here.
			throw new Exceptions$NotImplementedException();
		}
	}


}
