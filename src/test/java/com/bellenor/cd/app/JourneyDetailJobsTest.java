/*
 * Robolectric tests that open a journey's detail screen from the results screen and check its
 * trains, stops and change times, then drive the share dialog to a mail target and a calendar
 * target. openFirstJourneyDetail launches FjResultActivity from a VIEW link for tomorrow at 07:00,
 * taps the first journey row and launches the detail intent that tap started; most tests build on
 * it. installMailAndCalendarApps registers activities in Robolectric's package manager so the
 * share dialog has mail and calendar entries, and pick taps the dialog's grid items one by one
 * until an intent for a given package comes out. setUp runs before each test, so every test starts
 * with the tutorial flag already set.
 */
package com.bellenor.cd.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.CalendarContract;
import android.widget.GridView;
import android.widget.ListView;

import com.bellenor.cd.app.activity.FjDetailActivity2;
import com.bellenor.cd.app.activity.FjResultActivity;
import com.bellenor.cd.app.activity.ShareDialogActivity;
import com.bellenor.cd.app.common.GlobalContext;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;


import cz.cd.mujvlak.an.R;

import static android.os.Looper.getMainLooper;
import static com.bellenor.cd.app.ScreenTexts.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.bellenor.cd.app.StubApp.waitUntil;

/** Journey detail of a journey the stand-in found; share it and add it to the calendar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class JourneyDetailJobsTest {
	@Before
	public void setUp() throws Exception {
		// Each test starts from the same state: StubApp's servers in use and the tutorial marked
		// finished, so launches are not sent to TutorialActivity as on a first run.
		StubApp.useStubServers();
		GlobalContext.get().getCommonDb().setTutorialFinished(true);
	}

	static FjDetailActivity2 openFirstJourneyDetail() throws Exception {
		// The destination value holds both the URL-encoded name for tn and the following &tk
		// parameter, because it is spliced into the query as it stands.
		return openFirstJourneyDetail("Olomouc%20hl.n.&tk=5400005");
	}

	/** The results of Praha hl.n. → the place (name&tk=key) tomorrow from 07:00 (the results screen's VIEW link), the first one opened. */
	static FjDetailActivity2 openFirstJourneyDetail(String to) throws Exception {
		// LocalDate.toString gives an ISO year-month-day string, so appending T07:00:00 asks for
		// tomorrow from 07:00 local time.
		String dt = new LocalDate().plusDays(1) + "T07:00:00";
		// The to argument must already be URL-encoded; setClass targets FjResultActivity directly
		// instead of resolving the example.invalid host.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.invalid/fj?fn=Praha%20hl.n.&fk=5400001&tn=" + to + "&dt=" + dt))
				.setClass(RuntimeEnvironment.getApplication(), FjResultActivity.class);
		Activity results = StubApp.launch(link);
		ListView list = results.findViewById(R.id.list_view);
		// Either a station name or a time separator in the list's text means the results have
		// loaded.
		waitUntil(() -> allText(list).contains("Olomouc") || allText(list).contains(":"));
		// Rows whose adapter item is null are not journeys; the loop ends on the first real
		// journey, or on list.getCount() if there is none.
		int pos = 0;
		while (pos < list.getCount() && list.getItemAtPosition(pos) == null) pos++; // the first journey, below the row that loads earlier ones
		StubApp.tapRow(list, pos);
		// Pops the intent recorded by the tap; null means the tap started nothing, which the next
		// assert reports.
		Intent detail = shadowOf(results).getNextStartedActivity();
		assertNotNull("no journey in the results", detail);
		assertEquals(FjDetailActivity2.class.getName(), detail.getComponent().getClassName());
		FjDetailActivity2 act = (FjDetailActivity2) StubApp.launch(detail);
		// The scroll view turns visible once the detail has loaded, so reading texts earlier could
		// find an empty layout.
		waitUntil(() -> act.findViewById(R.id.scroll_view).getVisibility() == android.view.View.VISIBLE);
		return act;
	}

	@Test
	public void journeyDetailShowsItsTrainsAndStops() throws Exception {
		FjDetailActivity2 act = openFirstJourneyDetail();
		String text = allText(act.findViewById(R.id.fjd_views_layout));
		// the first direct train after 07:00 is Ex 123 at 08:15, in Olomouc at 10:25
		assertTrue(text, text.contains("123"));
		assertTrue(text, text.contains("Praha hl.n.") && text.contains("Olomouc hl.n."));
		assertTrue(text, text.contains("8:15") && text.contains("10:25"));
	}

	/** A change: the change time at Pardubice hl.n. (stations.txt, 4 min) and the wait beyond it (Ex 123 in at 9:13, R 959 out at 9:30). */
	@Test
	public void journeyWithAChangeShowsTheChangeTime() throws Exception {
		FjDetailActivity2 act = openFirstJourneyDetail("Hradec%20Kr%C3%A1lov%C3%A9%20hl.n.&tk=5400008");
		String text = allText(act.findViewById(R.id.fjd_views_layout));
		// The wait is the time between trains minus the transfer time: 9:30 − 9:13 = 17 min, less
		// the 4 min transfer, gives 13 min.
		assertTrue(text, text.contains("959") && text.contains("Transfer time 4 min") && text.contains("Waiting time 13 min"));
	}

	/** Other apps on the device: a mail app (SEND text, SENDTO mailto) and a calendar (INSERT event). */
	static void installMailAndCalendarApps() {
		// Only the package manager entries are added; no activity class exists behind these
		// component names, which is enough for the share dialog to list them.
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
		pm.addActivityIfNotPresent(mail);
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
		send.addCategory(Intent.CATEGORY_DEFAULT);
		// addDataType declares the checked MalformedMimeTypeException, so it is rethrown unchecked
		// to keep the method free of throws.
		try { send.addDataType("text/plain"); } catch (IntentFilter.MalformedMimeTypeException e) { throw new RuntimeException(e); }
		pm.addIntentFilterForActivity(mail, send);
		IntentFilter sendTo = new IntentFilter(Intent.ACTION_SENDTO);
		sendTo.addCategory(Intent.CATEGORY_DEFAULT);
		sendTo.addDataScheme("mailto");
		pm.addIntentFilterForActivity(mail, sendTo);
		ComponentName cal = new ComponentName("org.example.calendar", "org.example.calendar.EditEvent");
		pm.addActivityIfNotPresent(cal);
		IntentFilter insert = new IntentFilter(Intent.ACTION_INSERT);
		insert.addCategory(Intent.CATEGORY_DEFAULT);
		insert.addDataScheme("content");
		// The authority matches content URIs like CalendarContract.Events.CONTENT_URI; a null port
		// means any port.
		insert.addDataAuthority("com.android.calendar", null);
		pm.addIntentFilterForActivity(cal, insert);
	}

	static Intent pick(Activity share, String pkg) throws Exception {
		GridView grid = share.findViewById(R.id.grid_view);
		waitUntil(() -> grid.getVisibility() == android.view.View.VISIBLE);
		// Each tap starts one activity and its intent is read straight away, so every intent stays
		// matched to the position that was tapped.
		for (int pos = 0; pos < grid.getAdapter().getCount(); pos++) {
			StubApp.tapRow(grid, pos);
			Intent started = shadowOf(share).getNextStartedActivity();
			String startedPkg = started.getComponent() != null ? started.getComponent().getPackageName() : started.getPackage();
			// A started intent that wraps another in the intentDirThere extra is judged by the
			// inner intent's package, but the outer one is returned so callers can see the
			// wrapper.
			Intent target = started.getParcelableExtra("intentDirThere") != null ? started.<Intent>getParcelableExtra("intentDirThere") : started;
			if (pkg.equals(target.getComponent().getPackageName())) return started;
		}
		// fail throws an AssertionError; the return after it is only there for the compiler.
		fail("no share item of " + pkg);
		return null;
	}

	@Test
	public void shareJourneySendsItsTextAndInsertsItInTheCalendar() throws Exception {
		installMailAndCalendarApps();
		FjDetailActivity2 act = openFirstJourneyDetail();
		StubApp.tapMenu(act, R.id.share);
		Intent shareIntent = shadowOf(act).getNextStartedActivity();
		assertEquals(ShareDialogActivity.class.getName(), shareIntent.getComponent().getClassName());

		// The dialog is launched afresh for each target, since pick consumes the intents that
		// dialog has started.
		Intent send = pick(StubApp.launch(shareIntent), "org.example.mail");
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String text = String.valueOf(send.getCharSequenceExtra(Intent.EXTRA_TEXT));
		assertTrue(text, text.startsWith("Ex 123") && text.contains("Praha hl.n.") && text.contains("Olomouc hl.n.")); // no change before the first train

		Intent insert = pick(StubApp.launch(shareIntent), "org.example.calendar");
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
		// A missing extra reads as 0; if both are missing the difference is 0 and the assert below
		// fails.
		long begin = insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0);
		long end = insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0);
		// 10:25 − 8:15 = 2 h 10 min = 130 min, i.e. 7,800,000 ms.
		assertEquals(130L * 60000, end - begin); // 08:15 → 10:25
		assertTrue(insert.getStringExtra(CalendarContract.Events.TITLE).contains("Olomouc hl.n."));
	}

	@Test
	public void calendarWithBothDirectionsAsksForTheDirection() throws Exception {
		installMailAndCalendarApps();
		org.joda.time.DateTime t = new org.joda.time.DateTime().plusDays(1).withTime(8, 15, 0, 0);
		// Both a "there" and a "back" CalendarData are given, the way back eight hours later,
		// which is the case where the calendar entry has to ask for a direction.
		ShareDialogActivity.ShareDialogActivityParam param = new ShareDialogActivity.ShareDialogActivityParam("Ex 123", "",
				new ShareDialogActivity.CalendarData("there", "Praha → Olomouc", t, t.plusMinutes(130)),
				new ShareDialogActivity.CalendarData("back", "Olomouc → Praha", t.plusHours(8), t.plusHours(8).plusMinutes(130)), "test");
		// With two directions the calendar entry starts CalendarPickDirDialogActivity instead of
		// an INSERT intent.
		Intent pickDir = pick(StubApp.launch(ShareDialogActivity.createIntent(RuntimeEnvironment.getApplication(), param)), "org.example.calendar");
		assertEquals(com.bellenor.cd.app.activity.CalendarPickDirDialogActivity.class.getName(), pickDir.getComponent().getClassName());
		Activity dir = StubApp.launch(pickDir);
		StubApp.tap(dir.findViewById(R.id.btn_dir_back));
		Intent back = shadowOf(dir).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, back.getAction());
		// The title is the first CalendarData argument, so "back" proves the back button chose the
		// second entry.
		assertEquals("back", back.getStringExtra(CalendarContract.Events.TITLE));
		// The same picker still reacts to a second tap and now yields the "there" event.
		StubApp.tap(dir.findViewById(R.id.btn_dir_there));
		assertEquals("there", shadowOf(dir).getNextStartedActivity().getStringExtra(CalendarContract.Events.TITLE));
	}
}
