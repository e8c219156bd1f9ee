/*
 * Robolectric tests for the launcher and journey search: the first-run tutorial, bottom tabs,
 * login and results deep links, a search with paging and earlier journeys, a search refused
 * without places, place autocomplete and nearby stations from a simulated location. texts and rows
 * flatten views into strings that the assertions search; launchMain opens the launcher with the
 * tutorial skipped; pickPlace does the place-screen round trip and feeds its result back.
 * Robolectric does not hand activity results back by itself, so tests call receiveResult by hand,
 * and they idle the main looper after actions so queued work has run before they assert.
 */
package com.bellenor.cd.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bellenor.cd.app.activity.AcActivity;
import com.bellenor.cd.app.activity.FjResultActivity;
import com.bellenor.cd.app.activity.LoginActivity;
import com.bellenor.cd.app.activity.MainActivity;
import com.bellenor.cd.app.activity.NearbyStationsActivity;
import com.bellenor.cd.app.activity.TutorialActivity;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.fragment.EshopFragment;
import com.bellenor.cd.app.fragment.FjParamFragment;
import com.bellenor.cd.app.fragment.SdParamFragment;
import com.bellenor.cd.app.fragment.TicketsFragment;
import com.bellenor.cd.app.view.FjDateTimeView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cz.cd.mujvlak.an.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.bellenor.cd.app.StubApp.waitUntil;

