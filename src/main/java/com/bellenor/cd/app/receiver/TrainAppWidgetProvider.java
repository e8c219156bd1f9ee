/*
 * Shows the state of a followed train on home-screen widgets: the next stop, the stop to get out
 * at, the current delay and an optional connecting train. onUpdate loads each widget's stored data
 * and passes it to refreshGui, which picks one of several layouts (unconfigured, loading, error,
 * path changes, offline, not running, full detail). The refresh button sends ACTION_REFRESH_DATA
 * back to this receiver, which hands the widget id to TrainAppWidgetWorker. Deleting widgets drops
 * their stored data. Taps on stops, the train and the next train open activities through
 * PendingIntents whose actions carry the widget id or stop key, so that each widget and stop keeps
 * its own intent.
 */
package com.bellenor.cd.app.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.TaskStackBuilder;

import com.bellenor.cd.api.cmn.CmnCommon$ITrainIdDepArr;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjTrainDetail;
import com.bellenor.cd.api.cmn.CmnTrains$GetTrainDetailParamFromFj;
import com.bellenor.cd.api.cmn.CmnTrains$TrainDetail;
import com.bellenor.cd.api.cmn.CmnTrains$TrainStop;
import com.bellenor.cd.api.cmn.CmnTrains$TrainStopArrId;
import com.bellenor.cd.api.cmn.CmnUtils$CmnTripUtils;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.activity.MainActivity;
import com.bellenor.cd.app.activity.OutStopsActivity;
import com.bellenor.cd.app.activity.SdActivity;
import com.bellenor.cd.app.activity.TdActivity;
import com.bellenor.cd.app.activity.TrainAppWidgetConfigActivity;
import com.bellenor.cd.app.common.AppWidgetsDb;
import com.bellenor.cd.app.common.FavHistDb;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.utils.IconUtils;
import com.bellenor.cd.app.work.TrainAppWidgetWorker;
import com.bellenor.liban.base.CustomContextWrapper;
import com.bellenor.liban.utils.EqualsUtils;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;

import org.joda.time.DateTime;

public class TrainAppWidgetProvider extends AppWidgetProviderBase {
    /**
     * Built from the simple class name; the same constant is put on the refresh button's intent in
     * refreshGui and matched in onReceive, so both must keep using this field.
     */
    private static final String ACTION_REFRESH_DATA  = TrainAppWidgetProvider.class.getSimpleName() + ".ACTION_REFRESH_DATA";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The base receiver gets every broadcast first; only the refresh action is handled further
        // here.
        super.onReceive(context, intent);

