/*
 * Runs a home-screen widget that lists journey search results between two stations, with list
 * items that load earlier or later journeys. Each widget's stored record in AppWidgetsDb is the
 * shared state: onReceive reads it, raises loading flags for a refresh or a previous/next request
 * and enqueues FjAppWidgetWorker, or opens the detail screen for a tapped journey. refreshGui
 * turns the record into RemoteViews, choosing an empty, loading, error or list layout, and binds
 * the list to ListWidgetService. That service's factory reads the same record and renders a
 * "previous" row, one row per journey and a "next" row.
 */
package com.bellenor.cd.app.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import androidx.core.app.TaskStackBuilder;

import com.bellenor.cd.api.cmn.CmnFindJourneys$FjJourney;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjTrain;
import com.bellenor.cd.api.cmn.CmnCommon$ITrainIdDepArr;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjTrainId;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.activity.FjAppWidgetConfigActivityFrom;
import com.bellenor.cd.app.activity.FjDetailActivity2;
import com.bellenor.cd.app.activity.MainActivity;
import com.bellenor.cd.app.common.AppWidgetsDb;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.fragment.FjResultFragment;
import com.bellenor.cd.app.html.BgRoundedRectSpan;
import com.bellenor.cd.app.work.FjAppWidgetWorker;
import com.bellenor.liban.base.CustomContextWrapper;
import com.bellenor.liban.utils.LogUtils;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;

public class FjAppWidgetProvider extends AppWidgetProviderBase {

    private static final String TAG = "FjAppWidgetProvider";
    /**
     * Refresh-button and list-item broadcasts use these two actions, and onReceive handles both of
     * them.
     */
    private static final String ACTION_REFRESH_DATA = FjAppWidgetProvider.class.getSimpleName() + ".ACTION_REFRESH_DATA";
    private static final String ACTION_CLICK = FjAppWidgetProvider.class.getSimpleName() + ".ACTION_CLICK1";

    /**
     * Carries searchMode 0, which onReceive treats as a refresh that is never blocked by the
     * loading flags.
     */
    private static Intent createIntentRefreshData(Context context, int widgetId) {
        return new Intent(context, FjAppWidgetProvider.class)
                .setAction(ACTION_REFRESH_DATA)
                .putExtra("widgetId", widgetId)
                .putExtra("searchMode", 0);
    }

    /**
     * Template for every list row: it carries only the action, and each row merges its own extras
     * into it through a fill-in intent.
     */
    private static Intent createIntentClickTemplate(Context context) {
        return new Intent(context, FjAppWidgetProvider.class)
                .setAction(ACTION_CLICK);
    }

    /**
     * Fill-in for the "previous" (-1) and "next" (1) rows; the presence of the searchMode extra is
     * what sends onReceive down the search branch.
     */
    private static Intent createIntentClickFillInSearch(int widgetId, int searchMode) {

        return new Intent()
                .putExtra("widgetId", widgetId)
                .putExtra("searchMode", searchMode);
    }

