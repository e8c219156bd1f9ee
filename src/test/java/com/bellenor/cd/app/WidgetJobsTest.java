/*
 * Exercises each home-screen widget provider under Robolectric the way a launcher would. A widget
 * is placed through the shadow AppWidgetManager, configured through the activity named in the
 * provider's XML or through the app's own picker flow, and then checked through the views the host
 * holds, the rows its RemoteViewsService produces, the AppWidgetsDb records, and scheduled alarms,
 * work or notifications. HostAppWidgetManager sends every widget call to the application context's
 * manager, so updates made from other contexts land where widgets.getViewFor reads. Tests that fix
 * the Joda clock rely on tearDown to restore the system clock.
 */
package com.bellenor.cd.app;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.bellenor.cd.app.activity.FjAppWidgetConfigActivityFrom;
import com.bellenor.cd.app.activity.FjAppWidgetConfigActivityTo;
import com.bellenor.cd.app.activity.StationAppWidgetConfigActivity;
import com.bellenor.cd.app.common.AppWidgetsDb;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.receiver.AppWidgetAlarmReceiver;
import com.bellenor.cd.app.receiver.FjAppWidgetProvider;
import com.bellenor.cd.app.receiver.IkAppWidgetProvider;
import com.bellenor.cd.app.receiver.StationAppWidgetProvider;
import com.bellenor.cd.app.receiver.TicketAppWidgetProvider;
import com.bellenor.cd.app.receiver.TrainAppWidgetProvider;
import com.bellenor.cd.app.work.TrainAppWidgetWorker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;


import cz.cd.mujvlak.an.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.bellenor.cd.app.StubApp.waitUntil;

