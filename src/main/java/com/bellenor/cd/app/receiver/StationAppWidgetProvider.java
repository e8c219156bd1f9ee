/*
 * Draws home-screen widgets that show a station's departure or arrival board, in one of two
 * layouts picked by the concrete subclass. Stored per-widget data from AppWidgetsDb goes into
 * refreshGui, which shows either an empty or error panel or a list layout whose rows come from
 * ListWidgetService and its ListRemoteViewsFactory. The refresh button sends ACTION_REFRESH_DATA
 * back to the provider, which queues StationAppWidgetWorker for that widget. When a list layout is
 * set, refreshGui asks the manager to reload the list, and the factory then re-reads the same
 * stored data under a static lock.
 */
package com.bellenor.cd.app.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import androidx.core.app.TaskStackBuilder;

import com.bellenor.cd.api.cmn.CmnCommon$TrainPosition;
import com.bellenor.cd.api.cmn.CmnStations$GetStationTrainBoardResult;
import com.bellenor.cd.api.cmn.CmnStations$StationTrainBoardItem;
import com.bellenor.cd.api.cmn.CmnTrains$GetTrainDetailParamFromVa;
import com.bellenor.cd.api.cmn.CmnUtils$CmnTripUtils;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.activity.SdActivity;
import com.bellenor.cd.app.activity.StationAppWidgetConfigActivity;
import com.bellenor.cd.app.activity.TdActivity;
import com.bellenor.cd.app.common.AppWidgetsDb;
import com.bellenor.cd.app.common.FavHistDb;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.cd.app.work.StationAppWidgetWorker;
import com.bellenor.liban.base.CustomContextWrapper;
import com.bellenor.liban.utils.LogUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import cz.cd.mujvlak.an.R;

import org.joda.time.DateTime;

public abstract class StationAppWidgetProvider extends AppWidgetProviderBase
{
	private static final String TAG = StationAppWidgetProvider.class.getSimpleName();

	/**
	 * Private broadcast action set on the header refresh button intent built in refreshGui and
	 * matched in onReceive.
	 */
	private static final String ACTION_REFRESH_DATA = StationAppWidgetProvider.class.getSimpleName()+".ACTION_REFRESH_DATA";

	/**
	 * Draws the whole board as one list row made of stacked sections with five aligned text
	 * columns.
	 */
	public static class StationAppWidgetProviderTrainsSingleLines extends StationAppWidgetProvider {
		@Override public boolean isTrainsSingleLines() { return true; }
	}
	/**
	 * Draws one list row per board item, each with its own tap target that opens the train detail
	 * screen.
	 */
	public static class StationAppWidgetProviderSeparateTrainRows extends StationAppWidgetProvider {
		@Override public boolean isTrainsSingleLines() { return false; }
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		super.onReceive(context, intent);
		// If the intent has no widget id, -1 is passed on to the worker.
		if (ACTION_REFRESH_DATA.equals(intent.getAction())) {
			StationAppWidgetWorker.enqueueWork(intent.getIntExtra("widgetId", -1), false);
		}
	}

