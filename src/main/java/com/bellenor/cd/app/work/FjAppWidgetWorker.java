/*
 * Runs a journey search for one home-screen widget and stores the outcome in the widget's saved
 * data. enqueueWork packs the widget id, search mode and auto flag into the request input, and the
 * constructor reads them back. onStartWorkExt loads the widget's data, raises the matching loading
 * flag, and starts either a fresh search or a search for previous or next journeys.
 * onTaskCompletedExt merges the returned journeys, clears the flags and stores the result. The
 * data and searchDateTime fields carry state from the start to the completion handler, and the
 * search mode decides which end of the list is extended and which flags and offsets are kept.
 */
package com.bellenor.cd.app.work;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.bellenor.cd.api.cmn.CmnFindJourneys$FjFindJourneysResult;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjAlgId;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjCommonParam;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjFindJourneysParam;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjJourney;
import com.bellenor.cd.api.cmn.CmnFindJourneys$IFjFindJourneysParam;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.common.AppWidgetsDb;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.receiver.AppWidgetAlarmReceiver;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.task.TaskErrors$TaskError;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskWorker;
import com.bellenor.liban.utils.LogUtils;
import com.google.common.collect.ImmutableList;

import org.joda.time.DateTime;

public class FjAppWidgetWorker extends TaskWorker
{
	private static final String TAG = FjAppWidgetWorker.class.getSimpleName();

	private static final String INPUT_DATA_WIDGET_ID = "widgetId";
	private static final String INPUT_DATA_SEARCH_MODE = "searchMode";
	private static final String INPUT_DATA_IS_AUTO = "isAuto";


	/* Work Manager operations */

	public static void enqueueWork(int appWidgetId, int searchMode, boolean isAuto) {
		OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(FjAppWidgetWorker.class)
				.setInputData(new Data.Builder()
						.putInt(INPUT_DATA_WIDGET_ID, appWidgetId)
						.putInt(INPUT_DATA_SEARCH_MODE, searchMode)
						.putBoolean(INPUT_DATA_IS_AUTO, isAuto)
						.build())
				.build();
		// No unique name is used, so separate requests are not merged or replaced.
		WorkManager.getInstance().enqueue(workRequest);
	}


	/* TaskWorker overrides */

	private GlobalContext gct;

	private final int widgetId;
	// 0 = on open, -1 = previous journeys, 1 = next journeys
	private final int searchMode;
	private final boolean isAuto;

	public FjAppWidgetWorker(@NonNull Context appContext, @NonNull WorkerParameters params) {
		super(appContext, params);

		// Defaults apply when a key is missing: widget id -1, mode 0 (a fresh search), and not
		// automatic.
		widgetId = getInputData().getInt(INPUT_DATA_WIDGET_ID, -1);
		searchMode = getInputData().getInt(INPUT_DATA_SEARCH_MODE, 0);
		isAuto = getInputData().getBoolean(INPUT_DATA_IS_AUTO, false);
	}

	@Override protected void onStartWorkExt() {
		LogUtils.d(TAG, "onStartWorkExt");

		gct = GlobalContext.get();
		// The run fails when there is no widget data, or in previous/next mode when no journeys
		// are loaded, because the reference journey is taken from that list.
		data = gct.getAppWidgetsDb().getFjAppWidgetData(widgetId);

		// bez dat widgetu, alebo bez nacitanych spojeni pri hladani predch./dalsich, nie je co robit
		if (data == null || (searchMode != 0 && data.journeys.isEmpty())) {
			finishWork(Result.failure());
			return;
		}

		// Naplanuj další refresh
		AppWidgetAlarmReceiver.resetAlarm(getApplicationContext(), false, false, false);

		// Pre automatické volania trošku zredukuj frekvenciu volaní
		if (isAuto && Math.abs(System.currentTimeMillis() - data.resultTimeStamp) < 5 * 60 * 1000) {
			// Automatic runs end as success without searching when the last result is less than
			// five minutes (300000 ms, absolute difference) away. For example, a result stored 2
			// minutes ago is skipped, while one stored 6 minutes ago leads to a search.
			finishWork(Result.success());
			return;
		}

		// Spusti vyhľadávanie spojenia
		CmnFindJourneys$IFjFindJourneysParam searchParam;

		if (searchMode == 0) {
			// The loading flag is written to storage only when it is not already set. The three
			// flags appear in the order loading, previous, next.
			if (!data.loading) {
				data = data.clone(true, false, false);
				gct.getAppWidgetsDb().setFjAppWidgetData(data);
			}

			// A fresh search starts from the current time, which becomes the stored search time on
			// completion.
			searchDateTime =  new DateTime();
			searchParam = new CmnFindJourneys$FjFindJourneysParam(new CmnFindJourneys$FjAlgId(),
					data.record.createFjCommonParam(searchDateTime, false, gct.getCommonDb().getPriceRequest()));
		} else {
			boolean isPrevious = searchMode == -1;

			// Only the flag for the chosen direction is raised and the others keep their values.
			// For example, mode -1 with loadingNext already true stores (loading, true, true).
			if (isPrevious ? !data.loadingPrev : !data.loadingNext) {
				data = data.clone(data.loading, isPrevious || data.loadingPrev, !isPrevious || data.loadingNext);
				gct.getAppWidgetsDb().setFjAppWidgetData(data);
			}

			// Paging reuses the stored search time and server handle instead of the current time.
			searchDateTime = data.searchDateTime;
			CmnFindJourneys$FjCommonParam param = data.record.createFjCommonParam(searchDateTime, false, gct.getCommonDb().getPriceRequest());
			// The reference is the first journey when searching previous and the last when
			// searching next, matching how onTaskCompletedExt prepends or appends.
			CmnFindJourneys$FjJourney referenceJourney = data.journeys.get(isPrevious ? 0 : data.journeys.size()-1);

			// For previous, dateTime becomes the earliest arrival among the loaded journeys; for
			// next it stays at the maximum UTC value. For example, arrivals 10:05, 09:40 and 11:00
			// give 09:40.
			DateTime dateTime = TimeAndDistanceUtils.MAX_VALUE_DATE_TIME_UTC;
			if (isPrevious) {
				for (CmnFindJourneys$FjJourney j : data.journeys) {
					if (j.getArrTime().isBefore(dateTime)) dateTime = j.getArrTime();
				}
			}

			// The reference time is the arrival for previous and the departure for next, and the
			// stored offset for that direction is passed along.
			searchParam = CmnFindJourneys$FjFindJourneysResult.createParamFindJourneyPrevNext(
					param,
					data.handle,
					referenceJourney.getConnId(),
					isPrevious ? referenceJourney.getArrTime() : referenceJourney.getDepTime(),
					isPrevious, true,
					dateTime,
					isPrevious ? data.prevUsableJourneysStartTimeOffset : data.nextUsableJourneysStartTimeOffset,
					data.wasInfo);
		}

		executeTask(TASK_FIND_JOURNEYS, searchParam, null, false);
	}