/** The home-screen widgets as the host creates, configures and updates them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = WidgetJobsTest.HostAppWidgetManager.class)
public class WidgetJobsTest {
	/**
	 * On a device every AppWidgetManager talks to the one system service; under Robolectric each context (the app
	 * makes locale contexts with createConfigurationContext) gets its own manager with its own widgets. This one
	 * hands every call for a widget to the application's manager, the host's view of the widgets.
	 */
	@Implements(AppWidgetManager.class)
	public static class HostAppWidgetManager extends ShadowAppWidgetManager {
		/**
		 * The real manager behind this shadow; comparing it with host() tells the application's
		 * manager apart from a manager of another context.
		 */
		@RealObject private AppWidgetManager self;
		/** The provider of each placed widget, as the host knows it (createWidget records none). */
		static final java.util.Map<Integer, AppWidgetProviderInfo> placed = new java.util.HashMap<>();

		/**
		 * The application context's manager, the same instance setUp wraps in widgets.
		 */
		private static AppWidgetManager host() { return AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()); }

		@Implementation @Override
		protected void updateAppWidget(int appWidgetId, RemoteViews views) {
			// A call on another context's manager is forwarded once to the host's manager; there
			// host() equals self, so it reaches super and forwarding cannot loop.
			if (host() != self) host().updateAppWidget(appWidgetId, views);
			else super.updateAppWidget(appWidgetId, views);
		}

		@Implementation @Override
		protected void updateAppWidget(int[] appWidgetIds, RemoteViews views) {
			if (host() != self) host().updateAppWidget(appWidgetIds, views);
			else super.updateAppWidget(appWidgetIds, views);
		}

		@Implementation @Override
		protected int[] getAppWidgetIds(ComponentName provider) {
			// Forwarded like the updates, so every context sees the host's list of ids for a
			// provider.
			return host() != self ? host().getAppWidgetIds(provider) : super.getAppWidgetIds(provider);
		}

		@Implementation @Override
		protected AppWidgetProviderInfo getAppWidgetInfo(int appWidgetId) {
			// Non-host managers return the host's answer; the host falls back to placed, because
			// createWidget stores no provider info and the lookup would otherwise return null.
			if (host() != self) return host().getAppWidgetInfo(appWidgetId);
			AppWidgetProviderInfo info = super.getAppWidgetInfo(appWidgetId);
			return info != null ? info : placed.get(appWidgetId);
		}

		@Implementation @Override
		protected Bundle getAppWidgetOptions(int appWidgetId) {
			// Options are forwarded the same way, so every context reads the options the host
			// keeps.
			return host() != self ? host().getAppWidgetOptions(appWidgetId) : super.getAppWidgetOptions(appWidgetId);
		}
	}

	private Application app;
	/**
	 * The shadow of the application's manager, used to place widgets and read the views the host
	 * shows.
	 */
	private ShadowAppWidgetManager widgets;

	@Before
	public void setUp() throws Exception {
		// Points the app at the local servers.
		StubApp.useStubServers();
		app = RuntimeEnvironment.getApplication();
		GlobalContext.get().getCommonDb().setTutorialFinished(true);
		widgets = shadowOf(AppWidgetManager.getInstance(app));
		// Makes each update build the view anew from its RemoteViews, so getViewFor shows the
		// latest layout, including a switch from the empty layout to a list.
		widgets.setAlwaysRecreateViewsDuringUpdate(true);
	}

	@After
	public void tearDown() {
		// Several tests fix the Joda clock; restoring it keeps later tests on real time.
		org.joda.time.DateTimeUtils.setCurrentMillisSystem();
	}

	static String text(View root, int id) {
		TextView v = root.findViewById(id);
		// Fails with the resource entry name of the missing view rather than with a
		// NullPointerException.
		assertNotNull("no view " + root.getResources().getResourceEntryName(id), v);
		return v.getText().toString();
	}

	/**
	 * Resolved from the application's resources, the same ones the widgets use for their texts.
	 */
	private String str(int id) { return app.getString(id); }

	/** A widget placed by the host: the provider gets its first update (APPWIDGET_UPDATE). */
	private int place(Class<? extends AppWidgetProvider> provider) {
		// Placed with the empty layout; the provider's first update then replaces it.
		int id = widgets.createWidget(provider, R.layout.empty_appwidget);
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(app, provider);
		// Registers the provider in placed so getAppWidgetInfo can answer for this id.
		HostAppWidgetManager.placed.put(id, info);
		return id;
	}

	/** The host opens the activity the provider's XML names as android:configure, with the widget id only. */
	private Activity hostConfigures(Class<? extends AppWidgetProvider> provider, int id) throws Exception {
		// The receiver's meta-data points at the appwidget-provider XML; the loop after the next
		// line skips to its first start tag, the root element.
		android.content.pm.ActivityInfo r = app.getPackageManager().getReceiverInfo(new ComponentName(app, provider), PackageManager.GET_META_DATA);
		android.content.res.XmlResourceParser xml = app.getResources().getXml(r.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
		while (xml.next() != android.content.res.XmlResourceParser.START_TAG) ;
		// Reads android:configure by the Android namespace URI; the activity is launched with the
		// configure action and the widget id only.
		String configure = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "configure");
		assertNotNull("no configure activity", configure);
		return StubApp.launch(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClassName(app, configure).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
	}

	/** Types into a place/train picker and taps the first suggestion that contains the text. */
	static void pick(Activity picker, String typed, String expected) throws Exception {
		ShadowActivity.PermissionsRequest asked = shadowOf(picker).getLastRequestedPermission();
		// If the picker asked for location, each requested permission is answered as denied, so
		// the picker goes on without a position and relies on the typed text.
		if (asked != null) { // the user refuses the location
			int[] denied = new int[asked.requestedPermissions.length];
			java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
			picker.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
		}
		((EditText) picker.findViewById(R.id.edit_text)).setText(typed);
		ListView list = picker.findViewById(android.R.id.list);
		// Waits until a suggestion contains the expected text, then taps that row; idling
		// afterwards lets the tap's result or next activity start be processed.
		waitUntil(() -> indexOf(list, expected) >= 0);
		int pos = indexOf(list, expected);
		StubApp.tapRow(list, pos);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds each row through the adapter with no convertView instead of reading list children, so
	 * rows that are not laid out also count; returns the first match, or -1.
	 */
	private static int indexOf(ListView list, String expected) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (allText(row).contains(expected)) return i;
		}
		return -1;
	}

	/**
	 * Depth-first; every TextView (buttons included) adds its text and a newline, and child groups
	 * are walked in order.
	 */
	static String allText(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) sb.append(allText(((android.view.ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	/** The list rows the host would show, through the widget's RemoteViewsService. */
	private String listRows(Class<? extends RemoteViewsService> service, Intent intent) {
		// setupService creates the service, and onGetViewFactory gets the same intent the widget's
		// list uses. onDataSetChanged must run before getCount, since that is when the factory
		// loads its rows.
		RemoteViewsService.RemoteViewsFactory f = Robolectric.setupService(service).onGetViewFactory(intent);
		f.onDataSetChanged();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < f.getCount(); i++) {
			RemoteViews rv = f.getViewAt(i);
			// Each row is applied into a throwaway FrameLayout and followed by "|\n"; for example,
			// three rows give four pieces when split on "|", which is why callers subtract 1.
			sb.append(allText(rv.apply(app, new FrameLayout(app)))).append("|\n");
		}
		return sb.toString();
	}

	/** The journey widget's setup as the user does it: origin, then destination; then its first search. */
	private void configureJourneyWidget(int id) throws Exception {
		// The origin picker starts the destination picker itself once a place is chosen.
		Activity from = StubApp.launch(FjAppWidgetConfigActivityFrom.createIntent(app, id));
		pick(from, "Praha hl", "Praha hl.n.");
		Intent toIntent = shadowOf(from).getNextStartedActivity();
		assertEquals(FjAppWidgetConfigActivityTo.class.getName(), toIntent.getComponent().getClassName());
		Activity to = StubApp.launch(toIntent);
		pick(to, "Kol", "Kolín");
		// The destination picker ends the setup: RESULT_OK and the same widget id are what the
		// host needs to keep the widget.
		assertEquals(Activity.RESULT_OK, shadowOf(to).getResultCode());
		assertEquals(id, shadowOf(to).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

		AppWidgetsDb db = GlobalContext.get().getAppWidgetsDb();
		// An error object is set once the first search has ended, whether it succeeded or not;
		// callers check isOk themselves.
		waitUntil(() -> db.getFjAppWidgetData(id) != null && !db.getFjAppWidgetData(id).loading && db.getFjAppWidgetData(id).error != null);
	}

	@Test
	public void journeyWidgetConfiguredShowsJourneys() throws Exception {
		int id = place(FjAppWidgetProvider.class);
		// Before setup, the widget shows its empty-state text.
		assertEquals(str(R.string.fj_appwidget_text_empty), text(widgets.getViewFor(id), R.id.txt_empty));

		configureJourneyWidget(id);
		AppWidgetsDb db = GlobalContext.get().getAppWidgetsDb();
		AppWidgetsDb.FjAppWidgetData data = db.getFjAppWidgetData(id);
		assertTrue(data.error.isOk());
		assertFalse(data.journeys.isEmpty());

		View widget = widgets.getViewFor(id);
		assertEquals("Praha hl.n.", text(widget, R.id.txt_title));
		assertEquals("Kolín", text(widget, R.id.txt_subtitle));
		String rows = listRows(FjAppWidgetProvider.ListWidgetService.class, FjAppWidgetProvider.ListWidgetService.createIntent(app, id));
		assertTrue(rows, rows.contains("Praha hl.n.") && rows.contains("Kolín"));
		assertTrue(rows, rows.contains(str(R.string.fj_result_load_end)));

		// "next journeys" row: more journeys are appended after the loaded ones
		int before = data.journeys.size();
		// Imitates the click on the widget's next-journeys row: the action string and the widgetId
		// and searchMode extras the provider receives from that row.
		app.sendBroadcast(new Intent(app, FjAppWidgetProvider.class).setAction("FjAppWidgetProvider.ACTION_CLICK1")
				.putExtra("widgetId", id).putExtra("searchMode", 1));
		waitUntil(() -> !db.getFjAppWidgetData(id).loadingNext && db.getFjAppWidgetData(id).journeys.size() > before);
		// The first journey's departure is unchanged, so the new journeys were appended rather
		// than replacing the loaded ones.
		assertEquals(data.journeys.get(0).getDepTime(), db.getFjAppWidgetData(id).journeys.get(0).getDepTime());
	}

	@Test
	public void stationWidgetConfiguredShowsDepartures() throws Exception {
		// This provider class selects the separate-rows layout; the single-lines test uses the
		// other class.
		int id = place(StationAppWidgetProvider.StationAppWidgetProviderSeparateTrainRows.class);
		assertEquals(str(R.string.station_appwidget_text_empty), text(widgets.getViewFor(id), R.id.txt_empty));

		Activity config = hostConfigures(StationAppWidgetProvider.StationAppWidgetProviderSeparateTrainRows.class, id);
		pick(config, "Kol", "Kolín");
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());

		AppWidgetsDb db = GlobalContext.get().getAppWidgetsDb();
		waitUntil(() -> db.getStationAppWidgetData(id) != null && db.getStationAppWidgetData(id).getResult() != null);
		AppWidgetsDb.StationAppWidgetData data = db.getStationAppWidgetData(id);
		// The layout choice and the departures (not arrivals) mode are taken from the placed
		// provider class.
		assertFalse(data.getTrainsSingleLines());
		assertFalse(data.getArrivals());
		assertTrue(data.getResult().isValidResult());
		assertFalse(data.getResult().getItems().isEmpty());

		View widget = widgets.getViewFor(id);
		assertEquals("Kolín", text(widget, R.id.txt_title));
		assertTrue(text(widget, R.id.txt_subtitle).startsWith(str(R.string.departures)));
		String rows = listRows(StationAppWidgetProvider.ListWidgetService.class, StationAppWidgetProvider.ListWidgetService.createIntent(app, id, false));
		// One row per board item.
		assertEquals(data.getResult().getItems().size(), rows.split("\\|").length - 1);
		assertTrue(rows, rows.contains(data.getResult().getItems().get(0).getDirection()));
	}

	@Test
	public void stationWidgetSingleLinesTakesItsLayoutFromTheProvider() throws Exception {
		// Same flow with the single-lines provider class, which must set getTrainsSingleLines in
		// the stored data.
		int id = place(StationAppWidgetProvider.StationAppWidgetProviderTrainsSingleLines.class);
		Activity config = hostConfigures(StationAppWidgetProvider.StationAppWidgetProviderTrainsSingleLines.class, id);
		pick(config, "Pardub", "Pardubice hl.n.");
		AppWidgetsDb db = GlobalContext.get().getAppWidgetsDb();
		waitUntil(() -> db.getStationAppWidgetData(id) != null && db.getStationAppWidgetData(id).getResult() != null);
		assertTrue(db.getStationAppWidgetData(id).getTrainsSingleLines());
		String rows = listRows(StationAppWidgetProvider.ListWidgetService.class, StationAppWidgetProvider.ListWidgetService.createIntent(app, id, true));
		assertEquals(1, rows.split("\\|").length - 1); // the whole board in one row
		assertTrue(rows, rows.contains(db.getStationAppWidgetData(id).getResult().getItems().get(0).getDirection()));
	}

	@Test
	public void trainWidgetConfiguredFollowsTheTrain() throws Exception {
		int id = place(TrainAppWidgetProvider.class);
		assertEquals(str(R.string.train_appwidget_text_empty), text(widgets.getViewFor(id), R.id.txt_empty));

		// the widget follows today's run, which shows as gone from 30 minutes after its arrival: at 07:30, on its way (07:05–08:00)
		org.joda.time.DateTimeUtils.setCurrentMillisFixed(new org.joda.time.DateTime().withTime(7, 30, 0, 0).getMillis());
		// Configured after the clock is fixed, so the train search runs at 07:30 on today's run.
		Activity config = hostConfigures(TrainAppWidgetProvider.class, id);
		pick(config, "9005", "9005");
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());

		AppWidgetsDb db = GlobalContext.get().getAppWidgetsDb();
		waitUntil(() -> db.getTrainAppWidgetData(id) != null && db.getTrainAppWidgetData(id).getResult() != null);
		AppWidgetsDb.TrainAppWidgetData data = db.getTrainAppWidgetData(id);
		assertEquals("9005", data.getNumber());
		assertTrue(data.getResult().isValidResult());
		// Each TrainAppWidgetWorker tagged work must have succeeded; if none was scheduled, the
		// loop checks nothing.
		for (WorkInfo w : WorkManager.getInstance(app).getWorkInfosByTag(TrainAppWidgetWorker.class.getName()).get())
			assertEquals(WorkInfo.State.SUCCEEDED, w.getState()); // the refresh ends as done
		assertTrue(text(widgets.getViewFor(id), R.id.txt_title), text(widgets.getViewFor(id), R.id.txt_title).contains("9005"));
	}

	/** The next stop is also where the user gets out (the last stop): its button on the widget still opens the stop's board. */
	@Test
	public void trainWidgetNextStopThatIsAlsoTheOutStopOpensItsBoard() throws Exception {
		int id = place(TrainAppWidgetProvider.class);
		// 07:30: train 9005 (07:05–08:00) has only its last stop ahead
		org.joda.time.DateTimeUtils.setCurrentMillisFixed(new org.joda.time.DateTime().withTime(7, 30, 0, 0).getMillis());
		// The configure activity opens and the train is picked in one step, with the clock already
		// at 07:30.
		pick(hostConfigures(TrainAppWidgetProvider.class, id), "9005", "9005");
		AppWidgetsDb db = GlobalContext.get().getAppWidgetsDb();
		waitUntil(() -> db.getTrainAppWidgetData(id) != null && db.getTrainAppWidgetData(id).getResult() != null);
		View widget = widgets.getViewFor(id);
		// Only the last stop is ahead, so the next stop and the out stop show the same name.
		assertEquals(text(widget, R.id.txt_out_stop_name), text(widget, R.id.txt_next_stop_name));

		while (shadowOf(app).getNextStartedActivity() != null) ;
		// The click goes through the view built from the RemoteViews, which fires its pending
		// intent; the loop below drains all starts and keeps the last SdActivity.
		widget.findViewById(R.id.btn_next_stop_root).performClick();
		Intent started, board = null;
		while ((started = shadowOf(app).getNextStartedActivity()) != null)
			if (com.bellenor.cd.app.activity.SdActivity.class.getName().equals(started.getComponent().getClassName())) board = started;
		assertNotNull("the next stop's board did not open", board);
	}

	@Test
	public void ticketAndCardWidgetsShowTheirEmptyStates() throws Exception {
		int ticket = place(TicketAppWidgetProvider.class);
		// The ticket widget shows its empty text before any sign-in.
		assertEquals(str(R.string.ticket_appwidget_text_empty), text(widgets.getViewFor(ticket), R.id.txt_empty));

		int card = place(IkAppWidgetProvider.class);
		View v = widgets.getViewFor(card);
		// With no card signed in, the card widget shows the no-card text and a visible sign-in
		// button.
		assertEquals(str(R.string.ik_appwidget_no_ik), text(v, R.id.txt_empty));
		// signed out: the button leads to the sign-in
		assertEquals(str(R.string.login_btn), text(v, R.id.btn_empty));
		assertEquals(View.VISIBLE, v.findViewById(R.id.btn_empty).getVisibility());
	}

	/** The host's update of a ticket widget after the sign-in's sync stored the tickets: the list shows their trains. */
	@Test
	public void ticketWidgetListsTheStoredTickets() throws Exception {
		int id = place(TicketAppWidgetProvider.class);
		// useStubServers returns the servers object that signIn needs.
		TicketsJobsTest.signIn(StubApp.useStubServers(), "widget@tickets.example");
		TicketsJobsTest.runTicketSyncs();
		waitUntil(() -> GlobalContext.get().getTicketsDb().getTickets().size() > 0);
		// today's tickets count as current until their validity ends: early in the day
		org.joda.time.DateTimeUtils.setCurrentMillisFixed(new org.joda.time.DateMidnight().toDateTime().plusMinutes(1).getMillis());

		// The update broadcast names the provider and this widget's id, as the host sends it.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(new ComponentName(app, TicketAppWidgetProvider.class))
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
		shadowOf(Looper.getMainLooper()).idle();
		// The list view is present, so the provider switched from the empty layout to the ticket
		// list.
		assertNotNull(widgets.getViewFor(id).findViewById(R.id.list_view));
		String rows = listRows(TicketAppWidgetProvider.ListWidgetService.class, TicketAppWidgetProvider.ListWidgetService.createIntent(app, id));
		for (String s : new String[] {"1000001", "1000005", "121", "9003", "Praha hl.n.", "Kolín"}) assertTrue(rows, rows.contains(s));
		assertFalse(rows, rows.contains("1000006")); // an old ticket is not listed
	}

	/** A signed-in user with a synced card: the card widget shows the card and its QR page. */
	@Test
	public void cardWidgetShowsTheCardsQrCode() throws Exception {
		// With the choreographer paused, endless animations post no frames, so idling the looper
		// can finish.
		org.robolectric.shadows.ShadowChoreographer.setPaused(true); // the card screens animate without end
		String email = "widget-card@example.org";
		stubserver.StubServers servers = StubApp.useStubServers();
		servers.addAccount("Jana", "Novakova", email, "pin-secret");
		// The account and the virtual card are created on the server before the sign-in, so the
		// sign-in's sync can return the card.
		String card = servers.addVirtualCard(email, "Jana|NOVAKOVA", "19900501");
		// The login screen finishing means the sign-in succeeded.
		assertTrue(AccountJobsTest.login(email, "pin-secret").isFinishing());
		// The widget is placed only after the profile shows its card section, so its first update
		// runs with the card already on the device.
		Activity p = StubApp.launch(com.bellenor.cd.app.activity.ProfileActivity.createIntent(app, 0));
		waitUntil(() -> p.findViewById(R.id.root_ik).getVisibility() == View.VISIBLE); // its wait moves the clock on
		assertEquals(View.VISIBLE, p.findViewById(R.id.root_ik).getVisibility());

		int id = place(IkAppWidgetProvider.class);
		View v = widgets.getViewFor(id);
		// Spaces are removed from the subtitle before it is compared with the card number from its
		// second character on.
		assertTrue(text(v, R.id.txt_subtitle).replace(" ", "").contains(card.substring(1)));
		android.view.ViewGroup flipper = v.findViewById(R.id.view_flipper);
		assertTrue(flipper.getChildCount() > 0);
		assertNotNull(((android.widget.ImageView) flipper.getChildAt(0).findViewById(R.id.img_qr_code)).getDrawable());
		// No empty-state text in the card layout.
		assertEquals(null, v.findViewById(R.id.txt_empty));
	}

	private ShadowAlarmManager alarms() { return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)); }

	private ShadowAlarmManager.ScheduledAlarm widgetAlarm() {
		// Finds the alarm whose PendingIntent targets AppWidgetAlarmReceiver; returns null when
		// none is scheduled.
		for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
			if (a.operation != null && AppWidgetAlarmReceiver.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) return a;
		}
		return null;
	}

	/** A widget that needs data keeps a 15-minute alarm; a reboot sets it again; with no widget left it cancels itself. */
	@Test
	public void refreshAlarmFollowsTheWidgets() throws Exception {
		int id = place(StationAppWidgetProvider.StationAppWidgetProviderSeparateTrainRows.class);
		// Launched directly with an explicit intent rather than through the provider's XML; the
		// picker flow is the same.
		Activity config = StubApp.launch(new Intent(app, StationAppWidgetConfigActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		pick(config, "Kol", "Kolín");
		AppWidgetsDb db = GlobalContext.get().getAppWidgetsDb();
		waitUntil(() -> db.getStationAppWidgetData(id).getResult() != null);
		ShadowAlarmManager.ScheduledAlarm alarm = widgetAlarm();
		assertNotNull(alarm);
		// 15 × 60000 = 900000 ms between refreshes.
		assertEquals(15 * 60000L, alarm.interval);

		// reboot: the alarms are gone; BOOT_COMPLETED sets it again and refreshes at once
		((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
		// The timestamp is taken before the reboot broadcast; the 5 ms sleep lets the refreshed
		// timestamp be strictly greater.
		long before = db.getStationAppWidgetData(id).getResultTimeStamp();
		Thread.sleep(5);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		waitUntil(() -> db.getStationAppWidgetData(id).getResultTimeStamp() > before && !db.getStationAppWidgetData(id).getLoading());
		// BOOT_COMPLETED has scheduled the refresh alarm again.
		assertNotNull(widgetAlarm());

		// the widget is removed: the next alarm finds nothing to refresh and cancels itself
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.setComponent(new ComponentName(app, StationAppWidgetProvider.StationAppWidgetProviderSeparateTrainRows.class))
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		shadowOf(Looper.getMainLooper()).idle();
		// The delete broadcast removes the widget's stored data.
		assertEquals(null, db.getStationAppWidgetData(id));
		// Firing the alarm by hand runs the receiver, which finds no widget to refresh and cancels
		// the alarm.
		widgetAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, widgetAlarm());
	}

	/** Offline search as the app reaches it: no timetable downloaded, so a search kept offline ends in the app's "download timetables" error. */
	@Test
	public void offlineSearchWithoutTimetableAsksForDownload() throws Exception {
		GlobalContext gct = GlobalContext.get();
		// No timetable is installed, so an offline search has no data to use.
		assertFalse(gct.getEngine().isAnyTt());
		assertEquals(0, gct.getEngine().getTtsCount());
		int id = place(FjAppWidgetProvider.class);
		// The online setup search runs first and gives the journeys count kept below.
		configureJourneyWidget(id);
		int journeys = gct.getAppWidgetsDb().getFjAppWidgetData(id).journeys.size();

		// With offline preferred, the refresh click runs its search offline and fails.
		gct.getSharedPrefDb().setPreferOffline(true);
		// Reset so the wait below sees only a toast raised by this click.
		ShadowToast.reset();
		widgets.getViewFor(id).findViewById(R.id.btn_refresh).performClick();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(str(R.string.err_must_download_data_for_offline)));
		AppWidgetsDb.FjAppWidgetData data = gct.getAppWidgetsDb().getFjAppWidgetData(id);
		assertFalse(data.loading);
		assertEquals(journeys, data.journeys.size()); // the journeys found before stay
	}

	/** The card library's product alarm posts its notification when it fires. */
	@Test
	public void cardProductAlarmPostsNotification() throws Exception {
		// Scheduled one hour ahead; the scheduled alarm must keep that exact time.
		java.util.Date at = new java.util.Date(System.currentTimeMillis() + 3600_000L);
		cz.solretra.mapphonelib.alarms.MapPhoneAlarmManager.setupAlarmNotification(app, at, "Monthly pass", str(cz.solretra.mapphonelib.R.string.validity_end_message));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertNotNull(alarm);
		assertEquals(at.getTime(), alarm.triggerAtTime);
		// Sending the alarm's PendingIntent by hand fires it now; idling the looper lets the
		// receiver post the notification.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Only one notification is expected, so the first one is checked for title and text.
		android.app.Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Monthly pass", shadowOf(n).getContentTitle().toString());
		assertEquals(str(cz.solretra.mapphonelib.R.string.validity_end_message), shadowOf(n).getContentText().toString());
	}
}