	@Override
	public void onUpdate(Context contextBase, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		GlobalContext gct = GlobalContext.get();
		// Wrapping the context with the locale stored in shared preferences makes every string in
		// the widget follow the app's chosen language rather than the system's.
		CustomContextWrapper context = gct.getSharedPrefDb().createContextWrpWithLocale(contextBase);
		for (int i=0; i<appWidgetIds.length; i++) {
			// Stored data can be null, for example for a widget that was never configured, and
			// refreshGui then draws the empty prompt.
			AppWidgetsDb.StationAppWidgetData data = gct.getAppWidgetsDb().getStationAppWidgetData(appWidgetIds[i]);
			refreshGui(context, appWidgetManager, appWidgetIds[i], isTrainsSingleLines(), data);
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		GlobalContext gct = GlobalContext.get();
		// Drops the stored station and board data for every removed widget, so later lookups by
		// these ids return nothing.
		gct.getAppWidgetsDb().deleteStationAppWidgetData(appWidgetIds);
	}

	public abstract boolean isTrainsSingleLines();

	/**
	 * Static and synchronized, so calls for all widgets, from the provider or elsewhere, run one
	 * at a time on the class lock. It chooses among five outcomes: no stored data, data with no
	 * result yet, a valid result with no items, a valid result with items (the only list layout),
	 * or an invalid result shown as its error message.
	 */
	public static synchronized void refreshGui(CustomContextWrapper context, AppWidgetManager appWidgetManager,
			int appWidgetId, boolean trainsSingleLines, AppWidgetsDb.StationAppWidgetData optData)
	{
		LogUtils.d(TAG, "refreshGui, widgetId: "+appWidgetId+", optData: "+(optData != null ? "!= null" : "== null"));

		boolean refreshDataChanged;
		RemoteViews views;

		WidgetBuilder builder = new WidgetBuilder(context);
		builder.setShowHeader(true);
		// The per-widget action makes each widget's intent differ under Intent.filterEquals, which
		// ignores extras, so one widget's PendingIntent is not reused for another.
		builder.setOnClickIntent(StationAppWidgetConfigActivity.createIntent(context, optData != null && optData.getArrivals(), appWidgetId, trainsSingleLines)
				.setAction("STATION_WIDGET_"+appWidgetId));
		builder.setRidIcon(R.drawable.ic_stations_large);
		// The intent names the same subclass as the widget's layout mode, so onReceive runs on the
		// matching provider.
		builder.setOnBtnRefreshClickIntent(new Intent(context, trainsSingleLines ? StationAppWidgetProviderTrainsSingleLines.class : StationAppWidgetProviderSeparateTrainRows.class)
				.setAction(ACTION_REFRESH_DATA).putExtra("widgetId", appWidgetId));

		if (optData == null) {
			refreshDataChanged = false;
			views = builder.setTitle(R.string.station_appwidget_title_empty)
					.setSubtitle(R.string.station_appwidget_subtitle_empty)
					.setTextEmpty(R.string.station_appwidget_text_empty)
					.setBtnRefreshMode(0)
					.createEmptyWidget();
		}
		else {
			final GlobalContext gct = GlobalContext.get();
			builder.setTitle(optData.getStationName());
			// Refresh button mode is 2 while loading and 1 otherwise; the unconfigured case uses
			// 0.
			builder.setBtnRefreshMode(optData.getLoading() ? 2 : 1);
			String subtitle = optData.getArrivals() ? context.getString(R.string.arrivals) : context.getString(R.string.departures);
			String loadingSuffix = optData.getLoading() ? "..." : "";

			if (optData.getResult() == null) {
				refreshDataChanged = false;
				views = builder.setSubtitle(subtitle + loadingSuffix)
						.setTextEmpty(optData.getLoading() ? R.string.loading : R.string.appwidget_no_data)
						.createEmptyWidget();
			}
			else if (optData.getResult().isValidResult()) {
				// The subtitle joins the mode, the data time put in place of the ^d^ token, and
				// the loading suffix; for departures with a 14:05 timestamp while loading, a text
				// "from ^d^" gives "Departures, from 14:05...".
				builder.setSubtitle(subtitle+", "+context.getString(R.string.data_from).replace("^d^", TimeAndDistanceUtils.getTimeToString(context, new DateTime(optData.getResultTimeStamp())))+loadingSuffix);
				if (optData.getResult().getItems().size() == 0) {
					refreshDataChanged = false;
					views = builder.setTextEmpty(R.string.appwidget_no_data)
							.createEmptyWidget();
				}
				else {
					// The list layout is built directly here, and setupWidgetHeader copies the
					// same title, subtitle and buttons onto it.
					views = new RemoteViews(context.getPackageName(), trainsSingleLines ? R.layout.station_appwidget_trains_single_lines : R.layout.station_appwidget);
					builder.setupWidgetHeader(views);

					// Only this branch attaches a list adapter, so only here must the list be told
					// to reload after the update.
					refreshDataChanged = true;

					if (!trainsSingleLines) {
						Intent pendingTrainDetailIntent = TdActivity.createWidgetTemplateIntent(context);
						pendingTrainDetailIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
						pendingTrainDetailIntent.setAction("STATION_WIDGET_TD_INTENT_TEMPLATE_" + appWidgetId);
						// Putting the intent's own URI form in its data makes the template intent
						// unique per widget under filterEquals, so widgets do not share or
						// overwrite one PendingIntent.
						pendingTrainDetailIntent.setData(Uri.parse(pendingTrainDetailIntent.toUri(Intent.URI_INTENT_SCHEME)));
						TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
						stackBuilder.addParentStack(TdActivity.class);
						stackBuilder.addNextIntent(pendingTrainDetailIntent);
						views.setPendingIntentTemplate(R.id.list_view,
								stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0)));
					}
					else {
						// In single-lines mode the row has no per-train target; tapping opens the
						// station screen for the stored station key, name and arrivals flag.
						Intent pendingTrainDetailIntent = SdActivity.createIntent(context, new SdActivity.SdActivityParam(optData.getStationKey(), new FavHistDb.SdRecord(optData.getStationKey(), optData.getStationName()), 0, optData.getArrivals()), 3);
						pendingTrainDetailIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
						pendingTrainDetailIntent.setAction("STATION_WIDGET_SD_INTENT_TEMPLATE_" + appWidgetId);
						// A widget-id URI as data keeps this template distinct per widget, as the
						// separate-rows branch does with its URI form.
						pendingTrainDetailIntent.setData(Uri.withAppendedPath(Uri.parse("widget://widget/id/"), String.valueOf(appWidgetId)));
						TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
						stackBuilder.addParentStack(SdActivity.class);
						stackBuilder.addNextIntent(pendingTrainDetailIntent);
						views.setPendingIntentTemplate(R.id.list_view,
								stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0)));
					}

					// The service intent carries the widget id and layout mode so the factory it
					// creates reads the matching stored data.
					views.setRemoteAdapter(appWidgetId, R.id.list_view, ListWidgetService.createIntent(context, appWidgetId, trainsSingleLines));
				}
			}
			else {
				refreshDataChanged = false;
				views = builder.setSubtitle(subtitle + loadingSuffix)
						.setTextEmpty(optData.getResult().getError().getMsg(gct))
						.createEmptyWidget();
			}
		}

		appWidgetManager.updateAppWidget(appWidgetId, views);
		if (refreshDataChanged) {
			// This makes the list's factory run onDataSetChanged, which reloads the stored result
			// before rows are redrawn.
			appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.list_view);
		}
	}

	public static class ListWidgetService extends RemoteViewsService
	{
		/**
		 * The intent's URI form is set as its data so each widget and mode pair gets its own
		 * factory; with identical intents the service would hand back one shared factory.
		 */
		public static Intent createIntent(Context context, int appWidgetId, boolean trainsSingleLines) {
			Intent intenet = new Intent(context, ListWidgetService.class);
			intenet.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			intenet.putExtra("BUNDLE_TRAINS_SINGLE_LINES", trainsSingleLines);
			intenet.setData(Uri.parse(intenet.toUri(Intent.URI_INTENT_SCHEME)));
			return intenet;
		}

		@Override
		public RemoteViewsFactory onGetViewFactory(Intent intent)
		{
			GlobalContext gct = GlobalContext.get();
			return new ListRemoteViewsFactory(gct.getSharedPrefDb().createContextWrpWithLocale(this),
					intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0),
					intent.getBooleanExtra("BUNDLE_TRAINS_SINGLE_LINES", false));
		}
	}

	private static class ListRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory
	{
		/**
		 * Static, so one lock guards the result field across every factory instance and widget.
		 */
		private final static Object LOCK_RESULT = new Object();
		private final CustomContextWrapper context;
		private final GlobalContext gct;
		private final int widgetId;
		private final boolean trainsSingleLines;

		/**
		 * The last valid board read from storage, or null when there is none; replaced only inside
		 * refreshData.
		 */
		private CmnStations$GetStationTrainBoardResult result;


		public ListRemoteViewsFactory(CustomContextWrapper context, int widgetId, boolean trainsSingleLines) {
			this.context = context;
			this.gct = GlobalContext.get();
			this.widgetId = widgetId;
			this.trainsSingleLines = trainsSingleLines;
			// Loading here means the result is already set before the first getCount or getViewAt
			// call.
			refreshData();
		}

		@Override public void onCreate() { }
		@Override public void onDataSetChanged() { refreshData(); }
		@Override public void onDestroy() { }
		@Override public int getCount() {
			synchronized (LOCK_RESULT) {
				refreshData();
				// Re-reads storage on every count. Single-lines mode always reports one row, since
				// the whole board sits in that row; a null result gives 0 rows.
				return result != null ? (trainsSingleLines ? 1 : result.getItems().size()) : 0;
			}
		}
		@Override public RemoteViews getViewAt(int i) {
			if (trainsSingleLines) {
				return getViewAt_TrainsSingleLines();
			}
			else {
				return getViewAt_SeparateTrainRows(i);
			}
		}
		@Override public RemoteViews getLoadingView() { return new RemoteViews(context.getPackageName(), R.layout.empty); }
		@Override public int getViewTypeCount() { return 100; }
		@Override public long getItemId(int i) { return 0; }
		@Override public boolean hasStableIds() { return false; }


		private RemoteViews getViewAt_TrainsSingleLines()
		{
			// The root row is cleared and refilled each time, so views from an earlier call never
			// pile up.
			RemoteViews rootView = new RemoteViews(context.getPackageName(), R.layout.station_appwidget_item_trains_single_lines_root);
			rootView.removeAllViews(R.id.root_sections);

			Resources res = context.getResources();
			int textColor = res.getColor(R.color.text_primary);
			int secondaryColor = res.getColor(R.color.text_secondary);
			int colorDelayTrue = res.getColor(R.color.delay_true);
			int colorDelayFalse = res.getColor(R.color.delay_false);

			RemoteViews sectionView = null;
			for (CmnStations$StationTrainBoardItem item : result.getItems()) {
				// A new section with empty columns starts for the first item and after each item
				// that added a via line, and it is added to the root before it is filled.
				if (sectionView == null) {
					sectionView = new RemoteViews(context.getPackageName(), R.layout.station_appwidget_item_trains_single_lines);
					sectionView.removeAllViews(R.id.root_column_train_names);
					sectionView.removeAllViews(R.id.root_column_dirs);
					sectionView.removeAllViews(R.id.root_column_times);
					sectionView.removeAllViews(R.id.root_column_platforms);
					sectionView.removeAllViews(R.id.root_column_delays);
					rootView.addView(R.id.root_sections, sectionView);
				}

				// Items with table train info 8, 2, 1 or 4 have every cell drawn struck through.
				final boolean restrictedTrain = item.getTableTrainInfo() == 8
						|| item.getTableTrainInfo() == 2
						|| item.getTableTrainInfo() == 1
						|| item.getTableTrainInfo() == 4;
				addTextView(sectionView, R.id.root_column_train_names, CmnUtils$CmnTripUtils.generateTrainName(item.getTrainType(), item.getTrainId().getTrainNumber(), ""),  textColor, false, restrictedTrain);
				addTextView(sectionView, R.id.root_column_dirs, item.getDirection(),  secondaryColor, true, restrictedTrain);
				addTextView(sectionView, R.id.root_column_times, TimeAndDistanceUtils.getTimeToString(context, item.getDateTime()), textColor, false, restrictedTrain);
				addTextView(sectionView, R.id.root_column_platforms, item.getPlatformShort(), secondaryColor, false, restrictedTrain);
				// Every branch adds exactly one delay cell, even an empty one, so each column gets
				// one cell per item and the rows stay aligned. More than one position shows "!!";
				// a single position shows its non-negative delay minutes when valid, or "!!" when
				// it can only produce text.
				if (item.getPositions().size() > 1) {
					addTextView(sectionView, R.id.root_column_delays, "!!",  colorDelayTrue, false, restrictedTrain);
				}
				else if (item.getPositions().size() == 1) {
					final CmnCommon$TrainPosition position = item.getPositions().get(0);
					if (position.isValidMinutes()) {
						addTextView(sectionView, R.id.root_column_delays, String.valueOf(position.getDelayMinutesValidNotNegative()), position.isLongDelay() ? colorDelayTrue : colorDelayFalse, false, restrictedTrain);
					}
					else if (position.canGenerateText()) {
						addTextView(sectionView, R.id.root_column_delays, "!!",  colorDelayTrue, false, restrictedTrain);
					}
					else {
						addTextView(sectionView, R.id.root_column_delays, "",  colorDelayTrue, false, restrictedTrain);
					}
				}
				else {
					addTextView(sectionView, R.id.root_column_delays, "",  colorDelayTrue, false, restrictedTrain);
				}

				if (item.getInfoInDirection()) {
					// The via line goes straight into the root, between sections and outside the
					// columns; resetting sectionView makes the next item open a new section. For
					// items A, B (with via), C: section one holds A and B, then B's via line, then
					// section two holds C.
					addTextView(rootView, R.id.root_sections, item.getVias(),  secondaryColor, R.layout.station_appwidget_item_text_via, restrictedTrain);
					sectionView = null;
				}
			}
			// An empty fill-in intent lets a tap launch the station-screen template unchanged.
			rootView.setOnClickFillInIntent(R.id.root_columns, new Intent());

			return rootView;
		}

		/**
		 * The fill flag picks the layout that stretches, used only for the direction column.
		 */
		private void addTextView(RemoteViews parent, int residColumn, String text, int color, boolean fill, boolean restrictedTrainStrike) {
			addTextView(parent, residColumn, text, color, fill ? R.layout.station_appwidget_item_text_fill : R.layout.station_appwidget_item_text, restrictedTrainStrike);
		}

		private void addTextView(RemoteViews parent, int residParent, String text, int color, int ridLayout, boolean restrictedTrainStrike)
		{
			RemoteViews textView = new RemoteViews(context.getPackageName(), ridLayout);
			// Struck-through text is built as HTML with a strike tag and parsed into styled text.
			textView.setTextViewText(R.id.text, restrictedTrainStrike ? CustomHtml.fromHtml(CustomHtml.getStrikeTag(text)) : text);
			textView.setTextColor(R.id.text, color);
			parent.addView(residParent, textView);
		}


		private RemoteViews getViewAt_SeparateTrainRows(int position)
		{
			// The field is copied under the lock and then used as a local, so a refreshData
			// running at the same time cannot swap the board partway through drawing the row.
			CmnStations$GetStationTrainBoardResult result;
			synchronized (LOCK_RESULT) {
				result = this.result;
			}
			// The position may come from a count taken on an earlier, longer board, so it is
			// checked against the copied list before use.
			if (result != null && position < result.getItems().size())
			{
				CmnStations$StationTrainBoardItem item = result.getItems().get(position);

				RemoteViews rv = new RemoteViews(context.getPackageName(), item.getInfoInDirection()
						? R.layout.station_appwidget_item_vias : R.layout.station_appwidget_item_novias);

				CharSequence trainSubName = CmnUtils$CmnTripUtils.generateTrainName(item.getTrainType(), item.getTrainId().getTrainNumber(), "");
				// The time gets the arrival or departure abbreviation matching the query's mode,
				// e.g. the departure abbreviation, a space, then "14:05".
				CharSequence time = context.getString(result.getParam().getArrivals() ? R.string.arrival_abbrev_lower : R.string.departure_abbrev_lower)
						+" "+TimeAndDistanceUtils.getTimeToString(context, item.getDateTime());
				CharSequence direction = item.getDirection();
				CharSequence via = item.getVias();
				CharSequence company = item.getOwner();
				CharSequence platform = item.getPlatform();

				// For these table train info values the text cells are struck through and the
				// platform is replaced by a colored notice: the detour string for 8 and the
				// not-in-service string for 1, 2 and 4.
				if (item.getTableTrainInfo() == 1
						|| item.getTableTrainInfo() == 2
						|| item.getTableTrainInfo() == 4
						|| item.getTableTrainInfo() == 8) {
					trainSubName = CustomHtml.fromHtml(CustomHtml.getStrikeTag(trainSubName.toString()));
					time = CustomHtml.fromHtml(CustomHtml.getStrikeTag(time.toString()));
					direction = CustomHtml.fromHtml(CustomHtml.getStrikeTag(direction.toString()));
					via = CustomHtml.fromHtml(CustomHtml.getStrikeTag(via.toString()));
					company = CustomHtml.fromHtml(CustomHtml.getStrikeTag(company.toString()));

					String platformText = context.getString(item.getTableTrainInfo() == 8 ? R.string.sd_train_detour : R.string.sd_train_not_in_service);
					platform = CustomHtml.fromHtml(CustomHtml.getFontColorTag(platformText, context.getResources().getColor(R.color.train_restriction)));
				}

				rv.setTextViewText(R.id.txt_train_name, trainSubName);
				rv.setTextViewText(R.id.txt_time, time);
				rv.setTextViewText(R.id.txt_station, direction);
				rv.setTextViewText(R.id.txt_owner, company);
				rv.setTextViewText(R.id.txt_platform, platform);

				// Only the via layout has a vias text view, so the text is set only when that
				// layout was inflated.
				if (item.getInfoInDirection()) {
					rv.setTextViewText(R.id.txt_vias, via);
				}

				// The delay badge shows a fixed text when there is more than one position, shows
				// the single position's short text when it has one, and is hidden otherwise.
				if (item.getPositions().size() > 1) {
					rv.setViewVisibility(R.id.txt_delay, View.VISIBLE);
					rv.setInt(R.id.txt_delay, "setBackgroundResource", R.drawable.bg_delay_true_small);
					rv.setTextViewText(R.id.txt_delay, context.getString(R.string.delay_more_positions_widget));
				}
				else if (item.getPositions().size() == 1 && item.getPositions().get(0).canGenerateText()) {
					CmnCommon$TrainPosition delays = item.getPositions().get(0);
					rv.setViewVisibility(R.id.txt_delay, View.VISIBLE);
					rv.setInt(R.id.txt_delay, "setBackgroundResource", delays.isPositiveDelay() ? R.drawable.bg_delay_true_small : R.drawable.bg_delay_false_small);
					rv.setTextViewText(R.id.txt_delay, delays.generateShortDelayText(context));
				}
				else {
					rv.setViewVisibility(R.id.txt_delay, View.GONE);
				}

				// The fill-in intent holds this train's detail parameters and is merged into the
				// TdActivity template set in refreshGui. The last flag is true unless the id is an
				// IPWS train id whose decoded third part is negative.
				rv.setOnClickFillInIntent(R.id.root_item, TdActivity.createWidgetFillInIntent(new CmnTrains$GetTrainDetailParamFromVa(item.getId(), item.getTrainId(), true, true), 3,
						!CmnUtils$CmnTripUtils.isTrainIdFromIpws(item.getId()) || CmnUtils$CmnTripUtils.decodeIpwsTrainId(item.getId()).getThird() >= 0));

				return rv;
			}
			else {
				// The mismatch is logged to Crashlytics and an empty row is returned instead of
				// throwing.
				FirebaseCrashlytics.getInstance().log("E/"+TAG+": ListRemoteViewsFactory: getViewAt_SeparateTrainRows: Index out of range: result.getItems().size(): "
						+(result == null ? "null" : result.getItems().size())+", position: "+position);
				return new RemoteViews(context.getPackageName(), R.layout.empty);
			}
		}


		private void refreshData()
		{
			synchronized (LOCK_RESULT) {
				AppWidgetsDb.StationAppWidgetData data = gct.getAppWidgetsDb().getStationAppWidgetData(widgetId);
				// A missing record, a missing result or an invalid result all clear the field, so
				// the list then reports zero rows while the header panel shows the state.
				this.result = (data == null || data.getResult() == null || !data.getResult().isValidResult()) ? null : data.getResult();
			}
		}
	}
}