	/* TaskManager events & broadcast */

	private static final String TASK_FIND_JOURNEYS = "TASK_FIND_JOURNEYS";

	private DateTime searchDateTime;
	private AppWidgetsDb.FjAppWidgetData data;

	@Override
	protected void onTaskCompletedExt(String taskIdent, TaskInterfaces$ITaskResult tr, Bundle bundle) {
		LogUtils.d(TAG, "onTaskCompleted");

		if (taskIdent.equals(TASK_FIND_JOURNEYS)) {
			if (tr.isValidResult()) {
				CmnFindJourneys$FjFindJourneysResult result = (CmnFindJourneys$FjFindJourneysResult) tr;

				ImmutableList<CmnFindJourneys$FjJourney> journeys;
				// Mode 0 replaces the list. Mode -1 puts the new journeys before the old ones, and
				// mode 1 puts them after.
				if (searchMode == 0) journeys = result.getJourneys();
				else {
					ImmutableList.Builder<CmnFindJourneys$FjJourney> b = ImmutableList.builder();
					if (searchMode == -1) {
						b.addAll(result.getJourneys());
						b.addAll(data.journeys);
					} else {
						b.addAll(data.journeys);
						b.addAll(result.getJourneys());
					}
					journeys = b.build();
				}

				// For the direction not searched, the flags and offset are kept. For the searched
				// direction, and for both directions in mode 0, they are reset. For example, in
				// mode 1 loadingPrev, noPreviousJourneys and the previous offset are kept, while
				// loadingNext and noNextJourneys become false and the next offset comes from the
				// result. The timestamp is what the five-minute auto check compares against.
				data = data.clone(
						searchMode == 0 ? false : data.loading,
						searchDateTime,
						journeys,
						result.getError(),
						result.getHandle(),
						result.wasInfo,
						searchMode == 1 ? data.loadingPrev : false,
						searchMode == -1 ? data.loadingNext : false,
						searchMode == 1 ? data.noPreviousJourneys : false,
						searchMode == -1 ? data.noNextJourneys : false,
						searchMode == 1 ? data.prevUsableJourneysStartTimeOffset : result.prevUsableJourneysStartTimeOffset,
						searchMode == -1 ? data.nextUsableJourneysStartTimeOffset : result.nextUsableJourneysStartTimeOffset,
						System.currentTimeMillis()
				);
			} else {
				// A failed fresh search stores an empty list with the error only if no error is
				// stored yet. Otherwise, and for failed paging, only the loading and no-journeys
				// flags are reset, and the earlier journeys and timestamp stay.
				if (searchMode == 0 && data.error == null) {
					data = data.clone(
							false,
							searchDateTime,
							ImmutableList.of(),
							tr.getError(),
							0, null,
							data.loadingPrev,
							data.loadingNext,
							data.noPreviousJourneys,
							data.noNextJourneys,
							data.prevUsableJourneysStartTimeOffset,
							data.nextUsableJourneysStartTimeOffset,
							System.currentTimeMillis()
					);
				} else {
					data = data.clone(
							searchMode == 0 ? false : data.loading,
							searchMode == 1 ? data.loadingPrev : false,
							searchMode == -1 ? data.loadingNext : false,
							searchMode == 1 ? data.noPreviousJourneys : false,
							searchMode == -1 ? data.noNextJourneys : false
					);
				}
			}

			// Data is stored on every outcome, so no loading flag stays raised after the search
			// ends.
			gct.getAppWidgetsDb().setFjAppWidgetData(data);

			// Errors are shown as a toast only for runs the user started.
			if (!isAuto && !tr.isValidResult()) TaskErrors$TaskError.showToast(gct, tr.getError());

			finishWork(tr.isValidResult() ? Result.success() : Result.failure());
		} else throw new Exceptions$NotImplementedException();
	}
}
