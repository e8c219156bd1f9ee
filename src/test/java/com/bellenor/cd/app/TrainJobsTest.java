package com.bellenor.cd.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.bellenor.cd.app.activity.MainActivity;
import com.bellenor.cd.app.activity.TdActivity;
import com.bellenor.cd.app.activity.VaActivity;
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

/** Train search, train detail, composition, track restrictions. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TrainJobsTest {
	@Before
	public void setUp() throws Exception {
		StubApp.useStubServers();
		GlobalContext.get().getCommonDb().setTutorialFinished(true);
	}

	@Test
	public void trainSearchOpensTrainDetail() throws Exception {
		Activity main = StubApp.launch(MainActivity.createIntent(RuntimeEnvironment.getApplication(), 2));
		shadowOf(getMainLooper()).idle();
		StubApp.tap(main.findViewById(R.id.btn_train_number));
		Intent va = shadowOf(main).getNextStartedActivity();
		assertEquals(VaActivity.class.getName(), va.getComponent().getClassName());
		Activity vaAct = StubApp.launch(va);
		((EditText) vaAct.findViewById(R.id.edit_text)).setText("121");
		ListView list = vaAct.findViewById(android.R.id.list);
		waitUntil(() -> list.getAdapter().getCount() > 0);
		assertTrue(allText(list).contains("121"));
		StubApp.tapRow(list, 0);
		Intent td = shadowOf(vaAct).getNextStartedActivity();
		assertEquals(TdActivity.class.getName(), td.getComponent().getClassName());
		assertTrue(vaAct.isFinishing());

		TdActivity tdAct = (TdActivity) StubApp.launch(td);
		waitUntil(() -> tdAct.getTdResult() != null);
		ViewPager pager = tdAct.findViewById(R.id.view_pager);
		assertEquals(5, pager.getAdapter().getCount());
		for (int i = 0; i < 5; i++) {
			pager.setCurrentItem(i, false);
			shadowOf(getMainLooper()).idle();
		}
		pager.setCurrentItem(1, false);
		shadowOf(getMainLooper()).idle();
		String route = allText(tdAct.getWindow().getDecorView());
		assertTrue(route, route.contains("Praha hl.n.") && route.contains("Pardubice hl.n.") && route.contains("Ostrava hl.n."));
	}

	/** Train 121's composition tab → free seats → seat map of today's run: coach 5, seat 12 sold (a ticket of tickets.txt), 11 free. */
	@Test
	public void compositionAndSeatMapShowTheSoldSeat() throws Exception {
		stubserver.SoldTickets.give(StubApp.servers(), "pavel@seats.example");
		Activity main = StubApp.launch(MainActivity.createIntent(RuntimeEnvironment.getApplication(), 2));
		shadowOf(getMainLooper()).idle();
		StubApp.tap(main.findViewById(R.id.btn_train_number));
		Activity vaAct = StubApp.launch(shadowOf(main).getNextStartedActivity());
		((EditText) vaAct.findViewById(R.id.edit_text)).setText("121");
		ListView list = vaAct.findViewById(android.R.id.list);
		waitUntil(() -> list.getAdapter().getCount() > 0);
		StubApp.tapRow(list, 0);
		TdActivity tdAct = (TdActivity) StubApp.launch(shadowOf(vaAct).getNextStartedActivity());
		waitUntil(() -> tdAct.getTdResult() != null);
		ViewPager pager = tdAct.findViewById(R.id.view_pager);
		pager.setCurrentItem(3, false);
		shadowOf(getMainLooper()).idle();
		View ordering = null;
		for (androidx.fragment.app.Fragment f : tdAct.getSupportFragmentManager().getFragments())
			if (f instanceof com.bellenor.cd.app.fragment.TdOrderingFragment) ordering = f.getView();
		String composition = shadowOf((android.webkit.WebView) ordering.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
		assertTrue(composition, composition.contains("5: 2nd class open coach"));
		StubApp.tap(ordering.findViewById(R.id.btn_show_free_seats));
		Activity fsParamAct = StubApp.launch(shadowOf(tdAct).getNextStartedActivity());
		// the form starts at the train's next stop: from its last stop to its last near the run's end (no trip); the user picks the first
		StubApp.tap(fsParamAct.findViewById(R.id.btn_from));
		Intent fromIntent = shadowOf(fsParamAct).getNextStartedActivity();
		Activity from = StubApp.launch(fromIntent);
		StubApp.tapRow(from.findViewById(android.R.id.list), 0);
		PassengersJobsTest.returnResult(from, fsParamAct, fromIntent);
		assertEquals("Praha hl.n.", ((TextView) fsParamAct.findViewById(R.id.btn_from)).getText().toString());
		StubApp.tap(fsParamAct.findViewById(R.id.btn_show_schema));
		Activity schema = StubApp.launch(shadowOf(fsParamAct).getNextStartedActivity());
		ViewGroup previews = schema.findViewById(R.id.root_previews);
		waitUntil(() -> previews.getChildCount() == 3);
		assertEquals("Ex 121", ((TextView) schema.findViewById(R.id.txt_train)).getText().toString());
		StubApp.tap(previews.getChildAt(1).findViewById(R.id.button)); // coach 5
		ViewGroup coach = schema.findViewById(R.id.root_coach);
		waitUntil(() -> drawn(schema) && coach.getChildCount() == 32);
		assertFalse(seat(coach, "12").isEnabled());
		assertTrue(seat(coach, "11").isEnabled());
	}

	/** Seat map from a ticket: "where is my seat" shows the bought seat in the seat map (ticket 1000401: coach 5, seat 23 of tomorrow's 121). */
	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY) // the ticket's code picture is read from a file (BitmapFactory.decodeFile)
	public void ticketShowsItsSeatInTheSeatMap() throws Exception {
		java.lang.reflect.Field desc = com.bellenor.cd.api.ipws.IpwsUtils.class.getDeclaredField("userDesc"); // a fresh installation
		desc.setAccessible(true);
		desc.set(null, null);
		TicketsJobsTest.signIn(StubApp.servers(), "seatmap@claims.example");
		TicketsJobsTest.runTicketSyncs();
		waitUntil(() -> GlobalContext.get().getTicketsDb().tryFindTicket("1000401") != null);
		Activity detail = TicketInspectionTest.openDetail("1000401");
		StubApp.tap(detail.findViewById(R.id.btn_where_is_my_seat));
		Activity schema = StubApp.launch(shadowOf(detail).getNextStartedActivity());
		ViewGroup coach = schema.findViewById(R.id.root_coach);
		waitUntil(() -> drawn(schema) && coach.getChildCount() == 32);
		String selection = ((TextView) schema.findViewById(R.id.txt_selection)).getText().toString();
		assertTrue(selection, selection.contains("5") && selection.contains("23"));
	}

	/**
	 * Train detail of a train that ends early today: it ends at its second stop, a replacement bus serves the third and it
	 * starts again at the fourth. The rider's journey gets off at the last stop, so the out stop is where the train ends
	 * ("Today the train ends at"), not the journey's stop.
	 */
	@Test
	public void trainEndingEarlyTodayIsTheOutStop() throws Exception {
		long t = new org.joda.time.DateTime().plusDays(1).withTime(8, 0, 0, 0).getMillis();
		org.json.JSONArray route = new org.json.JSONArray();
		int[] flags = { 0, 0x04, 0x10, 0x02, 0 }; // 0x04 the train ends here today, 0x10 replacement bus, 0x02 it starts here today
		for (int i = 0; i < flags.length; i++)
			route.put(new org.json.JSONObject().put("iKey", 5400001 + i).put("sStationName", "Stop " + i)
					.put("dtArrTime", i == 0 ? "" : "/Date(" + (t + i * 600000L) + ")/")
					.put("dtDepTime", i + 1 == flags.length ? "" : "/Date(" + (t + i * 600000L + 60000) + ")/").put("iFlags", flags[i]));
		org.json.JSONObject src = new org.json.JSONObject().put("sNum1", "121").put("iInStation", 0).put("iChangeStation", 4).put("aoRoute", route);
		com.bellenor.cd.api.cmn.CmnTrains$TrainDetail detail = com.bellenor.cd.api.cmn.CmnTrains$GetTrainDetailParam.createTrainDetailsFromIpws(
				new com.bellenor.cd.api.ipws.IpwsTrains$IpwsTrainDataInfo(src, false), com.bellenor.cd.api.cmn.CmnTrains$TrainStopArrId.INVALID).get(0);
		assertEquals(1, detail.getOutStopInd());
		assertTrue(detail.getIsDefaultOutStopInd());
	}

	/** The host draws the screen (the seat map asks for its coach once it knows the canvas's largest picture). */
	static boolean drawn(Activity a) {
		View root = a.getWindow().getDecorView();
		root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
		return true;
	}

	static android.widget.CheckBox seat(ViewGroup coach, String num) {
		for (int i = 0; i < coach.getChildCount(); i++)
			if (((TextView) coach.getChildAt(i)).getText().toString().equals(num)) return (android.widget.CheckBox) coach.getChildAt(i);
		throw new AssertionError("no seat " + num);
	}
}
