/*
 * Drives the More menu and the screens it opens, the feedback forms and the about screen under
 * Robolectric, against the stub servers. Each test launches a screen and taps through it with
 * StubApp. It then checks stored settings, started intents, shown dialogs or what the servers
 * received. servers is filled in setUp and is where the tests read back sent feedback, uploaded
 * reports and the server address. dialogText and findList read whatever the screen put up last, so
 * a test idles the main looper before reading them.
 */
package com.bellenor.cd.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bellenor.cd.app.activity.AlertActivity;
import com.bellenor.cd.app.activity.AuthorsActivity;
import com.bellenor.cd.app.activity.FeedbackActivity;
import com.bellenor.cd.app.activity.LoginActivity;
import com.bellenor.cd.app.activity.MainMenuActivity;
import com.bellenor.cd.app.activity.NotifManagerActivity;
import com.bellenor.cd.app.activity.OfflineTtsActivity;
import com.bellenor.cd.app.activity.ProfileActivity;
import com.bellenor.cd.app.activity.TestSetupActivity;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.common.SharedPrefDb;
import com.bellenor.cd.app.view.BtnCaptionValue;
import com.bellenor.cd.app.view.BtnCheckBox;
import com.bellenor.cd.app.work.ReportProblemWorker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cz.cd.mujvlak.an.R;
import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.bellenor.cd.app.StubApp.waitUntil;