    /**
     * Fill-in for a journey row; it has no searchMode extra, so onReceive takes the journey-detail
     * branch.
     */
    private static Intent createIntentClickFillInJourneyDetail(int widgetId, int journeyInd) {

        return new Intent()
                .putExtra("widgetId", widgetId)
                .putExtra("journeyInd", journeyInd);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        if (ACTION_REFRESH_DATA.equals(intent.getAction()) || ACTION_CLICK.equals(intent.getAction())) {
            // With the default -1 or an id that has no stored record, optData is null and the
            // broadcast is ignored.
            final int appWidgetId = intent.getIntExtra("widgetId", -1);
            AppWidgetsDb.FjAppWidgetData optData = GlobalContext.get().getAppWidgetsDb().getFjAppWidgetData(appWidgetId);

            if (optData != null) {
                if (intent.hasExtra("searchMode")) {
                    // search mode: 0 = refresh, -1 = previous journeys, 1 = next journeys
                    final int searchMode = intent.getIntExtra("searchMode", 0);

                    // A refresh always proceeds, even during a load; a previous/next request is
                    // dropped while any full load or a load in that direction is running, or once
                    // that end is marked exhausted. Example: searchMode -1 with loadingPrev true
                    // is ignored, so repeated taps do not queue duplicate requests.
                    if (searchMode == 0 ||
                            (searchMode == -1 && !optData.loading && !optData.loadingPrev && !optData.noPreviousJourneys) ||
                            (searchMode == 1 && !optData.loading && !optData.loadingNext && !optData.noNextJourneys)) {

                        // Only the flag for the requested mode is raised; e.g. searchMode 1 sets
                        // loadingNext and keeps the current loading and loadingPrev values.
                        final AppWidgetsDb.FjAppWidgetData optDataNew = optData.clone(
                                searchMode == 0 ? true : optData.loading,
                                searchMode == -1 ? true : optData.loadingPrev,
                                searchMode == 1 ? true : optData.loadingNext,
                                optData.noPreviousJourneys,
                                optData.noNextJourneys);
                        // The flags are stored before the work is enqueued, so a second tap that
                        // arrives meanwhile fails the guard above.
                        GlobalContext.get().getAppWidgetsDb().setFjAppWidgetData(optDataNew);

                        FjAppWidgetWorker.enqueueWork(appWidgetId, searchMode, false);
                    }
                }
                else {
                    final int journeyInd = intent.getIntExtra("journeyInd", -1);
                    // The index comes from the list as it was rendered, so it is checked against
                    // the current journeys, which may have changed since.
                    if (journeyInd >= 0 && journeyInd < optData.journeys.size()) {
                        final CmnFindJourneys$FjJourney j = optData.journeys.get(journeyInd);

                        // Collects the id of each train in the journey, in journey order, to
                        // identify the journey for the detail screen.
                        ImmutableList.Builder<CmnCommon$ITrainIdDepArr> trainIds = ImmutableList.builder();
                        for (CmnFindJourneys$FjTrain train : j.getTrains()) {
                            trainIds.add(train.getTrainId().getId());
                        }

                        // Places the main activity beneath the detail activity so that Back from
                        // the detail lands inside the app.
                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                        stackBuilder.addNextIntent(MainActivity.createIntent(context, 1));
                        stackBuilder.addNextIntent(FjDetailActivity2.createIntent(context, optData.record.createFjDetailActivityParam(trainIds.build(), GlobalContext.get().getCommonDb().getPriceRequest(), optData.wasInfo), 1));
                        stackBuilder.startActivities();
                    }
                }
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        final GlobalContext gct = GlobalContext.get();

        final CustomContextWrapper ctxLocaleWrp = gct.getSharedPrefDb().createContextWrpWithLocale(context);

        for (int i = 0; i < appWidgetIds.length; i++) {
            AppWidgetsDb.FjAppWidgetData optData = gct.getAppWidgetsDb().getFjAppWidgetData(appWidgetIds[i]);
            refreshGui(ctxLocaleWrp, appWidgetManager, appWidgetIds[i], optData);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        GlobalContext.get().getAppWidgetsDb().deleteFjAppWidgetData(appWidgetIds);
    }

    /**
     * Synchronized so that concurrent callers cannot interleave their widget updates; optData null
     * means the widget has no stored search.
     */
    public static synchronized void refreshGui(CustomContextWrapper ctxLocaleWrp, AppWidgetManager appWidgetManager, int appWidgetId, AppWidgetsDb.FjAppWidgetData optData) {
        LogUtils.d(TAG, "refreshGui: " + (optData == null ? "optData: null" : "optData.loading: " + optData.loading));

        RemoteViews views;
        boolean notifyDataSet = true;

        // The header click opens the configuration activity; the per-widget action keeps the
        // PendingIntents of different widgets distinct, because intent matching ignores extras.
        final WidgetBuilder wb = new WidgetBuilder(ctxLocaleWrp)
                .setShowHeader(true)
                .setOnClickIntent(FjAppWidgetConfigActivityFrom.createIntent(ctxLocaleWrp, appWidgetId).setAction("FJ_WIDGET_" + appWidgetId))
                .setRidIcon(R.drawable.ic_journeys)
                .setOnBtnRefreshClickIntent(createIntentRefreshData(ctxLocaleWrp, appWidgetId));

        // Without a record the widget shows a prompt, refresh mode 0 and no list adapter, so there
        // is no list to notify below.
        if (optData == null) {
            views = wb
                    .setTitle(R.string.fj_appwidget_title_empty)
                    .setSubtitle(R.string.fj_appwidget_subtitle_empty)
                    .setTextEmpty(R.string.fj_appwidget_text_empty)
                    .setBtnRefreshMode(0)
                    .createEmptyWidget();
            notifyDataSet = false;
        }
        else {
            GlobalContext gct = GlobalContext.get();
            wb.setTitle(optData.record.getFrom().getFullName(gct));
            wb.setSubtitle(optData.record.getTo().getFullName(gct));
            // The refresh button gets mode 2 while loading and 1 otherwise.
            wb.setBtnRefreshMode(optData.loading ? 2 : 1);

            // A null error means no result is stored yet: the text shows either loading or no
            // data, and the timestamp is hidden.
            if (optData.error == null) {
                views = wb
                        .setTextEmpty(optData.loading ? R.string.loading : R.string.appwidget_no_data)
                        .createEmptyWidget(R.layout.fj_appwidget_empty);
                views.setViewVisibility(R.id.txt_timestamp, View.GONE);
            }
            else {
                // A failed result shows the error's message in place of the list.
                if (!optData.error.isOk()) {
                    views = wb
                            .setTextEmpty(optData.error.getMsg(gct))
                            .createEmptyWidget(R.layout.fj_appwidget_empty);
                }
                else if (optData.journeys.isEmpty()) {
                    views = wb
                            .setTextEmpty(R.string.appwidget_no_data)
                            .createEmptyWidget(R.layout.fj_appwidget_empty);
                }
                else {
                    // Only a successful result with at least one journey gets the list layout.
                    views = new RemoteViews(ctxLocaleWrp.getPackageName(), R.layout.fj_appwidget);

                    wb.setupWidgetHeader(views);

                    final Intent clickIntent = createIntentClickTemplate(ctxLocaleWrp);
                    // the template must stay mutable so list items can fill in their extras
                    final int flagMutable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
                    // FLAG_UPDATE_CURRENT replaces the extras of an existing matching
                    // PendingIntent; request code 0 is shared, which is harmless because the
                    // template carries no widget-specific data.
                    final PendingIntent clickPendingIntent = PendingIntent.getBroadcast(ctxLocaleWrp, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT | flagMutable);
                    views.setPendingIntentTemplate(R.id.list_view, clickPendingIntent);
                }

                // Reached for every stored result, whether error, empty or list, so the time of
                // that search is always shown.
                views.setViewVisibility(R.id.txt_timestamp, View.VISIBLE);
                views.setTextViewText(R.id.txt_timestamp, TimeAndDistanceUtils.getTimeToString(ctxLocaleWrp, optData.searchDateTime));
            }

            // The adapter is bound on every path with a record, including the empty layouts.
            views.setRemoteAdapter(R.id.list_view, ListWidgetService.createIntent(ctxLocaleWrp, appWidgetId));
        }

        appWidgetManager.updateAppWidget(appWidgetId, views);
        // Tells the list to reload, which calls the factory's onDataSetChanged so it re-reads the
        // stored record.
        if (notifyDataSet) {
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.list_view);
        }
    }

    /**
     * Supplies the list rows for one widget, which is identified by the id extra.
     */
    public static class ListWidgetService extends RemoteViewsService {

        public static Intent createIntent(Context context, int appWidgetId) {
            Intent intent = new Intent(context, ListWidgetService.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // Putting the intent's own URI into its data makes intents for different widget ids
            // unequal, so each widget gets its own factory instead of sharing one.
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

            return intent;
        }

        @Override
        public RemoteViewsFactory onGetViewFactory(Intent intent) {
            // Rows are rendered through a locale-aware context; a missing id becomes
            // INVALID_APPWIDGET_ID, for which no record is expected, so the list stays empty.
            return new ListRemoteViewsFactory(GlobalContext.get().getSharedPrefDb().createContextWrpWithLocale(ListWidgetService.this), intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID));
        }
    }

    /**
     * Renders a widget's list rows from a snapshot of its stored record, which onDataSetChanged
     * refreshes.
     */
    private static class ListRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

        /**
         * Static, so a single lock guards the data field for all factory instances.
         */
        private static final Object LOCK_RESULT = new Object();

        private final CustomContextWrapper context;
        private final GlobalContext gct;
        private final int widgetId;
        private AppWidgetsDb.FjAppWidgetData data;

        public ListRemoteViewsFactory(CustomContextWrapper context, int widgetId) {
            super();

            this.context = context;
            this.gct = GlobalContext.get();
            this.widgetId = widgetId;

            // Loads the record at once so getCount and getViewAt work before the first data-change
            // call.
            onDataSetChanged();
        }

        @Override
        public void onCreate() {
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public void onDataSetChanged() {
            synchronized (LOCK_RESULT) {
                // Swaps in the latest record; readers only ever see a whole record reference.
                this.data = gct.getAppWidgetsDb().getFjAppWidgetData(widgetId);

                LogUtils.d(TAG, "ListRemoteViewsFactory: onDataSetChanged : " + (data == null ? "data: null" : "data.loading: " + data.loading));
            }
        }

        @Override
        public int getCount() {
            // Example: 3 journeys give 5 positions, with 0 as "previous", 1 to 3 as journeys and 4
            // as "next"; an empty list has no rows at all, not even the two load items.
            synchronized (LOCK_RESULT) {
                // journeys plus the "previous" and "next" items
                int cnt = data == null || data.journeys.isEmpty() ? 0 : data.journeys.size() + 2;
                LogUtils.d(TAG, "ListRemoteViewsFactory: getCount(): " + cnt);
                return cnt;
            }
        }

        @Override
        public RemoteViews getViewAt(int position) {
            final AppWidgetsDb.FjAppWidgetData data;
            synchronized (LOCK_RESULT) {
                // Takes the reference under the lock and then works on this local copy, so a
                // concurrent refresh cannot change the data in the middle of a row.
                data = this.data;
            }

            // Positions outside the current data, such as after the list shrank, get a blank row.
            if (data == null || data.journeys.isEmpty() || position >= data.journeys.size() + 2) {
                return new RemoteViews(context.getPackageName(), R.layout.empty);
            }

            // The "previous" row shows a progress bar while loading, or else says whether earlier
            // journeys can still be loaded.
            if (position == 0) {
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.fj_appwidget_prev_next_item);
                if (data.loadingPrev) {
                    views.setViewVisibility(R.id.progress_bar, View.VISIBLE);
                    views.setTextViewText(R.id.text, context.getText(R.string.fj_result_loading_start));
                }
                else {
                    views.setViewVisibility(R.id.progress_bar, View.GONE);
                    views.setTextViewText(R.id.text, context.getText(data.noPreviousJourneys ? R.string.fj_result_no_more_start : R.string.fj_result_load_start));
                }

                // Tapping sends searchMode -1; onReceive ignores it while loading or when no
                // earlier journeys remain, even though the row stays clickable.
                views.setOnClickFillInIntent(R.id.root_item, createIntentClickFillInSearch(widgetId, -1));
                return views;
            }

            // The last position is the "next" row, which mirrors the "previous" row but uses the
            // end-of-list texts and searchMode 1.
            if (position == data.journeys.size() + 1) {
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.fj_appwidget_prev_next_item);
                if (data.loadingNext) {
                    views.setViewVisibility(R.id.progress_bar, View.VISIBLE);
                    views.setTextViewText(R.id.text, context.getText(R.string.fj_result_loading_end));
                }
                else {
                    views.setViewVisibility(R.id.progress_bar, View.GONE);
                    views.setTextViewText(R.id.text, context.getText(data.noNextJourneys ? R.string.fj_result_no_more_end : R.string.fj_result_load_end));
                }

                views.setOnClickFillInIntent(R.id.root_item, createIntentClickFillInSearch(widgetId, 1));
                return views;
            }

            // Shifts past the "previous" row: with 3 journeys, position 2 maps to journey index 1.
            final int jInd = position - 1;
            final CmnFindJourneys$FjJourney j = data.journeys.get(jInd);

            final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.fj_appwidget_journey);

            // The spanned text is copied first, so that replacing its spans for RemoteViews leaves
            // the journey's own text unchanged.
            final SpannableStringBuilder fromText = new SpannableStringBuilder(j.getStationFromText().textSpanned);
            BgRoundedRectSpan.replaceSpansForRemoteViews(fromText);

            final SpannableStringBuilder toText = new SpannableStringBuilder(j.getStationToText().textSpanned);
            BgRoundedRectSpan.replaceSpansForRemoteViews(toText);

            // generateTrainNames fills this builder with the accessibility text, which then
            // becomes the content description of the train numbers.
            StringBuilder contentDesc = new StringBuilder();

            views.setTextViewText(R.id.txt_train_numbers, FjResultFragment.generateTrainNames(context, j, false, false, contentDesc));
            views.setContentDescription(R.id.txt_train_numbers, contentDesc.toString());

            views.setTextViewText(R.id.txt_time1, TimeAndDistanceUtils.getTimeToString(context, j.getDepTime()));
            views.setTextViewText(R.id.txt_station1, fromText);
            views.setContentDescription(R.id.txt_station1, j.getStationFromText().contentDesc);

            views.setTextViewText(R.id.txt_vias, FjResultFragment.generateTrainVias(context, j));

            views.setTextViewText(R.id.txt_time2, TimeAndDistanceUtils.getTimeToString(context, j.getArrTime()));
            views.setTextViewText(R.id.txt_station2, toText);
            views.setContentDescription(R.id.txt_station2, j.getStationToText().contentDesc);

            views.setTextViewText(R.id.txt_duration, j.getDuration());
            views.setTextViewText(R.id.txt_distance, j.getDistance());

            // The date shown is that of the departure, taken at midnight.
            views.setTextViewText(R.id.txt_date, TimeAndDistanceUtils.getDateToStringNoDayOfWeek(context, j.getDepTime().toDateMidnight()));

            // Sends the journey index, which onReceive checks again against the current list.
            views.setOnClickFillInIntent(R.id.root_journey, createIntentClickFillInJourneyDetail(widgetId, jInd));

            return views;
        }

        @Override
        public RemoteViews getLoadingView() {
            // A blank row is shown while a row is still being built.
            return new RemoteViews(context.getPackageName(), R.layout.empty);
        }

        @Override
        public int getViewTypeCount() {
            // Must be at least the number of distinct row layouts this factory returns; empty,
            // prev/next and journey make three.
            return 10;
        }

        @Override
        public long getItemId(int position) {
            // Every row returns the same id, which is consistent with hasStableIds returning
            // false.
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }
    }
}
