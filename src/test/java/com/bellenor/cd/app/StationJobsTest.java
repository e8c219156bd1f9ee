/*
 * Exercises the station screens against the stub servers under Robolectric. One test types a
 * station name on the main screen's tab 3 and reads the departures board, both the first tab and
 * the regional tab. The other searches stations by service and region. Each test taps through the
 * real screens, waits for background loads with waitUntil, then reads the visible texts with
 * allText.
 */
package com.bellenor.cd.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.bellenor.cd.app.activity.AcActivity;
import com.bellenor.cd.app.activity.MainActivity;
import com.bellenor.cd.app.activity.NearbyStationsActivity;
import com.bellenor.cd.app.activity.SdActivity;
import com.bellenor.cd.app.activity.SdParamServicesActivity;
import com.bellenor.cd.app.common.FavHistDb;
import com.bellenor.cd.app.common.GlobalContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;


import cz.cd.mujvlak.an.R;

import static android.os.Looper.getMainLooper;
import static com.bellenor.cd.app.ScreenTexts.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.bellenor.cd.app.StubApp.waitUntil;

/** Station departures (tab 3), and the search of stations by service or region. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StationJobsTest {
	@Before
	public void setUp() throws Exception {
		StubApp.useStubServers();
		// Marks the tutorial done so it does not open over the screens under test.
		GlobalContext.get().getCommonDb().setTutorialFinished(true);
	}

	@Test
	public void stationSearchShowsTheDeparturesBoard() throws Exception {
		// Opens the main screen on tab index 3; idling runs its posted work before the station
		// button is tapped.
		Activity main = StubApp.launch(MainActivity.createIntent(RuntimeEnvironment.getApplication(), 3));
		shadowOf(getMainLooper()).idle();
		StubApp.tap(main.findViewById(R.id.btn_station));
		// The tap only queues the picker's intent, and launching it starts the picker.
		Activity ac = StubApp.launch(shadowOf(main).getNextStartedActivity());
		// the station picker first asks for the location (typing waits for the answer): the user refuses
		org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(ac).getLastRequestedPermission();
		// Typed search waits for the location answer, so the request is answered with a denial in
		// each result entry.
		ac.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED });
		((EditText) ac.findViewById(R.id.edit_text)).setText("Pardub");
		ListView list = ac.findViewById(android.R.id.list);
		// Suggestions arrive asynchronously, so the test waits for rows before tapping.
		waitUntil(() -> list.getAdapter().getCount() > 0);
		// List positions count the header views first, so the header count is the position of the
		// first station row; with one header that is 1.
		StubApp.tapRow(list, list.getHeaderViewsCount());
		Intent sd = shadowOf(ac).getNextStartedActivity();
		assertEquals(SdActivity.class.getName(), sd.getComponent().getClassName());
		Activity sdAct = StubApp.launch(sd);
		ViewPager pager = sdAct.findViewById(R.id.view_pager);
		// Waits for the pager to get its adapter before reading the board.
		waitUntil(() -> pager.getAdapter() != null);
		ListView board = sdAct.findViewById(R.id.list_view);
		// Waits for more than two rows, so several trains are listed before the texts are read.
		waitUntil(() -> board.getCount() > 2);
		String text = allText(board);
		// trains through Pardubice: Ex to Ostrava/Praha, Os to Česká Třebová/Kolín, R to Hradec Králové
		assertTrue(text, text.contains("Hradec Králové hl.n."));
		// Either destination passes the check.
		assertTrue(text, text.contains("Ostrava hl.n.") || text.contains("Praha hl.n."));

		// the regional (IDS) board: the trains of the IREDO system at Pardubice with their lines (timetable.txt "ids")
		pager.setCurrentItem(1, false);
		View ids = null;
		// Finds the regional board's list through its fragment after the page switch.
		for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) sdAct).getSupportFragmentManager().getFragments())
			if (f instanceof com.bellenor.cd.app.fragment.SdIdsDeparturesFragment) ids = f.getView().findViewById(R.id.list_view);
		// A final copy for the lambda, since ids is assigned inside the loop and so cannot be
		// captured.
		View idsBoard = ids;
		// The regional board fills in asynchronously, so the test waits until both line names
		// show.
		waitUntil(() -> allText(idsBoard).contains("R20") && allText(idsBoard).contains("R41"));
	}

	@Test
	public void stationsWithServiceSearchLoadsTheRegionsAndOpensTheSearch() throws Exception {
		Activity main = StubApp.launch(MainActivity.createIntent(RuntimeEnvironment.getApplication(), 3));
		shadowOf(getMainLooper()).idle();
		StubApp.tap(main.findViewById(R.id.btn_station_with_service));
		Intent svc = shadowOf(main).getNextStartedActivity();
		// The button opens the service search screen.
		assertEquals(SdParamServicesActivity.class.getName(), svc.getComponent().getClassName());
		Activity svcAct = StubApp.launch(svc);
		// Waits until the form's content is visible before choosing from its popups.
		waitUntil(() -> svcAct.findViewById(R.id.content_view).getVisibility() == View.VISIBLE);
		// Each choice is made by the visible text of a popup item.
		StubApp.tapPopupItem(svcAct.findViewById(R.id.btn_service), "Car park");
		StubApp.tapPopupItem(svcAct.findViewById(R.id.btn_region), "Pardubický");
		StubApp.tap(svcAct.findViewById(R.id.btn_search));
		Intent nearby = shadowOf(svcAct).getNextStartedActivity();
		// The search hands over to the nearby-stations screen.
		assertEquals(NearbyStationsActivity.class.getName(), nearby.getComponent().getClassName());
		ListView found = StubApp.launch(nearby).findViewById(android.R.id.list);
		waitUntil(() -> found.getAdapter().getCount() > 0);
		String text = allText(found); // the stations of the region with a car park (stations.txt)
		// Checks both sides: two stations of the region with a car park are listed, and Přelouč is
		// absent.
		assertTrue(text, text.contains("Pardubice hl.n.") && text.contains("Choceň") && !text.contains("Přelouč"));
	}
}
