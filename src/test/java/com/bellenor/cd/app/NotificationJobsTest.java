/*
 * Robolectric tests of the app's push notifications: handing a Firebase token to the app, its
 * registration through WorkManager, train watches set from a train detail and listed in the
 * notification manager, incoming FCM data turned into system notifications and the inbox, and the
 * alerts screen. The static helpers are shared: hostGivesToken must run before runEnqueuedWork,
 * since the registration work is only enqueued once the app receives a token.
 * trainDetailWithTokenRegistered chains them and returns a train detail that the watch tests then
 * drive through menuItem and watchList. allText flattens visible views into one string so that
 * assertions can search the text shown.
 */
package com.bellenor.cd.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.Menu;
import android.view.MenuItem;
import androidx.recyclerview.widget.RecyclerView;
import com.bellenor.cd.app.activity.NotifManagerActivity;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.bellenor.cd.app.activity.TdActivity;
import com.bellenor.cd.app.activity.AlertActivity;
import com.bellenor.cd.app.activity.MainActivity;
import com.bellenor.cd.app.activity.NotificationsActivity;
import com.bellenor.cd.app.common.NotificationsDb;
import com.bellenor.cd.app.download.CheckUpdatesWorker;
import com.bellenor.cd.api.ipws.IpwsUtils;
import com.google.firebase.messaging.RemoteMessage;
import android.app.Notification;
import android.app.NotificationManager;
import org.joda.time.DateTime;
import org.robolectric.shadows.ShadowNotificationManager;
import cz.cd.mujvlak.an.R;
import com.bellenor.cd.app.activity.VaActivity;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.service.MyFirebaseMessagingService;
import com.bellenor.cd.app.work.NotifRegisterWorker;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import org.joda.time.DateMidnight;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.bellenor.cd.app.StubApp.waitUntil;

