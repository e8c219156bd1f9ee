package com.bellenor.cd.app;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bellenor.cd.app.activity.AcActivity;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTicketRecord;
import com.bellenor.cd.app.activity.BpIdentityActivity;
import com.bellenor.cd.app.activity.BpRefundByTransActivity;
import com.bellenor.cd.app.activity.IkappRailwayTicketParamsActivity;
import com.bellenor.cd.app.activity.MainActivity;
import com.bellenor.cd.app.activity.SdActivity;
import com.bellenor.cd.app.activity.TicketsCurrentActivity;
import com.bellenor.cd.app.activity.TicketsDetailActivity;
import com.bellenor.cd.app.dialog.DatePickerDialog;
import com.bellenor.cd.app.fragment.TicketsDetailFragment;
import com.bellenor.cd.app.fragment.TicketsParamFragment;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.common.GlobalContext;

import androidx.fragment.app.FragmentActivity;

import org.joda.time.DateMidnight;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cz.cd.mujvlak.an.R;

import static android.os.Looper.getMainLooper;
import static com.bellenor.cd.app.EshopJobsTest.closeMessage;
import static com.bellenor.cd.app.EshopJobsTest.denyLocation;
import static com.bellenor.cd.app.EshopJobsTest.findButton;
import static com.bellenor.cd.app.EshopJobsTest.lastDialogMessage;
import static com.bellenor.cd.app.EshopJobsTest.listPosition;
import static com.bellenor.cd.app.EshopJobsTest.nextStartedActivity;
import static com.bellenor.cd.app.EshopJobsTest.openEshop;
import static com.bellenor.cd.app.EshopJobsTest.payAndExpectRefusal;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.bellenor.cd.app.StubApp.waitUntil;