/** Launcher with its tabs and first run, journey search and results, place search and nearby stops. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class JourneyJobsTest {
	/**
	 * Set anew in setUp before every test.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		StubApp.useStubServers();
		// Granted before every test, though only the nearby-stations test reads the position.
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	/** The texts of all TextViews under v, joined by '|'. */
	static String texts(View v) {
		// Depth first, a node's own text before its children; Button and EditText are TextViews,
		// so their texts count too, e.g. a layout holding TextViews "A" and "B" gives "A|B|".
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	/** The rows of a list as the list's adapter draws them (all of them, not only those on screen). */
	static List<String> rows(ListView list) {
		List<String> res = new ArrayList<>();
		// Each row is built fresh by getView with no recycled view, so rows off screen are
		// included; with header or footer views ListView.getAdapter returns a wrapping adapter, so
		// those rows count as well.
		for (int i = 0; i < list.getAdapter().getCount(); i++) res.add(texts(list.getAdapter().getView(i, null, list)));
		return res;
	}

	private Activity launchMain() throws Exception {
		// Must be set before the launch, or the launcher intent opens TutorialActivity instead, as
		// the first-run test shows.
		GlobalContext.get().getCommonDb().setTutorialFinished(true);
		Activity main = StubApp.launch(MainActivity.createIntentLauncher(app));
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static Fragment currentTab(Activity main) {
		return ((AppCompatActivity) main).getSupportFragmentManager().findFragmentByTag("MainActivity.CURRENT_FRAGMENT_TAG");
	}

	/** Taps a place button of the form, types the prefix in AcActivity, picks the first row and hands the result back. */
	static Activity pickPlace(Activity main, int btnId, String prefix) throws Exception {
		StubApp.tap(main.findViewById(btnId));
		// Pops the request the tap made; its intent is needed later by receiveResult to match the
		// request code.
		ShadowActivity.IntentForResult ifr = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(AcActivity.class.getName(), ifr.intent.getComponent().getClassName());
		Activity ac = Robolectric.buildActivity(AcActivity.class, ifr.intent).setup().get();
		((EditText) ac.findViewById(R.id.edit_text)).setText(prefix);
		ListView list = ac.findViewById(android.R.id.list);
		// Suggestions arrive asynchronously after the text changes, so the first row is only
		// tapped once at least one exists.
		waitUntil(() -> list.getAdapter().getCount() > 0);
		// Index getHeaderViewsCount() is the first data row, past any header rows.
		StubApp.tapRow(list, list.getHeaderViewsCount());
		// Picking a row finishes AcActivity with its result already set.
		assertTrue(ac.isFinishing());
		// Hands AcActivity's result code and data to main as the answer to its request, then idles
		// so the form updates before the caller reads the buttons.
		shadowOf(main).receiveResult(ifr.intent, shadowOf(ac).getResultCode(), shadowOf(ac).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		return ac;
	}

	// ---- launcher, bottom tabs, first run

	@Test
	public void firstRunGoesThroughTutorialToJourneysTab() throws Exception {
		// The tutorial flag is not set here, so the launcher intent ends in TutorialActivity.
		Activity tutorial = StubApp.launch(MainActivity.createIntentLauncher(app));
		assertTrue(tutorial instanceof TutorialActivity);
		ViewPager pager = tutorial.findViewById(R.id.view_pager);
		assertEquals(5, pager.getAdapter().getCount());
		// Jumps to the last of the five pages (index 4) without animation.
		pager.setCurrentItem(4, false);
		shadowOf(Looper.getMainLooper()).idle();
		View button = null;
		// The pager may keep neighbouring pages alive, so each fragment's button is checked and
		// only a visible one is kept.
		for (Fragment f : ((AppCompatActivity) tutorial).getSupportFragmentManager().getFragments()) {
			View b = f.getView() != null ? f.getView().findViewById(R.id.button) : null;
			if (b != null && b.getVisibility() == View.VISIBLE) button = b;
		}
		StubApp.tap(button);

		// Tapping the last page's button sets the flag and starts the launcher intent read below.
		assertTrue(GlobalContext.get().getCommonDb().getTutorialFinished());
		Activity main = StubApp.launch(shadowOf(tutorial).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main instanceof MainActivity);
		assertTrue(currentTab(main) instanceof FjParamFragment);
		BottomNavigationView nav = main.findViewById(R.id.bottom_navigation);
		assertEquals(5, nav.getMenu().size());
		assertEquals(R.id.func_journeys, nav.getSelectedItemId());
		assertEquals(main.getText(R.string.func_journeys), ((AppCompatActivity) main).getSupportActionBar().getTitle());
	}

	@Test
	public void funcTypeExtraPicksTabAndBottomTabsSwitch() throws Exception {
		GlobalContext.get().getCommonDb().setTutorialFinished(true);
		// funcType 3 opens the stations tab (SdParamFragment) instead of journeys.
		Activity main = StubApp.launch(MainActivity.createIntent(app, 3));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(currentTab(main) instanceof SdParamFragment);
		assertEquals(main.getText(R.string.func_stations), ((AppCompatActivity) main).getSupportActionBar().getTitle());

		StubApp.tap(main.findViewById(R.id.func_tickets)); // the bottom tab
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(currentTab(main) instanceof TicketsFragment);
		StubApp.tap(main.findViewById(R.id.func_eshop));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(currentTab(main) instanceof EshopFragment);
		assertEquals(main.getString(R.string.eshop_title), ((AppCompatActivity) main).getSupportActionBar().getTitle());
	}

	@Test
	public void userloginLinkOpensLoginWithTheEmail() throws Exception {
		GlobalContext.get().getCommonDb().setTutorialFinished(true);
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(app.getString(R.string.url_schema_for_payments) + "://userlogin?email=jana%40example.cz"));
		link.setPackage(app.getPackageName());
		// the manifest routes the link to the launcher
		assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
		// After the manifest check the class is set, so the activity built below is MainActivity
		// whatever the resolver picks.
		link.setClassName(app, MainActivity.class.getName());

		Activity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		while (next.getComponent() == null) next = shadowOf(main).getNextStartedActivity(); // the notification permission request
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertTrue(texts(login.getWindow().getDecorView()).contains("jana@example.cz"));
	}

	// ---- journey search and results

	@Test
	public void journeySearchListsJourneysWithChangeAndPricesAndPages() throws Exception {
		Activity main = launchMain();
		pickPlace(main, R.id.btn_from, "praha hl");
		pickPlace(main, R.id.btn_to, "hradec");
		assertEquals("Praha hl.n.", ((Button) main.findViewById(R.id.btn_from)).getText().toString());
		assertEquals("Hradec Králové hl.n.", ((Button) main.findViewById(R.id.btn_to)).getText().toString());
		// the date/time picker's answer: tomorrow at noon
		DateTime noon = new DateTime().plusDays(1).withTime(12, 0, 0, 0);
		((FjDateTimeView) main.findViewById(R.id.fj_date_time_view)).setStartDateTime(noon);

		StubApp.tap(main.findViewById(R.id.btn_search));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(FjResultActivity.class.getName(), intent.getComponent().getClassName());
		Activity result = Robolectric.buildActivity(FjResultActivity.class, intent).setup().get();
		ListView list = result.findViewById(R.id.list_view);
		// the journeys and then their prices (a later call) come back, and the next page
		waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() > 2 && rows(list).get(1).toUpperCase().contains("CZK") && rows(list).size() - 2 > 8);

		List<String> rows = rows(list);
		String first = rows.get(1); // row 0 is "load earlier"
		// Prague – Hradec has no through train: the stand-in's timetable gives Ex to Pardubice, then R
		assertTrue(first, first.contains("Praha hl.n.") && first.contains("Hradec Králové hl.n.") && first.contains("Pardubice hl.n."));
		// Accepts the time in 24-hour form or with a PM suffix, depending on the time format.
		assertTrue(first, first.contains("12:15") || first.contains("12:15 PM"));
		assertTrue(first, first.toUpperCase().contains("165 CZK"));

		// the end row, once shown, loaded the next page (a page holds at most 8 journeys)
		assertTrue(rows.toString(), rows.size() - 2 > 8);

		// "load earlier" (the first row) puts the journeys before 12:15 on top, the nearest (10:15) just above it
		StubApp.tapRow(list, 0);
		// The first journey's row moving past index 1 shows that earlier journeys were inserted
		// above it.
		waitUntil(() -> rows(list).indexOf(first) > 1);
		List<String> after = rows(list);
		int was = after.indexOf(first);
		assertTrue(after.get(was - 1), after.get(was - 1).contains("10:15"));

		// the day after the timetable's last day (timetable.txt "lastday" 2027-12-11): no trains, only "not found"
		((FjDateTimeView) main.findViewById(R.id.fj_date_time_view)).setStartDateTime(new DateTime(2027, 12, 12, 12, 0));
		StubApp.tap(main.findViewById(R.id.btn_search));
		// The new search's intent is built into a new results activity; the earlier one is left as
		// is.
		Activity none = Robolectric.buildActivity(FjResultActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// The error arrives in a dialog rather than as list rows.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(main.getString(R.string.err_trip_not_found)));
		assertNotEquals(View.VISIBLE, none.findViewById(R.id.list_view).getVisibility());
	}

	@Test
	public void resultsLinkSearchesFromItsQueryAndABrokenLinkIsRefused() throws Exception {
		GlobalContext.get().getCommonDb().setTutorialFinished(true);
		// Joda's DateTime.toString gives ISO-8601 with a zone offset, whose + and : are escaped by
		// Uri.encode so the dt value survives query parsing.
		String dt = new DateTime().plusDays(1).withTime(9, 0, 0, 0).toString();
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(app.getString(R.string.url_schema_for_payments)
				+ "://journeys?fn=Praha%20hl.n.&fk=5400001&tn=Kol%C3%ADn&tk=5400002&dt=" + Uri.encode(dt)));
		link.setPackage(app.getPackageName());
		// Shows the manifest routes the journeys host to FjResultActivity before the class is
		// pinned on the next line.
		assertEquals(FjResultActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
		link.setClassName(app, FjResultActivity.class.getName());
		Activity result = Robolectric.buildActivity(FjResultActivity.class, link).setup().get();
		ListView list = result.findViewById(R.id.list_view);
		waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() > 2);
		String first = rows(list).get(1);
		// the first train from 09:00: Os 9007 (09:05, direct to Kolín)
		assertTrue(first, first.contains("9007") && first.contains("09:05") && first.contains("Kolín"));

		// Unlike the working link, this one has no fk, tk or dt.
		Intent broken = new Intent(Intent.ACTION_VIEW, Uri.parse(app.getString(R.string.url_schema_for_payments) + "://journeys?fn=Praha&tn=Kolín"));
		broken.setClassName(app, FjResultActivity.class.getName());
		// Only create() runs, since the activity is expected to finish already in onCreate.
		Activity refused = Robolectric.buildActivity(FjResultActivity.class, broken).create().get();
		assertTrue(refused.isFinishing());
		assertEquals(app.getString(R.string.err_unknown_error), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchIsRefusedWithoutPlaces() throws Exception {
		Activity main = launchMain();
		StubApp.tap(main.findViewById(R.id.btn_search));
		shadowOf(Looper.getMainLooper()).idle();
		// Null means tapping search started no activity.
		assertNull(shadowOf(main).getNextStartedActivity());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(texts(dialog.getWindow().getDecorView()).contains(main.getString(R.string.fj_param_start_place_empty)));
	}

	// ---- place search and nearby stops

	@Test
	public void placeSearchMatchesPrefixIgnoringCaseAndAccents() throws Exception {
		Activity main = launchMain();
		StubApp.tap(main.findViewById(R.id.btn_to));
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		Activity ac = Robolectric.buildActivity(AcActivity.class, intent).setup().get();
		((EditText) ac.findViewById(R.id.edit_text)).setText("ces");
		ListView list = ac.findViewById(android.R.id.list);
		waitUntil(() -> list.getAdapter().getCount() > 0);
		List<String> rows = rows(list);
		assertEquals(rows.toString(), 1, rows.size());
		assertTrue(rows.get(0), rows.get(0).contains("Česká Třebová"));
	}

	@Test
	public void nearbyStopsComeFromThePositionAndFillTheForm() throws Exception {
		Activity main = launchMain();
		// the device is a few hundred metres from Kolín station
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(50.0290);
		loc.setLongitude(15.2050);
		loc.setAccuracy(20);
		loc.setTime(System.currentTimeMillis());
		// Both providers are enabled so the position is there whichever one the nearby screen
		// asks.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// Sends the location to registered listeners and makes it the last known position.
		shadowOf(lm).simulateLocation(loc);

		StubApp.tap(main.findViewById(R.id.btn_from_nearby));
		ShadowActivity.IntentForResult ifr = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(NearbyStationsActivity.class.getName(), ifr.intent.getComponent().getClassName());
		Activity nearby = Robolectric.buildActivity(NearbyStationsActivity.class, ifr.intent).setup().get();
		ListView list = nearby.findViewById(android.R.id.list);
		waitUntil(() -> list.getAdapter().getCount() > 0);
		List<String> rows = rows(list);
		assertTrue(rows.toString(), rows.get(0).contains("Kolín"));

		// Picking the nearest stop finishes the nearby screen with a result, which receiveResult
		// then hands to main's form.
		StubApp.tapRow(list, list.getHeaderViewsCount());
		shadowOf(main).receiveResult(ifr.intent, shadowOf(nearby).getResultCode(), shadowOf(nearby).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Kolín", ((Button) main.findViewById(R.id.btn_from)).getText().toString());
	}
}