@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {


	/**
	 * Runs before each test, so every test, including the message tests that never touch the
	 * network, starts with StubApp's servers in place.
	 */
	@Before
	public void setUp() throws Exception {
		StubApp.useStubServers(); // also keeps the app's background calls off the default servers
	}

	/** What Play services and FirebaseMessaging do on a phone: the token is kept in Firebase's store, then onNewToken. */
	static void hostGivesToken(String token) throws Exception {
		// Reflection is needed because Firebase's Store and Metadata classes and their methods are
		// not public.
		Context c = RuntimeEnvironment.getApplication();
		Class<?> storeCls = Class.forName("com.google.firebase.messaging.Store");
		Method clear = FirebaseMessaging.class.getDeclaredMethod("clearStoreForTest"); // the store is static, the app is new in each test
		clear.setAccessible(true);
		clear.invoke(null);
		Method getStore = FirebaseMessaging.class.getDeclaredMethod("getStore", Context.class);
		getStore.setAccessible(true);
		Object store = getStore.invoke(null, c);
		Class<?> mdCls = Class.forName("com.google.firebase.messaging.Metadata");
		Constructor<?> mdc = mdCls.getDeclaredConstructor(Context.class);
		mdc.setAccessible(true);
		Object md = mdc.newInstance(c);
		Method ver = mdCls.getDeclaredMethod("getAppVersionCode"); ver.setAccessible(true);
		Method sender = mdCls.getDeclaredMethod("getDefaultSenderId", FirebaseApp.class); sender.setAccessible(true);
		Method save = storeCls.getDeclaredMethod("saveToken", String.class, String.class, String.class, String.class);
		save.setAccessible(true);
		// The four strings are passed in the order saveToken declares them, with the sender id and
		// version code read from the same app the service will see, so a later token lookup
		// matches what was saved.
		save.invoke(store, "", sender.invoke(null, FirebaseApp.getInstance()), token, ver.invoke(md));
		// A fresh service is built and created so that onNewToken runs with a live context, as it
		// would after the host delivers a token.
		Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken(token);
	}

	/**
	 * Lets the test WorkManager run work that is waiting on constraints; without it, unique work
	 * such as the token registration would stay enqueued forever.
	 */
	static void runEnqueuedWork(String uniqueName) throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		List<WorkInfo> infos = WorkManager.getInstance(c).getWorkInfosForUniqueWork(uniqueName).get();
		// Only ENQUEUED entries are released; work that is running, finished or cancelled is left
		// as it is, and a name with no work does nothing.
		for (WorkInfo wi : infos) if (wi.getState() == WorkInfo.State.ENQUEUED) WorkManagerTestInitHelper.getTestDriver(c).setAllConstraintsMet(wi.getId());
	}

	/** The app's start with a push token handed in and registered; then the train detail of train 121 as the train search opens it. */
	static TdActivity trainDetailWithTokenRegistered() throws Exception {
		// Calling this again here makes the helper usable from tests whose own setUp differs.
		StubApp.useStubServers();
		GlobalContext gct = GlobalContext.get();
		gct.getCommonDb().setTutorialFinished(true);
		hostGivesToken("tok-1");
		// The unique work name is the worker's class name plus ":Default", the same name the
		// switch-off test checks for absence.
		runEnqueuedWork(NotifRegisterWorker.class.getName() + ":Default");
		waitUntil(() -> gct.areNotificationsRegistered());
		assertEquals("tok-1", gct.getCommonDb().getFirebaseTokenRegisteredAtIpws());
		// The mask the server keeps for the token must equal the app's own, or pushes would follow
		// other trains than the app expects.
		assertEquals(gct.getNotificationMask(), StubApp.servers().notificationMask("tok-1")); // the server keeps what its pushes follow

		Activity va = StubApp.launch(VaActivity.createIntent(RuntimeEnvironment.getApplication(), new VaActivity.VaActivityParam(new DateMidnight(), false)));
		((EditText) va.findViewById(R.id.edit_text)).setText("121");
		ListView list = va.findViewById(android.R.id.list);
		// The list counts its header views among its items, so results exist only once the count
		// is above the header count.
		waitUntil(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
		// Row index equal to the header count is the first result row, the train found for "121".
		StubApp.tapRow(list, list.getHeaderViewsCount());
		TdActivity td = (TdActivity) StubApp.launch(shadowOf(va).getNextStartedActivity());
		// Both conditions are needed: the train result must be loaded and the simple watch item
		// visible, because that item appears only once registration and the result allow it.
		waitUntil(() -> td.getTdResult() != null && menuItem(td, R.id.notif_turn_on_simple) != null);
		return td;
	}

	/**
	 * A new RoboMenu is built and filled on each call, so the result reflects the activity's state
	 * right now; this is why it can be polled inside waitUntil.
	 */
	static MenuItem menuItem(Activity a, int id) {
		Menu m = new RoboMenu(a);
		a.onCreateOptionsMenu(m);
		a.onPrepareOptionsMenu(m);
		MenuItem i = m.findItem(id);
		// Missing and hidden items both give null, so callers can assert on null alone.
		return i != null && i.isVisible() ? i : null;
	}

	static String watchList(Activity from) throws Exception {
		StubApp.tapMenu(from, R.id.notif_manager);
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(NotifManagerActivity.class.getName(), i.getComponent().getClassName());
		Activity m = StubApp.launch(i);
		RecyclerView rv = m.findViewById(R.id.recycler_view);
		// The manager either fills its list or, when the server has no watches, shows a dialog, so
		// the wait stops on whichever comes first.
		waitUntil(() -> rv.getAdapter().getItemCount() > 0 || (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		if (rv.getAdapter().getItemCount() == 0) return allText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		// A RecyclerView creates and binds its row views only during layout; without this measure
		// and layout at a fixed size, allText would find no rows.
		rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 1080, 4000);
		return allText(rv);
	}

	@Test
	public void trainWatchOnceListedAndRemoved() throws Exception {
		TdActivity td = trainDetailWithTokenRegistered();
		StubApp.tapMenu(td, R.id.notif_turn_on_simple);
		// The watch request runs as a task; once the handler holds none, the toast and menu
		// reflect the server's answer.
		waitUntil(() -> !td.getTaskHandler().containsAnyTask());
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("121"));
		assertNotNull(menuItem(td, R.id.notif_turn_off_simple));

		String list = watchList(td);
		assertTrue(list, list.contains("121") && list.contains("Praha hl.n."));

		// Switching off goes through the menu item that appeared after switching on, proving the
		// menu flips between the two.
		StubApp.tapMenu(td, R.id.notif_turn_off_simple);
		waitUntil(() -> !td.getTaskHandler().containsAnyTask());
		assertNotNull(menuItem(td, R.id.notif_turn_on_simple));
		list = watchList(td); // nothing left: the list is not shown, a message closes it
		assertTrue(list, list.contains(td.getString(R.string.notif_manager_empty_on_open)));
	}

	@Test
	public void trainWatchOnWeekdays() throws Exception {
		TdActivity td = trainDetailWithTokenRegistered();
		StubApp.tapMenu(td, R.id.notif_turn_on_regular);
		// Regular watches open a screen for a result; the test expects request code 507 and
		// launches that intent itself.
		ShadowActivity.IntentForResult r = shadowOf(td).getNextStartedActivityForResult();
		assertEquals(507, r.requestCode);
		Activity reg = StubApp.launch(r.intent);
		// The list later reads "Mon-Fri", so these two taps leave the weekend days out of the
		// regular watch.
		StubApp.tap(reg.findViewById(R.id.check_day_saturday));
		StubApp.tap(reg.findViewById(R.id.check_day_sunday));
		StubApp.tap(reg.findViewById(R.id.btn_done));
		waitUntil(() -> reg.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		// Robolectric does not hand a finished activity's result back on its own, so it is
		// delivered to the train detail here and the main looper is drained to run what that
		// posts.
		shadowOf(td).receiveResult(r.intent, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(menuItem(td, R.id.notif_turn_off_regular));

		String list = watchList(td);
		assertTrue(list, list.contains(td.getString(R.string.notif_manager_regular_notif_title)) && list.contains("Ex 121") && list.contains("Mon-Fri"));
	}

	@Test
	public void withNotificationsSwitchedOffTheTokenIsNotRegistered() throws Exception {
		StubApp.useStubServers();
		GlobalContext gct = GlobalContext.get();
		// The switch is turned off before the token arrives, so the token handler must neither
		// enqueue registration nor record a registered token.
		gct.getSharedPrefDb().setNotifSwitch(false);
		hostGivesToken("tok-2");
		assertTrue(WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosForUniqueWork(NotifRegisterWorker.class.getName() + ":Default").get().isEmpty());
		assertEquals("", gct.getCommonDb().getFirebaseTokenRegisteredAtIpws());
		assertFalse(gct.areNotificationsRegistered());
	}

	/**
	 * Walks the tree depth first; a view that is not VISIBLE drops its whole subtree, and each
	 * TextView, buttons included, adds its text and a newline.
	 */
	static String allText(View v) {
		StringBuilder b = new StringBuilder();
		if (v.getVisibility() != View.VISIBLE) return "";
		if (v instanceof TextView) b.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(allText(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	/**
	 * Each call builds and creates a new service, so no field of a previous instance carries over
	 * between messages.
	 */
	static MyFirebaseMessagingService service() {
		return Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
	}

	/** What the host builds from the FCM intent: the data of the message (the app's server sends data-only messages). */
	static RemoteMessage push(String... kv) {
		// Arguments are read as key, value pairs: push("cl", "2", "title", "X") adds two entries;
		// an odd count fails with an index error on the last key.
		RemoteMessage.Builder b = new RemoteMessage.Builder("123@fcm.googleapis.com");
		for (int i = 0; i < kv.length; i += 2) b.addData(kv[i], kv[i + 1]);
		return b.build();
	}

	/**
	 * Gives the current moment in the form IpwsUtils produces for UTC JSON dates, used for the
	 * "time" field of messages.
	 */
	static String now() { return IpwsUtils.convertDateTimeToJSONProperUtc(DateTime.now()); }

	@Test
	public void trainAlertPushesGoToTheInbox() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		ShadowNotificationManager nm = shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE));
		// A class "2" train message yields notification 1010, whose tap opens the train detail
		// directly.
		service().onMessageReceived(push("cl", "2", "ticker", "Ex 121 late", "title", "Ex 121 is late", "text", "Delay 10 min", "time", now(), "trId", "X", "trO", "false"));
		Notification n = nm.getNotification(1010);
		assertEquals("Ex 121 is late", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(TdActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		// The second message reuses notification 1010; with two records it now opens the inbox
		// instead of one train.
		service().onMessageReceived(push("cl", "1", "ticker", "Connection", "title", "Your connection changed", "text", "Missed change", "time", now(), "trId", "Y", "trO", "true"));
		n = nm.getNotification(1010);
		Intent inbox = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(NotificationsActivity.class.getName(), inbox.getComponent().getClassName());
		Activity a = StubApp.launch(inbox);
		ListView list = a.findViewById(R.id.list_view);
		// Robolectric's ListView builds its row views only when asked, so populateItems is needed
		// before allText or tapRow.
		shadowOf(list).populateItems();
		assertEquals(2, list.getAdapter().getCount());
		String all = allText(list);
		assertTrue(all, all.contains("Ex 121 is late") && all.contains("Your connection changed"));

		// the tapped record opens its train and stops being new; the other one alone stays in the notification
		String other = ((NotificationsDb.NotifRecord) list.getAdapter().getItem(0)).getTitle();
		StubApp.tapRow(list, 1);
		assertEquals(TdActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(other, nm.getNotification(1010).extras.getString(Notification.EXTRA_TITLE));

		// dismissing the notification marks all read
		new NotificationsDb.OnNotificationsDeleteReceiver().onReceive(c, NotificationsDb.OnNotificationsDeleteReceiver.createIntent(c));
		// After the delete receiver runs, nothing is left unread and notification 1010 is gone.
		assertNull(nm.getNotification(1010));
	}

	@Test
	public void massAlertPushOpensTheAlertAndSchedulesTheUpdateCheck() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		ShadowNotificationManager nm = shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE));
		// A class "10" message with a mass id is handled apart from train alerts: exactly one
		// notification, opening alerts above the main screen.
		service().onMessageReceived(push("cl", "10", "massId", "42", "ticker", "Outage", "title", "Line closed", "text", "No trains Praha - Kolin", "time", now()));
		assertEquals(1, nm.size());
		Notification n = nm.getAllNotifications().get(0);
		assertEquals("No trains Praha - Kolin", n.extras.getString(Notification.EXTRA_TEXT));
		// The saved intents form a back stack, so leaving the alert returns to the main screen.
		Intent[] stack = shadowOf(n.contentIntent).getSavedIntents();
		assertEquals(MainActivity.class.getName(), stack[0].getComponent().getClassName());
		assertEquals(AlertActivity.class.getName(), stack[1].getComponent().getClassName());
		// Receiving this message also leaves the periodic update check enqueued under its unique
		// name.
		assertFalse(WorkManager.getInstance(c).getWorkInfosForUniqueWork(CheckUpdatesWorker.class.getName() + ":Periodic").get().isEmpty());

		// a message without a class is dropped
		service().onMessageReceived(push("title", "nothing"));
		// Size stays 1 because the message lacking "cl" adds no notification.
		assertEquals(1, nm.size());
	}

	@Test
	public void notificationPayloadIsShown() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		ShadowNotificationManager nm = shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE));
		// These keys carry a notification payload; the title and body are shown, and the extra
		// fields travel in the tap intent.
		service().onMessageReceived(push("gcm.n.e", "1", "gcm.n.title", "Card", "gcm.n.body", "Your card was created", "username", "u@x.cz", "event", "created"));
		Notification n = nm.getNotification(1014);
		assertEquals("Your card was created", n.extras.getString(Notification.EXTRA_TEXT));
		Intent i = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
		// The main screen receives the message's username in the intent, so it can act for that
		// user.
		assertEquals("u@x.cz", i.getStringExtra("username"));
	}

	/** A second notification message replaces the first; tapping it opens the main screen with the second message's user and event. */
	@Test
	public void aLaterNotificationPayloadOpensWithItsOwnUserAndEvent() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		ShadowNotificationManager nm = shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE));
		service().onMessageReceived(push("gcm.n.e", "1", "gcm.n.title", "Card", "gcm.n.body", "Your card was created", "username", "u@x.cz", "event", "created"));
		// Both messages use notification 1014, so the second replaces the first instead of adding
		// a notification.
		service().onMessageReceived(push("gcm.n.e", "1", "gcm.n.title", "Card", "gcm.n.body", "Your card was renewed", "username", "v@x.cz", "event", "renewed"));
		Notification n = nm.getNotification(1014);
		assertEquals("Your card was renewed", n.extras.getString(Notification.EXTRA_TEXT));
		Intent i = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("v@x.cz", i.getStringExtra("username"));
		// The intent's extras come from the later message only, with nothing kept from the first.
		assertEquals("renewed", i.getStringExtra("event"));
	}

	@Test
	public void alertsFromTheServerAreShown() throws Exception {
		Activity a = StubApp.launch(AlertActivity.createIntent(RuntimeEnvironment.getApplication()));
		View pager = a.findViewById(R.id.view_pager);
		// The pager becomes visible only after the server's alerts have loaded, so its text can
		// then be read.
		waitUntil(() -> pager.getVisibility() == View.VISIBLE);
		String shown = allText(pager);
		assertTrue(shown, shown.contains("Engineering works Pardubice - Ceska Trebova") && shown.contains("run up to 15 minutes later"));
		// With alerts present, the text for the empty case stays GONE.
		assertEquals(View.GONE, a.findViewById(R.id.txt_no_alerts).getVisibility());
	}
}