/** The commuter ticket, bought up to the payment, its ten-day variant activated, and restored by its code. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CommuterJobsTest {

	@Before
	public void setUp() throws Exception {
		StubApp.useStubServers();
		GlobalContext.get().getCommonDb().setTutorialFinished(true);
	}

	/**
	 * The commuter item of the e-shop, without a card: the server's product with its validity (a month from today) and the
	 * default passenger; the stations come from the station search's history (departure boards looked at before: the
	 * commuter screen's station search runs offline only, and the engine stand-in has no timetable); the server prices
	 * the month over the route and the checkout of that price ends at the refused payment, no ticket made.
	 */
	@Test
	public void commuterTicketIsPricedOverTheRouteAndEndsUnpaid() throws Exception {
		showDepartures("Praha hl.n.");
		showDepartures("Kolín");
		Activity params = openCommuterParams();
		org.joda.time.LocalDate today = org.joda.time.LocalDate.now();
		String validity = ((TextView)params.findViewById(R.id.btn_product_validity)).getText().toString();
		assertTrue(validity, validity.contains(String.valueOf(today.getDayOfMonth())) && validity.contains(String.valueOf(today.plusMonths(1).getYear())));
		assertTrue(((TextView)params.findViewById(R.id.btn_passenger)).getText().toString().contains("Adult"));
		assertFalse(params.findViewById(R.id.btn_continue).isEnabled());

		pickRecentStation(params, R.id.btn_from, "Praha hl.n.");
		assertFalse(params.findViewById(R.id.btn_continue).isEnabled());
		pickRecentStation(params, R.id.btn_to, "Kolín");
		// Praha hl.n. – Kolín: 110 CZK a single adult 2nd-class fare, a month is 20 of them
		waitUntil(() -> params.findViewById(R.id.btn_continue).isEnabled());
		String total = ((TextView)params.findViewById(R.id.txt_total)).getText().toString();
		assertTrue(total, total.startsWith("2200 "));

		StubApp.tap(params.findViewById(R.id.btn_continue));
		payAndExpectRefusal(StubApp.launch(nextStartedActivity(params, BpIdentityActivity.class)), total);
	}

	/**
	 * The commuter ticket's rules: a first day outside the product's interval (today to 30 days on) is refused by the app,
	 * one inside it moves the validity; the same station at both ends is refused by the server and nothing can be bought.
	 */
	@Test
	public void commuterTicketNeedsAFirstDayInItsIntervalAndTwoStations() throws Exception {
		showDepartures("Pardubice hl.n.");
		IkappRailwayTicketParamsActivity params = (IkappRailwayTicketParamsActivity)openCommuterParams();
		TextView validity = params.findViewById(R.id.btn_product_validity);
		String was = validity.getText().toString();
		DateMidnight today = new DateMidnight();
		params.onDatePickerDialogDone("DIALOG_FIRST_DATE", today.minusDays(1), false);
		assertTrue(lastDialogMessage(), lastDialogMessage().startsWith(params.getString(R.string.ikapp_first_date_impossible_min).replace("^d^", "")));
		closeMessage();
		params.onDatePickerDialogDone("DIALOG_FIRST_DATE", today.plusDays(31), false);
		assertTrue(lastDialogMessage(), lastDialogMessage().startsWith(params.getString(R.string.ikapp_first_date_impossible_max).replace("^d^", "")));
		closeMessage();
		assertEquals(was, validity.getText().toString());
		params.onDatePickerDialogDone("DIALOG_FIRST_DATE", today.plusDays(30), false);
		assertTrue(validity.getText().toString().startsWith(TimeAndDistanceUtils.getDateToStringDDMMYYYY(params, today.plusDays(30))));

		pickRecentStation(params, R.id.btn_from, "Pardubice hl.n.");
		pickRecentStation(params, R.id.btn_to, "Pardubice hl.n.");
		TextView err = params.findViewById(R.id.txt_error);
		waitUntil(() -> err.getVisibility() == android.view.View.VISIBLE);
		assertEquals("Choose two different stations.", err.getText().toString());
		assertFalse(params.findViewById(R.id.btn_continue).isEnabled());
	}

	/**
	 * The ten-day commuter ticket restored by its code and the e-mail it was bought with (from the tickets tab): a plain
	 * ticket is refused as no commuter ticket; the commuter one is stored, and opens in the ticket detail with the restored
	 * popup and its ten days to activate.
	 */
	@Test
	public void tenDayCommuterTicketIsRestoredByCodeAndEmail() throws Exception {
		stubserver.SoldTickets.give(StubApp.servers(), "anna@tickets.example");
		stubserver.SoldTickets.give(StubApp.servers(), "anna@commuter.example");
		Activity list = StubApp.launch(TicketsCurrentActivity.createIntent(RuntimeEnvironment.getApplication(), 4));
		shadowOf(getMainLooper()).idle();
		StubApp.tap(list.findViewById(R.id.btn_restore_commuter_ten_days));
		Activity byTrans = StubApp.launch(nextStartedActivity(list, BpRefundByTransActivity.class));
		restore(byTrans, "1000001", "anna@tickets.example");
		waitUntil(() -> lastDialogMessage() != null && lastDialogMessage().contains("The ticket 1000001 is not a commuter ticket."));
		closeMessage();
		assertTrue(GlobalContext.get().getTicketsDb().getTickets().isEmpty());

		restore(byTrans, "1000501", "anna@commuter.example");
		waitUntil(() -> shadowOf(byTrans).peekNextStartedActivity() != null);
		IpwsTickets$IpwsTicketRecord stored = GlobalContext.get().getTicketsDb().tryFindTicket("1000501");
		assertEquals(3, stored.iCommuterType);
		assertEquals(10, stored.getCommuterRemainingActivations());
		Activity main = org.robolectric.Robolectric.buildActivity(MainActivity.class, nextStartedActivity(byTrans, MainActivity.class)).setup().get();
		Activity shown = StubApp.launch(nextStartedActivity(main, TicketsDetailActivity.class));
		shadowOf(getMainLooper()).idle();
		android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals(shown.getString(R.string.bp_commuter_ten_days_ticket_restored_popup_title),
				((TextView)popup.getContentView().findViewById(R.id.txt_title)).getText().toString());
		TextView activate = shown.findViewById(R.id.btn_activate_commuter);
		assertEquals(shown.getString(R.string.tickets_activate_commuter).replace("^d^", "10"), activate.getText().toString());
		assertTrue(activate.isEnabled());
	}

	/**
	 * A day of the ten-day commuter ticket the account bought, activated from the ticket detail: a day outside the
	 * ticket's validity is refused by the app; for a valid day the server asks the day's price (the route's single fare)
	 * and the payment of it is refused, no day ticket made.
	 */
	@Test
	public void tenDayCommuterDayActivationEndsUnpaid() throws Exception {
		TicketsJobsTest.signIn(StubApp.servers(), "eva@commuter.example");
		TicketsJobsTest.runTicketSyncs();
		waitUntil(() -> GlobalContext.get().getTicketsDb().tryFindTicket("1000501") != null);
		Activity list = StubApp.launch(TicketsCurrentActivity.createIntent(RuntimeEnvironment.getApplication(), 4));
		shadowOf(getMainLooper()).idle();
		ListView lv = TicketsJobsTest.findList(list.getWindow().getDecorView());
		int pos = -1;
		for (int i = 0; i < lv.getAdapter().getCount() && pos < 0; i++)
			if (lv.getAdapter().getItem(i) instanceof TicketsParamFragment.ItemTicket
					&& "1000501".equals(((TicketsParamFragment.ItemTicket)lv.getAdapter().getItem(i)).ticket.getSTransCode())) pos = i;
		StubApp.tapRow(lv, pos);
		FragmentActivity detail = (FragmentActivity)StubApp.launch(nextStartedActivity(list, TicketsDetailActivity.class));
		shadowOf(getMainLooper()).idle();
		StubApp.tap(detail.findViewById(R.id.btn_activate_commuter));
		shadowOf(getMainLooper()).idle();
		TicketsDetailFragment fragment = null;
		for (androidx.fragment.app.Fragment f : detail.getSupportFragmentManager().getFragments())
			if (f instanceof TicketsDetailFragment) fragment = (TicketsDetailFragment)f;
		assertTrue(fragment.getChildFragmentManager().findFragmentByTag(DatePickerDialog.FRAGMENT_TAG) != null);

		// valid from today for 30 days: yesterday and the 30th day are refused
		DateMidnight today = new DateMidnight();
		fragment.onDatePickerDialogDone("DIALOG_DATE_OF_COMMUTER_ACTIVATION", today.minusDays(1), false);
		assertTrue(lastDialogMessage(), lastDialogMessage().startsWith(detail.getString(R.string.tickets_date_for_commuter_activation_before_min).replace("^d^", "")));
		fragment.onDatePickerDialogDone("DIALOG_DATE_OF_COMMUTER_ACTIVATION", today.plusDays(30), false);
		assertTrue(lastDialogMessage(), lastDialogMessage().startsWith(detail.getString(R.string.tickets_date_for_commuter_activation_after_max).replace("^d^", "")));
		assertNull(nextStartedActivity(detail, BpIdentityActivity.class));

		fragment.onDatePickerDialogDone("DIALOG_DATE_OF_COMMUTER_ACTIVATION", today.plusDays(2), false);
		Activity identity = StubApp.launch(nextStartedActivity(detail, BpIdentityActivity.class));
		TextView pay = identity.findViewById(R.id.btn_pay);
		// Praha hl.n. – Kolín, adult, 2nd class: 110 CZK a day
		waitUntil(() -> pay.getText().toString().contains(" 110 "));
		EshopJobsTest.checkAll(identity.findViewById(R.id.agreements_view));
		StubApp.tap(pay);
		waitUntil(() -> lastDialogMessage() != null && lastDialogMessage().contains("Payment refused"));
		for (IpwsTickets$IpwsTicketRecord t : GlobalContext.get().getTicketsDb().getTickets()) assertEquals("", t.sCommuterBaseTransCode);
	}

	// ------------------------------------------------------------------ helpers

	/** The departures board of a station found by name (it puts the station into the station search's history). */
	static void showDepartures(String station) throws Exception {
		Activity main = StubApp.launch(MainActivity.createIntent(RuntimeEnvironment.getApplication(), 3));
		waitUntil(() -> main.findViewById(R.id.btn_station) != null);
		StubApp.tap(main.findViewById(R.id.btn_station));
		Activity ac = StubApp.launch(nextStartedActivity(main, AcActivity.class));
		denyLocation(ac);
		((EditText)ac.findViewById(R.id.edit_text)).setText(station);
		ListView list = ac.findViewById(android.R.id.list);
		waitUntil(() -> listPosition(list, station) >= 0);
		int pos = listPosition(list, station);
		StubApp.tapRow(list, pos);
		StubApp.launch(nextStartedActivity(ac, SdActivity.class));
	}

	/** The e-shop's commuter item, without a card: the setup dialog opens the ticket parameters of the server's product. */
	static Activity openCommuterParams() throws Exception {
		Activity main = openEshop();
		StubApp.tap(findButton(main.findViewById(R.id.root_items), "Commuter ticket"));
		Activity setup = StubApp.launch(shadowOf(main).getNextStartedActivity());
		waitUntil(setup::isFinishing);
		Activity params = StubApp.launch(nextStartedActivity(setup, IkappRailwayTicketParamsActivity.class));
		shadowOf(getMainLooper()).idle();
		assertEquals("Commuter ticket", ((TextView)params.findViewById(R.id.txt_title)).getText().toString());
		return params;
	}

	/** Opens the station search of the button and taps a station it recommends before anything is typed. */
	static void pickRecentStation(Activity owner, int buttonId, String station) throws Exception {
		StubApp.tap(owner.findViewById(buttonId));
		Intent acIntent = nextStartedActivity(owner, AcActivity.class);
		Activity ac = StubApp.launch(acIntent);
		denyLocation(ac);
		ListView list = ac.findViewById(android.R.id.list);
		waitUntil(() -> listPosition(list, station) >= 0);
		int pos = listPosition(list, station);
		StubApp.tapRow(list, pos);
		assertTrue(ac.isFinishing());
		shadowOf(owner).receiveResult(acIntent, shadowOf(ac).getResultCode(), shadowOf(ac).getResultIntent());
		shadowOf(getMainLooper()).idle();
		assertEquals(station, ((TextView)owner.findViewById(buttonId)).getText().toString());
	}

	/** Types the code and e-mail into the commuter restore and taps it. */
	static void restore(Activity byTrans, String code, String email) {
		((EditText)byTrans.findViewById(R.id.edit_trans_code)).setText(code);
		((EditText)byTrans.findViewById(R.id.edit_email)).setText(email);
		StubApp.tap(byTrans.findViewById(R.id.btn_search));
	}
}