/** The More menu, and feedback, about and the hidden test setup. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsJobsTest {
	/**
	 * Filled by setUp before each test.
	 */
	private StubServers servers;

	@Before
	public void setUp() throws Exception {
		servers = StubApp.useStubServers();
		// Marks the tutorial done so it does not open over the screens under test.
		GlobalContext.get().getCommonDb().setTutorialFinished(true);
	}

	/** All texts of the dialog shown last (title, message, items), or "" when none is showing. */
	static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// A missing or dismissed dialog gives an empty string, so contains() checks on it fail
		// rather than throw.
		if (d == null || !d.isShowing()) return "";
		StringBuilder sb = new StringBuilder();
		// Reads from the window's decor view so the title, message and list rows are all
		// collected.
		collectTexts(d.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collectTexts(View v, StringBuilder sb) {
		// Unlike ScreenTexts.allText, this also collects hidden views.
		if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTexts(((ViewGroup) v).getChildAt(i), sb);
	}

	private static String str(int id) { return RuntimeEnvironment.getApplication().getString(id); }

	@Test
	public void moreMenuSwitchesAndChoicesAreStored() throws Exception {
		MainMenuActivity a = (MainMenuActivity) StubApp.launch(MainMenuActivity.createIntent(RuntimeEnvironment.getApplication()));
		SharedPrefDb pref = GlobalContext.get().getSharedPrefDb();
		BtnCheckBox newTicket = a.findViewById(R.id.btn_notifs_on_new_ticket);
		// The stored setting before the tap, which the check row must match.
		boolean before = pref.getNotifTickets();
		assertEquals(before, newTicket.isChecked());
		StubApp.tap(newTicket);
		// Idling runs the work the tap posted to the main looper before the setting is read back.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(!before, pref.getNotifTickets());
		assertEquals(!before, newTicket.isChecked());

		// ticket order: a single-choice dialog; the chosen entry is stored as its value and shown on the row
		StubApp.tap(a.findViewById(R.id.btn_tickets_order));
		shadowOf(Looper.getMainLooper()).idle();
		// The choice dialog is the latest dialog, cast to the androidx AlertDialog to reach its
		// list of rows.
		ListView items = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		String[] entries = a.getResources().getStringArray(R.array.pref_tickets_order_entries);
		// Picks the row to tap from the stored value: a stored 1 taps row 0, and any other value
		// taps row 1.
		int other = pref.getTicketsOrder() == 1 ? 0 : 1;
		StubApp.tapRow(items, other);
		shadowOf(Looper.getMainLooper()).idle();
		// The stored value is the number in the values array at the tapped row's index, the same
		// index as its entry text.
		assertEquals(Integer.parseInt(a.getResources().getStringArray(R.array.pref_tickets_order_values)[other]), pref.getTicketsOrder());
		// The row's caption shows the entry text at that same index.
		assertEquals(entries[other], ((BtnCaptionValue) a.findViewById(R.id.btn_tickets_order)).getValue().toString());
	}

	/**
	 * The More menu's check rows each get their own check back from the screen's saved state, as when the device is
	 * turned (the screen itself sets them again from the settings only when it comes back to the front).
	 */
	@Test
	public void moreMenuCheckRowsKeepTheirOwnCheckInSavedState() throws Exception {
		MainMenuActivity a = (MainMenuActivity) StubApp.launch(MainMenuActivity.createIntent(RuntimeEnvironment.getApplication()));
		BtnCheckBox newTicket = a.findViewById(R.id.btn_notifs_on_new_ticket), custSatis = a.findViewById(R.id.btn_notifs_cust_satis);
		// The two rows are set to opposite checks before the state is saved.
		newTicket.setChecked(true, true);
		custSatis.setChecked(false, true);
		View screen = a.findViewById(android.R.id.content);
		SparseArray<Parcelable> state = new SparseArray<>();
		// Saves the state of every view under the content view, keyed by view id.
		screen.saveHierarchyState(state);

		// Both checks are flipped so only the restore can bring back the saved values; if the rows
		// shared one saved state, they would end up equal and one of the asserts would fail.
		newTicket.setChecked(false, true);
		custSatis.setChecked(true, true);
		screen.restoreHierarchyState(state);
		assertTrue(newTicket.isChecked());
		assertFalse(custSatis.isChecked());
	}

	@Test
	public void moreMenuEntriesOpenTheirScreens() throws Exception {
		Activity a = StubApp.launch(MainMenuActivity.createIntent(RuntimeEnvironment.getApplication()));
		// rows and screens are paired by index, so rows[i] must open screens[i].
		int[] rows = {R.id.root_alerts, R.id.root_offline_tts, R.id.btn_authors, R.id.btn_feedback_opinion, R.id.btn_feedback_problem,
				R.id.btn_notif_manager, R.id.btn_login};
		Class<?>[] screens = {AlertActivity.class, OfflineTtsActivity.class, AuthorsActivity.class,
				FeedbackActivity.FeedbackOpinionActivity.class, FeedbackActivity.FeedbackProblemActivity.class,
				NotifManagerActivity.class, LoginActivity.class};
		for (int i = 0; i < rows.length; i++) openScreen(a, rows[i], screens[i]);

		// signed in, the profile panel opens the profile
		TicketsJobsTest.signIn(servers, "more@settings.example");
		// A new menu is launched after signing in, so it is built in the signed-in state.
		a = StubApp.launch(MainMenuActivity.createIntent(RuntimeEnvironment.getApplication()));
		assertEquals(View.VISIBLE, a.findViewById(R.id.root_logged_in).getVisibility());
		StubApp.tap(a.findViewById(R.id.root_logged_in));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName()); // AccountJobsTest opens it
	}

	/**
	 * Taps the row, checks that the queued intent targets the expected screen, then launches it so
	 * the screen must start without throwing.
	 */
	private static void openScreen(Activity a, int row, Class<?> screen) throws Exception {
		StubApp.tap(a.findViewById(row));
		// getNextStartedActivity takes the intent off the queue, so each row's check sees only its
		// own intent.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertNotNull(screen.getSimpleName(), next);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		StubApp.launch(next); // the screen opens
	}

	/** Offline search as the settings reach it: no timetable downloaded, so "prefer offline" is refused. */
	@Test
	public void preferOfflineRefusedWithoutTimetables() throws Exception {
		GlobalContext gct = GlobalContext.get();
		// Precondition of the case under test: no timetable is loaded.
		assertFalse(gct.getEngine().isAnyTt());
		Activity a = StubApp.launch(MainMenuActivity.createIntent(RuntimeEnvironment.getApplication()));
		BtnCheckBox offline = a.findViewById(R.id.btn_prefer_offline);
		StubApp.tap(offline);
		shadowOf(Looper.getMainLooper()).idle();
		// After the refusal, both the check row and the stored setting stay off.
		assertFalse(offline.isChecked());
		assertFalse(gct.getSharedPrefDb().getPreferOffline());
		assertTrue(dialogText(), dialogText().contains(str(R.string.pref_prefer_offline_no_tts)));
	}

	@Test
	public void opinionIsSentToTheServer() throws Exception {
		Activity a = StubApp.launch(FeedbackActivity.FeedbackOpinionActivity.createIntent(RuntimeEnvironment.getApplication()));
		((EditText) a.findViewById(R.id.edit_email)).setText("jan@example.cz");
		// The timestamp makes the text unique, so contains() below can only match this test's
		// message.
		String text = "The departure board is very clear, thanks " + System.nanoTime();
		((EditText) a.findViewById(R.id.edit_text)).setText(text);
		StubApp.tapMenu(a, R.id.send);
		// Sending runs in the background; the form finishes on success, and the test waits for
		// that before checking the servers.
		waitUntil(a::isFinishing);
		assertTrue(a.isFinishing());
		assertTrue(servers.feedbackTexts().contains(text));
		assertEquals(str(R.string.feedback_send_succeeded), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void problemReportWithItsCategoryIsSent() throws Exception {
		Activity a = StubApp.launch(FeedbackActivity.FeedbackProblemActivity.createIntent(RuntimeEnvironment.getApplication()));
		StubApp.tap(a.findViewById(R.id.btn_category));
		shadowOf(Looper.getMainLooper()).idle();
		// The categories appear in a popup window, not a dialog, so they are found as the
		// application's latest popup.
		android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull("category popup", popup);
		// findList searches the popup's content, which wraps the list in other views.
		ListView items = findList(popup.getContentView());
		assertNotNull("category popup", items);
		String appError = str(R.string.feedback_category_app_error);
		int pos = 0;
		while (((android.view.MenuItem) items.getAdapter().getItem(pos)).getItemId() != R.id.app_error) pos++;
		StubApp.tapRow(items, pos);
		shadowOf(Looper.getMainLooper()).idle();
		// The category button then shows the chosen category's text.
		assertEquals(appError, ((TextView) a.findViewById(R.id.btn_category)).getText().toString());

		((EditText) a.findViewById(R.id.edit_email)).setText("jan@example.cz");
		String text = "The app crashes when I open the map " + System.nanoTime();
		((EditText) a.findViewById(R.id.edit_text)).setText(text);
		StubApp.tapMenu(a, R.id.send);
		waitUntil(a::isFinishing);
		assertTrue(a.isFinishing());
		assertTrue(servers.feedbackTexts().contains(text));
	}

	/** The diagnostics menu of a non-production build: "send logs" uploads the app's state to CGWS and offers a mail. */
	@Test
	public void sendLogsUploadsTheReport() throws Exception {
		// Counts the reports already received, so this test's upload is found at index before.
		int before = servers.problemReports().size();
		RuntimeEnvironment.getApplication().getApplicationInfo().flags |= android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE; // a debug build
		Activity a = StubApp.launch(AuthorsActivity.createIntent(RuntimeEnvironment.getApplication()));
		StubApp.tapMenu(a, R.id.send_logs);
		// The chooser starts straight away, before the upload runs.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The mail subject sits in the intent wrapped by the chooser.
		String subject = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT);

		// the upload waits for a network, then runs as WorkManager runs it
		android.content.Context c = RuntimeEnvironment.getApplication();
		// The upload is queued as work tagged with the worker's class name; meeting the
		// constraints of each enqueued item lets the test driver run it.
		for (androidx.work.WorkInfo wi : androidx.work.WorkManager.getInstance(c).getWorkInfosByTag(ReportProblemWorker.class.getName()).get())
			if (wi.getState() == androidx.work.WorkInfo.State.ENQUEUED)
				androidx.work.testing.WorkManagerTestInitHelper.getTestDriver(c).setAllConstraintsMet(wi.getId());
		waitUntil(() -> servers.problemReports().size() > before);
		assertEquals(before + 1, servers.problemReports().size());
		java.util.Set<String> entries = new java.util.HashSet<>();
		// The report is read as a zip, and only its entry names are collected.
		try (java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(new java.io.ByteArrayInputStream(servers.problemReports().get(before)))) {
			for (java.util.zip.ZipEntry e; (e = zip.getNextEntry()) != null; ) entries.add(e.getName());
		}
		assertTrue(entries.toString(), entries.contains("CommonInfo.txt") && entries.contains("TaskCacheParams.obj"));
		// The subject must end in a space and a number, e.g. "... 1234".
		assertTrue(subject, subject.matches(".* \\d+"));
	}

	/**
	 * A depth-first search that returns the first ListView it meets, or null when there is none.
	 */
	private static ListView findList(View v) {
		if (v instanceof ListView) return (ListView) v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = findList(((ViewGroup) v).getChildAt(i));
			if (l != null) return l;
		}
		return null;
	}

	@Test
	public void feedbackRefusedWhenEmptyOrWithoutCategory() throws Exception {
		// The feedback count before the two refused sends.
		int sent = servers.feedbackTexts().size();
		Activity opinion = StubApp.launch(FeedbackActivity.FeedbackOpinionActivity.createIntent(RuntimeEnvironment.getApplication()));
		((EditText) opinion.findViewById(R.id.edit_email)).setText("jan@example.cz");
		// The opinion form has an email but no text.
		StubApp.tapMenu(opinion, R.id.send);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialogText(), dialogText().contains(str(R.string.feedback_text_too_short)));
		// The form stays open after the refusal.
		assertFalse(opinion.isFinishing());

		Activity problem = StubApp.launch(FeedbackActivity.FeedbackProblemActivity.createIntent(RuntimeEnvironment.getApplication()));
		((EditText) problem.findViewById(R.id.edit_text)).setText("The app crashes when I open the map");
		// The problem form has text but no category.
		StubApp.tapMenu(problem, R.id.send);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialogText(), dialogText().contains(str(R.string.feedback_category_not_selected)));
		// Gives any background send time to reach the server, so a send that should not happen
		// would change the count compared next.
		Thread.sleep(300);
		// Neither refused form sent anything.
		assertEquals(sent, servers.feedbackTexts().size());
	}

	@Test
	public void aboutShowsVersionAndHiddenTapsOpenTestSetup() throws Exception {
		Activity a = StubApp.launch(AuthorsActivity.createIntent(RuntimeEnvironment.getApplication()));
		String version = ((TextView) a.findViewById(R.id.txt_version)).getText().toString();
		// The version text begins with the app_version string with its "^d^" placeholder removed.
		assertTrue(version, version.startsWith(str(R.string.app_version).replace("^d^", "")));
		assertTrue(version, version.contains(servers.ipwsUrl())); // a custom server is set

		View logo = a.findViewById(R.id.root_cd);
		// Four logo taps, each after 300 ms of idle time, do not yet open anything.
		for (int i = 0; i < 4; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			StubApp.tap(logo);
		}
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		// The fifth tap opens the hidden test setup.
		StubApp.tap(logo);
		Intent setup = shadowOf(a).getNextStartedActivity();
		assertNotNull(setup);
		assertEquals(TestSetupActivity.class.getName(), setup.getComponent().getClassName());

		// caption, logo, caption, logo, caption: the setup with all servers; a pause breaks the sequence
		View caption = a.findViewById(R.id.txt_header_caption);
		// A three-second pause, like the one below, separates this sequence from the earlier logo
		// taps.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		StubApp.tap(caption); StubApp.tap(logo); StubApp.tap(caption);
		// The pause in the middle breaks the sequence, so these five taps together open nothing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		StubApp.tap(logo); StubApp.tap(caption);
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		// The same five taps, 300 ms apart and unbroken, open the setup.
		for (View v : new View[] {caption, logo, caption, logo, caption}) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			StubApp.tap(v);
		}
		setup = shadowOf(a).getNextStartedActivity();
		assertNotNull(setup);
		// Launching it checks that the setup screen starts.
		StubApp.launch(setup);
	}
}