        if (ACTION_REFRESH_DATA.equals(intent.getAction())) {
            // A missing extra gives -1, which is passed on to the worker unchanged.
            final int widgetId = intent.getIntExtra("widgetId", -1);
            // Loading is not done on the receiver thread; the worker is queued with the flag
            // false.
            TrainAppWidgetWorker.enqueueWork(widgetId, false);
        }
    }

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] widgetIds) {
        final GlobalContext globalContext = GlobalContext.get();
        // Every string in the widgets is looked up through this wrapped context rather than the
        // raw receiver context.
        final CustomContextWrapper contextWrp = globalContext.getSharedPrefDb().createContextWrpWithLocale(context);

        for (int i = 0; i < widgetIds.length; i++) {
            // The stored data can be null for a widget that has no train yet; refreshGui then
            // draws the empty widget whose button opens the configuration screen.
            final AppWidgetsDb.TrainAppWidgetData trainAppWidgetData = globalContext.getAppWidgetsDb().getTrainAppWidgetData(widgetIds[i]);
            refreshGui(contextWrp, appWidgetManager, widgetIds[i], trainAppWidgetData);
        }
    }

    @Override
    public void onDeleted(final Context context, final int[] appWidgetIds) {
        // Removes the stored train data of the deleted widgets, so later lookups for those ids
        // find nothing.
        GlobalContext.get().getAppWidgetsDb().deleteTrainAppWidgetData(appWidgetIds);
    }

    /**
     * Static and synchronized, so all calls are serialized on the class and two builds for the
     * same widget never interleave. The result always ends in a single updateAppWidget call that
     * replaces the widget's whole view.
     */
    public static synchronized void refreshGui(final CustomContextWrapper contextWrp, final AppWidgetManager appWidgetManager,
                                               final int widgetId, final AppWidgetsDb.TrainAppWidgetData trainAppWidgetData) {
        final WidgetBuilder widgetBuilder = new WidgetBuilder(contextWrp);

        // The icon comes from the transport type of the first detail only when data, a result and
        // at least one detail exist; otherwise the default large train icon is used. The refresh
        // and empty-button intents are set for every branch below.
        widgetBuilder
                .setRidIcon(trainAppWidgetData != null && trainAppWidgetData.getResult() != null && trainAppWidgetData.getResult().getDetails().size() != 0 ?
                        IconUtils.getDetailTrTypeIconResId(IconUtils.DetailTrTypeSize.LARGE, trainAppWidgetData.getResult().getDetails().get(0).getHeader().getTrainId().getTransportDetail().iType) :
                        R.drawable.ic_detail_large_trtype_train)
                .setOnBtnRefreshClickIntent(new Intent(contextWrp, TrainAppWidgetProvider.class).setAction(ACTION_REFRESH_DATA)
                        .putExtra("widgetId", widgetId))
                .setBtnEmpty(R.string.train_appwidget_btn_empty)
                .setOnBtnEmptyClickIntent(TrainAppWidgetConfigActivity.createIntent(contextWrp, widgetId));


        final RemoteViews rv;
        // No stored data or a train marked as gone both give the empty widget with refresh mode 0,
        // whose button leads to configuration.
        if (trainAppWidgetData == null || trainAppWidgetData.isTrainGone()) {
            rv = widgetBuilder.setTextEmpty(R.string.train_appwidget_text_empty).setBtnRefreshMode(0).createEmptyWidget();
        } else {
            final GlobalContext globalContext = GlobalContext.get();

            // The parent stack of TdActivity is added first so Back from the opened detail goes to
            // its parents, not straight to the home screen.
            final TaskStackBuilder tsd = TaskStackBuilder.create(contextWrp);
            tsd.addParentStack(TdActivity.class);
            tsd.addNextIntent(
                    TdActivity.createIntent(contextWrp, trainAppWidgetData.getParam(), 2, null)
                            .setAction("TRAIN_WIDGET_CURR_TRAIN_" + widgetId)
            );
            final PendingIntent pendingIntent = tsd.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            widgetBuilder
                    .setShowHeader(true)
                    .setOnClickIntent(pendingIntent)
                    .setTitle(CmnUtils$CmnTripUtils.generateTrainName(trainAppWidgetData.getType(), trainAppWidgetData.getNumber(),
                            trainAppWidgetData.getName(), trainAppWidgetData.getNumIds(), ""))
                    .setBtnRefreshMode(trainAppWidgetData.getLoading() ? 2 : 1);


            // While loading, "..." is appended to whichever subtitle the branches below choose.
            String loadingSuffix = "";
            if (trainAppWidgetData.getLoading())
                loadingSuffix = "...";

            // Set only in the full-detail branch and applied once after all branches.
            boolean topDelayVisible = false;

            // No result yet: the text is the loading string during a load and the no-data string
            // otherwise, shown as both subtitle and body.
            if (trainAppWidgetData.getResult() == null) {
                int loadingTextRid = R.string.appwidget_no_data;
                if (trainAppWidgetData.getLoading())
                    loadingTextRid = R.string.loading;

                rv = widgetBuilder.setSubtitle(contextWrp.getString(loadingTextRid) + loadingSuffix)
                        .setTextEmpty(loadingTextRid)
                        .createEmptyWidget(R.layout.train_appwidget_empty);
            } else if (!trainAppWidgetData.getResult().isValidResult()) {
                // An invalid result shows the error string as subtitle and the result's own error
                // message as body.
                rv = widgetBuilder.setSubtitle(contextWrp.getString(R.string.error_error) + loadingSuffix)
                        .setTextEmpty(trainAppWidgetData.getResult().getError().getMsg(globalContext))
                        .createEmptyWidget(R.layout.train_appwidget_empty);
            } else {
                // The "^d^" placeholder in the data-from string is replaced by the time the result
                // was stored.
                widgetBuilder.setSubtitle(contextWrp.getString(R.string.data_from)
                        .replace("^d^", TimeAndDistanceUtils.getTimeToString(contextWrp, new DateTime(trainAppWidgetData.getResultTimeStamp()))) + loadingSuffix);

                // More than one detail, or any path change in the first one, is not drawn in
                // detail; a red message replaces it.
                if (trainAppWidgetData.getResult().getDetails().size() > 1 || trainAppWidgetData.getResult().getFirstDetail().hasAnyPathChange()) {
                    rv = widgetBuilder.setTextEmpty(R.string.train_appwidget_path_changes).setTextEmptyRedColor(true).createEmptyWidget();
                } else {
                    final CmnTrains$TrainDetail trainDetail = trainAppWidgetData.getResult().getFirstDetail();

                    // A result not from Ipws is treated as having no connection; the text depends
                    // on whether online tasks are allowed.
                    if (!trainAppWidgetData.getResult().isFromIpws()) {
                        rv = widgetBuilder.setTextEmpty(globalContext.canExecuteOnlineTasks() ? R.string.no_connection_probably_offline : R.string.no_connection_online_forbidden)
                                .createEmptyWidget(R.layout.train_appwidget_empty);
                    } else if (trainDetail.getNextStopInd() < 0) {
                        rv = widgetBuilder.setTextEmpty(trainDetail.getTrainArrivedToDest() ? R.string.td_train_not_running_after_arr : R.string.td_train_not_running_before_dep)
                                .createEmptyWidget(R.layout.train_appwidget_empty);
                    } else {
                        rv = new RemoteViews(contextWrp.getPackageName(), R.layout.train_appwidget);
                        // This layout is built directly rather than by createEmptyWidget, so the
                        // header has to be applied to it explicitly.
                        widgetBuilder.setupWidgetHeader(rv);

                        final String txtDelayHeader;
                        // The delay text is computed only when there is exactly one position,
                        // thanks to short-circuit evaluation; an empty text leaves the header
                        // delay hidden.
                        if (trainDetail.getPositions().size() == 1 && !TextUtils.isEmpty(txtDelayHeader = trainDetail.getPositions().get(0).generateShortDelayText(contextWrp))) {
                            rv.setTextViewText(R.id.txt_delay_header, txtDelayHeader);
                            rv.setInt(R.id.txt_delay_header, "setBackgroundResource",
                                    trainDetail.getPositions().get(0).isPositiveDelay() ? R.drawable.bg_delay_true_small : R.drawable.bg_delay_false_small);
                            topDelayVisible = true;
                        }

                        // Next Stop
                        if (trainDetail.getTrainArrivedToDest()) {
                            // After arrival there is no next stop, so the section and its divider
                            // are hidden.
                            rv.setViewVisibility(R.id.root_next_stop_section, View.GONE);
                            rv.setViewVisibility(R.id.divider_next_stop_section, View.GONE);
                        } else {
                            // Safe only because the branch above has excluded a negative next-stop
                            // index.
                            final CmnTrains$TrainStop nextStop = trainDetail.getStops().get(trainDetail.getNextStopInd());

                            rv.setViewVisibility(R.id.root_next_stop_section, View.VISIBLE);
                            rv.setViewVisibility(R.id.divider_next_stop_section, View.VISIBLE);
                            // Caption order: index 0 gives the first-stop text, then
                            // excStartStopType 1 gives the exceptional first stop, then current
                            // versus next stop.
                            rv.setTextViewText(R.id.txt_next_stop_caption,
                                    contextWrp.getString(trainDetail.getNextStopInd() == 0 ? R.string.td_first_stop :
                                            (nextStop.getExcStartStopType() == 1 ? R.string.td_exc_first_stop :
                                                    (trainDetail.getNextStopIsCurr() ? R.string.td_curr_stop : R.string.td_next_stop))));
                            setupTrainStopBtn(contextWrp, rv, nextStop, R.id.btn_next_stop_root, R.id.txt_next_stop_name, R.id.txt_next_stop_arr_info);
                        }

                        // Out Stop
                        final CmnTrains$TrainStop outStop = trainDetail.getStops().get(trainDetail.getOutStopInd());
                        // After arrival the terminated text wins; with a default out stop, the
                        // exceptional terminates-at text is used only when excStartStopType is 3
                        // and the stop is not the last one (10 stops, out index 9: 9 + 1 == 10, so
                        // the plain text is used).
                        rv.setTextViewText(R.id.txt_out_stop_caption,
                                contextWrp.getString(trainDetail.getTrainArrivedToDest() ? R.string.td_train_terminated_ride_at :
                                        (trainDetail.getIsDefaultOutStopInd() ? (
                                                outStop.getExcStartStopType() == 3 && trainDetail.getOutStopInd() + 1 != trainDetail.getStops().size() ?
                                                        R.string.td_exc_train_terminates_at : R.string.td_train_terminates_at) :
                                                R.string.td_get_out_at)));
                        setupTrainStopBtn(contextWrp, rv, trainDetail.getStops().get(trainDetail.getOutStopInd()),
                                R.id.btn_out_stop_root, R.id.txt_out_stop_name, R.id.txt_out_stop_arr_info);


                        // Out Stops

                        final int firstStop = Math.max(1, trainDetail.getNextStopInd());

                        final ImmutableList.Builder<OutStopsActivity.OutStopsStop> outStops = ImmutableList.builder();
                        for (int i = firstStop; i < trainDetail.getStops().size(); i++) {
                            final CmnTrains$TrainStop currStop = trainDetail.getStops().get(i);

                            // The stop's index in the full stop list is kept so a chosen entry
                            // maps back to the train's stops.
                            outStops.add(new OutStopsActivity.OutStopsStop(currStop.getKey(), currStop.getName(), currStop.getDateTime1Valid(), i));
                        }
                        final Intent intentOutStops = OutStopsActivity.createIntent(contextWrp, new OutStopsActivity.OutStopsActivityParam(R.string.out_stops_label,
                                outStops.build(), true, widgetId));
                        // The widget id in the action keeps each widget's out-stop intent
                        // separate, as for the detail intent above.
                        intentOutStops.setAction("TRAIN_WIDGET_OUT_STOP_" + widgetId);
                        // Started from a PendingIntent outside any activity, so a new task is
                        // needed; CLEAR_TASK removes what that task already held.
                        intentOutStops.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        if (trainDetail.getTrainArrivedToDest())
                            rv.setViewVisibility(R.id.btn_out_stop_choose, View.GONE);
                        else {
                            rv.setViewVisibility(R.id.btn_out_stop_choose, View.VISIBLE);
                            rv.setOnClickPendingIntent(R.id.btn_out_stop_choose, PendingIntent.getActivity(contextWrp, 0, intentOutStops, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                        }


                        // Next train

                        if (trainDetail.getFjOutStopInd() == trainDetail.getOutStopInd() &&
                                trainDetail.getNextTrains().size() > 0 &&
                                trainAppWidgetData.getResult().getParam() instanceof CmnTrains$GetTrainDetailParamFromFj) {
                            final CmnTrains$GetTrainDetailParamFromFj currParam = (CmnTrains$GetTrainDetailParamFromFj) trainAppWidgetData.getResult().getParam();

                            rv.setViewVisibility(R.id.txt_next_train_caption, View.VISIBLE);
                            rv.setViewVisibility(R.id.root_next_train, View.VISIBLE);

                            final CmnTrains$GetTrainDetailParamFromFj param = (CmnTrains$GetTrainDetailParamFromFj) trainAppWidgetData.getResult().getParam();
                            // The date part of the current train's decoded id is reused when
                            // encoding the next train's id.
                            final String currTrainDate = CmnUtils$CmnTripUtils.decodeIpwsTrainId(trainDetail.getHeader().getId()).getFirst();
                            final CmnCommon$ITrainIdDepArr currTrainId = param.getTrainIds().get(param.getTrainInd() + 1);
                            final CmnFindJourneys$FjTrainDetail nextTrain = trainDetail.getNextTrains().get(0);

                            rv.setTextViewText(R.id.txt_time, TimeAndDistanceUtils.getTimeToString(contextWrp, nextTrain.getTrainId().getId().getDateTimeDep1()));
                            // -1 means no delay is known; it stays -1 unless there is exactly one
                            // position.
                            int nextTrainDelay = -1;
                            if (nextTrain.getPositions().size() == 1) {
                                nextTrainDelay = nextTrain.getPositions().get(0).getDelayMinutesValidNotNegative();
                            }

                            // For example, 3 gives "+3m" in the no-delay colour and 7 gives "+7m"
                            // in the delay colour; -1 leaves the text empty.
                            if (nextTrainDelay >= 0) {
                                rv.setTextViewText(R.id.txt_delay, "+" + nextTrainDelay + "m");
                                rv.setTextColor(R.id.txt_delay, contextWrp.getResources().
                                        getColor(nextTrainDelay < 5 ? R.color.delay_false : R.color.delay_true));
                            } else {
                                rv.setTextViewText(R.id.txt_delay, "");
                            }

                            rv.setTextViewText(R.id.txt_train_name,
                                    CmnUtils$CmnTripUtils.generateTrainName(nextTrain.getType(), nextTrain.getTrainId().getId().getTrainNumber(),
                                            nextTrain.getName(), nextTrain.getNumIds(), nextTrain.getCarrierAndIds()));
                            rv.setTextViewText(R.id.txt_platform, nextTrain.getPlatformFrom());
                            rv.setTextViewText(R.id.txt_direction, contextWrp.getString(R.string.direction) + ": " + nextTrain.getTrainId().getId().getStationName2());

                            final String nextTrainDate;
                            final CmnCommon$ITrainIdDepArr nextTrainId;
                            // If the journey's following train is the train found as next, date
                            // and id are passed as null; otherwise they are built from the found
                            // train's indexes.
                            if (EqualsUtils.equalsCheckNull(param.getTrainIds().get(param.getTrainInd() + 1), nextTrain.getTrainId().getId())) {
                                nextTrainDate = null;
                                nextTrainId = null;
                            } else {
                                nextTrainDate = CmnUtils$CmnTripUtils.encodeIpwsTrainId(currTrainDate, nextTrain.getTtIndex(), nextTrain.getTrainIndex());
                                nextTrainId = nextTrain.getTrainId().getId();
                            }

                            // The new request reuses the journey's handle, connection and train
                            // list with the train index moved one forward.
                            final Intent nextTrainIntent = TdActivity.createIntent(contextWrp,
                                    new CmnTrains$GetTrainDetailParamFromFj(
                                            param.getHandle(), param.getConnId(), param.getTrainIds(), param.getTrainInd() + 1,
                                            nextTrainDate, nextTrainId, param.createFjExtParam(),
                                            param.getPriceRequest(), true, CmnTrains$TrainStopArrId.INVALID, -1, 2), 2, null).
                                    setAction("TRAIN_WIDGET_NEXT_TRAIN_" + widgetId);
                            // A separate stack with the same parents as the main detail intent,
                            // distinguished by its own action.
                            final TaskStackBuilder tsd2 = TaskStackBuilder.create(contextWrp);
                            tsd2.addParentStack(TdActivity.class);
                            tsd2.addNextIntent(nextTrainIntent);
                            final PendingIntent pendingIntent2 =
                                    tsd2.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            rv.setOnClickPendingIntent(R.id.root_next_train, pendingIntent2);
                        } else {
                            // Both the caption and the row are hidden so no empty next-train block
                            // is left.
                            rv.setViewVisibility(R.id.txt_next_train_caption, View.GONE);
                            rv.setViewVisibility(R.id.root_next_train, View.GONE);
                        }
                    }
                }
            }

            // Applied to whichever layout the branches above produced, so the header delay is
            // hidden unless the detail branch set it.
            rv.setViewVisibility(R.id.txt_delay_header, topDelayVisible ? View.VISIBLE : View.GONE);
            rv.setTextViewText(R.id.txt_desc, trainAppWidgetData.getDesc());
        }

        // Replaces the widget's entire view with rv.
        appWidgetManager.updateAppWidget(widgetId, rv);
    }

    private static void setupTrainStopBtn(final Context c, final RemoteViews rv, final CmnTrains$TrainStop currStop,
                                          final int rootResId, final int btnResId, final int caption0ResId) {
        // Fills one stop button: the name on the button and an arrival line below it.
        rv.setTextViewText(btnResId, currStop.getName());

        // An empty platform adds nothing; a platform of "3" adds ", 3" after the time.
        rv.setTextViewText(caption0ResId, c.getString(R.string.arrival_abbrev_lower) + " " +
                TimeAndDistanceUtils.getTimeToString(c, currStop.getDateTime1Valid()) +
                (TextUtils.isEmpty(currStop.getPlatform()) ? "" : ", " + currStop.getPlatform()));
        // The back stack goes to SdActivity's parents before the stop detail itself.
        final TaskStackBuilder tsd = TaskStackBuilder.create(c);
        tsd.addParentStack(SdActivity.class);
        tsd.addNextIntent(
                SdActivity.createIntentForAppWidget(c, new SdActivity.SdActivityParam(currStop.getKey(), new FavHistDb.SdRecord(currStop.getKey(), currStop.getName()),
                        0, false), 2)
                        .setAction("TRAIN_WIDGET_STOP_" + currStop.getKey())
        );
        // The first intent in the stack gets function type 3 set, which changes what MainActivity
        // is opened with when the user goes back to it.
        MainActivity.setFuncTypeToIntent(tsd.editIntentAt(0), 3);
        // UPDATE_CURRENT keeps any earlier PendingIntent with the same stop action valid and
        // refreshes it with the stack edited above.
        final PendingIntent pendingIntent = tsd.getPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The whole stop root is made clickable, not only the name.
        rv.setOnClickPendingIntent(rootResId, pendingIntent);
    }
}
