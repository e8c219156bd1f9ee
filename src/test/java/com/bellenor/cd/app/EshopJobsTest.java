package com.bellenor.cd.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.activity.AcActivity;
import com.bellenor.cd.app.activity.BpIdentityActivity;
import com.bellenor.cd.app.activity.CdBikeContactActivity;
import com.bellenor.cd.app.activity.CdBikeDropOffStationActivity;
import com.bellenor.cd.app.activity.CdBikeItemsActivity;
import com.bellenor.cd.app.activity.CdBikeParamActivity;
import com.bellenor.cd.app.activity.CdBikePickUpStationActivity;
import com.bellenor.cd.app.activity.CdBikeSummaryActivity;
import com.bellenor.cd.app.activity.CtSetupDialogActivity;
import com.bellenor.cd.app.activity.MainActivity;
import com.bellenor.cd.app.activity.SideBuyTicketActivity;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.dialog.DateTimePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;


import cz.cd.mujvlak.an.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;
import static com.bellenor.cd.app.StubApp.waitUntil;

/** The e-shop tab with the server's catalogue, a side-buy ticket bought up to the payment, bike rental. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EshopJobsTest {

	@Before
	public void setUp() throws Exception {
		StubApp.useStubServers();
		GlobalContext.get().getCommonDb().setTutorialFinished(true);
	}

	/** Tab 5 lists the server's sections and tickets between the app's own entries; a commuter item opens the commuter setup. */
	@Test
	public void eshopTabShowsTheCatalogueOfTheServer() throws Exception {
		Activity main = openEshop();
		View root = main.findViewById(R.id.root_items);
		assertNotNull(findText(root, "Regional tickets"));
		assertNotNull(findText(root, "Railway museum admission"));
		assertNotNull(findText(root, main.getString(R.string.eshop_one_time_ticket)));
		assertNotNull(findText(root, main.getString(R.string.eshop_sms_tickets)));
		// not signed in: no credit top-up
		assertNull(findText(root, main.getString(R.string.eshop_buy_cd_credit)));

		StubApp.tap(findButton(root, "Commuter ticket"));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(CtSetupDialogActivity.class.getName(), next.getComponent().getClassName());

		StubApp.tap(findButton(root, "Network day ticket"));
		next = shadowOf(main).getNextStartedActivity();
		assertEquals(SideBuyTicketActivity.class.getName(), next.getComponent().getClassName());
	}

	/**
	 * The network ticket needs a get-on place; picked through the place search, the server prices it by the place's
	 * tariff zone, and paying goes on to the buyer's details with that price.
	 */
	@Test
	public void sideBuyTicketIsPricedByTheGetOnZone() throws Exception {
		Activity main = openEshop();
		StubApp.tap(findButton(main.findViewById(R.id.root_items), "Network day ticket"));
		Activity sideBuy = StubApp.launch(shadowOf(main).getNextStartedActivity());
		TextView pay = sideBuy.findViewById(R.id.btn_pay);
		assertFalse(pay.isEnabled());

		pickPlace(sideBuy, R.id.btn_get_on, "Kolín");

		// Kolín lies in tariff zone 2: 120 Kč (weekdays) or 100 Kč (weekends), plus 40 Kč for the second zone
		boolean weekend = org.joda.time.DateTime.now().getDayOfWeek() >= 6;
		String price = weekend ? "140" : "160";
		waitUntil(() -> pay.isEnabled());
		assertTrue(pay.getText().toString(), pay.getText().toString().contains(price));

		StubApp.tap(pay);
		payAndExpectRefusal(StubApp.launch(nextStartedActivity(sideBuy, BpIdentityActivity.class)), price);
	}

	/**
	 * The side-buy price rules: a time in the past is refused by the app, a weekend ticket on a weekday by the server, and
	 * on a weekend day it has the server's price. (The date and time come back from the app's date-time dialog.)
	 */
	@Test
	public void sideBuyDateRules() throws Exception {
		Activity main = openEshop();
		StubApp.tap(findButton(main.findViewById(R.id.root_items), "Weekend ticket"));
		Activity sideBuy = StubApp.launch(shadowOf(main).getNextStartedActivity());
		TextView pay = sideBuy.findViewById(R.id.btn_pay);
		TextView err = sideBuy.findViewById(R.id.txt_error);
		org.joda.time.DateTime day = org.joda.time.DateTime.now().withTime(10, 0, 0, 0);
		org.joda.time.DateTime weekday = null, weekend = null;
		for (int i = 1; i <= 6; i++) {
			org.joda.time.DateTime d = day.plusDays(i);
			if (d.getDayOfWeek() >= 6) { if (weekend == null) weekend = d; } else if (weekday == null) weekday = d;
		}
		DateTimePickerDialog.OnDateTimePickerDialogDoneListener picker = (DateTimePickerDialog.OnDateTimePickerDialogDoneListener)sideBuy;

		picker.onDateTimePickerDialogDone(day.minusDays(1), false);
		assertEquals(sideBuy.getString(R.string.side_buy_ticket_time_in_past), err.getText().toString());
		assertFalse(pay.isEnabled());

		picker.onDateTimePickerDialogDone(weekday, false);
		waitUntil(() -> err.getVisibility() == View.VISIBLE && err.getText().toString().equals("Valid only on Saturdays and Sundays."));
		assertFalse(pay.isEnabled());

		picker.onDateTimePickerDialogDone(weekend, false);
		waitUntil(() -> pay.isEnabled());
		assertTrue(pay.getText().toString(), pay.getText().toString().contains("350"));
	}

	/** A ticket with a free date and time and no list of days is on sale any day: priced for now, pay enabled. */
	@Test
	public void sideBuyTicketWithoutADayListIsSoldOnAnyDay() throws Exception {
		Activity main = openEshop();
		StubApp.tap(findButton(main.findViewById(R.id.root_items), "Evening ticket"));
		Activity sideBuy = StubApp.launch(shadowOf(main).getNextStartedActivity());
		TextView pay = sideBuy.findViewById(R.id.btn_pay);
		waitUntil(() -> pay.isEnabled());
		assertTrue(pay.getText().toString(), pay.getText().toString().contains("90"));
	}

	/**
	 * A bike rented from the e-shop: a rental found by the server, the earliest times its opening hours allow, a bike
	 * of its offer priced by the server (reservation, deposit, rent for the started days), the renter's details, the
	 * summary, and the reservation fee paid at the checkout, which the stand-in refuses.
	 */
	@Test
	public void bikeRentalIsPricedAndEndsUnpaid() throws Exception {
		Activity main = openEshop();
		StubApp.tap(findButton(main.findViewById(R.id.root_items), main.getString(R.string.eshop_cd_bike)));
		Activity param = StubApp.launch(nextStartedActivity(main, CdBikeParamActivity.class));
		assertFalse(param.findViewById(R.id.btn_continue).isEnabled());

		pickStation(param, R.id.btn_pick_up_station, CdBikePickUpStationActivity.class, "Olomouc hl.n.");
		// Olomouc takes its bikes back itself; times default to the first ones its opening hours allow
		assertEquals("Olomouc hl.n.", ((TextView)param.findViewById(R.id.btn_drop_off_station)).getText().toString());
		assertTrue(param.findViewById(R.id.btn_continue).isEnabled());

		Activity summary = chooseBikeAndRenter(param, "City bike Delta", new Intent[3])[2];
		TextView reserve = summary.findViewById(R.id.btn_reserve);
		assertTrue(reserve.getText().toString(), reserve.getText().toString().contains("50"));
		StubApp.tap(reserve);
		payAndExpectRefusal(StubApp.launch(nextStartedActivity(summary, BpIdentityActivity.class)), "50");
	}

	/**
	 * A rental whose opening hours have no end date (Brno): the pick-up date picker offers the days it is open up to the
	 * days ahead a rental may be booked (14), not beyond them, and the time picker the times of the chosen day.
	 */
	@Test
	public void bikeRentalOpenWithoutEndOffersDaysUpToTheBookingLimit() throws Exception {
		Activity main = openEshop();
		StubApp.tap(findButton(main.findViewById(R.id.root_items), main.getString(R.string.eshop_cd_bike)));
		Activity param = StubApp.launch(nextStartedActivity(main, CdBikeParamActivity.class));
		pickStation(param, R.id.btn_pick_up_station, CdBikePickUpStationActivity.class, "Brno hl.n.");
		// the picker opens on the pick-up day the form shows (today, or tomorrow when today's hours are too close)
		org.joda.time.LocalDate today = org.joda.time.LocalDate.now(), shown = today;
		String pickUpDay = ((TextView)param.findViewById(R.id.btn_pick_up_date)).getText().toString();
		if (!pickUpDay.equals(TimeAndDistanceUtils.getDateToString(param, today.toDateTimeAtStartOfDay(), false))) shown = today.plusDays(1);
		StubApp.tap(param.findViewById(R.id.btn_pick_up_date));
		shadowOf(getMainLooper()).idle();
		ViewGroup month = (ViewGroup)findView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "MaterialCalendarGridView");
		for (int i = 0; i < month.getChildCount(); i++) {
			TextView cell = (TextView)month.getChildAt(i);
			if (cell.getText().length() == 0) continue;
			org.joda.time.LocalDate day = shown.withDayOfMonth(Integer.parseInt(cell.getText().toString()));
			if (!day.isBefore(shown)) assertEquals(day.toString(), day.isBefore(today.plusDays(15)), cell.isEnabled());
		}
		StubApp.tap(findButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Cancel"));
		shadowOf(getMainLooper()).idle();

		// the time picker offers that day's times up to closing at 18:00
		StubApp.tap(param.findViewById(R.id.btn_pick_up_time));
		shadowOf(getMainLooper()).idle();
		android.widget.NumberPicker hours = ShadowDialog.getLatestDialog().findViewById(R.id.hour_picker);
		assertNotNull(hours);
		assertEquals("18", hours.getDisplayedValues()[hours.getDisplayedValues().length - 1]);
	}

	/** The first shown view of the named class (simple name). */
	static View findView(View v, String simpleName) {
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v.getClass().getSimpleName().equals(simpleName)) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)v).getChildCount(); i++) {
				View f = findView(((ViewGroup)v).getChildAt(i), simpleName);
				if (f != null) return f;
			}
		}
		return null;
	}

	/** Bikes reserved and then hidden by the bike-type filter still go on to the rental with the price that counts them. */
	@Test
	public void bikesHiddenByTheFilterStayInTheRental() throws Exception {
		Activity main = openEshop();
		StubApp.tap(findButton(main.findViewById(R.id.root_items), main.getString(R.string.eshop_cd_bike)));
		Activity param = StubApp.launch(nextStartedActivity(main, CdBikeParamActivity.class));
		pickStation(param, R.id.btn_pick_up_station, CdBikePickUpStationActivity.class, "Praha hl.n.");
		// Praha takes bikes back for Kolín too
		pickStation(param, R.id.btn_drop_off_station, CdBikeDropOffStationActivity.class, "Praha hl.n.");
		StubApp.tap(param.findViewById(R.id.btn_continue));
		Activity items = StubApp.launch(nextStartedActivity(param, CdBikeItemsActivity.class));
		waitUntil(() -> findText(items.getWindow().getDecorView(), "E-bike Beta") != null);
		String reserve = ((TextView)items.findViewById(R.id.btn_reserve)).getText().toString();
		TextView selection = items.findViewById(R.id.txt_selection);
		StubApp.tap(findButton(items.getWindow().getDecorView(), reserve));
		waitUntil(() -> selection.getText().toString().contains("1000")); // a bike's deposit
		StubApp.tap(findButton(items.getWindow().getDecorView(), reserve));
		waitUntil(() -> selection.getText().toString().contains("2000"));

		StubApp.tapPopupItem(items.findViewById(R.id.filter), "City bike");
		waitUntil(() -> findText(items.getWindow().getDecorView(), "E-bike Beta") == null);
		StubApp.tap(items.findViewById(R.id.btn_continue));
		Activity summary = renterAndSummary(items, new Intent[3])[1];
		assertNotNull(findText(summary.getWindow().getDecorView(), "E-bike Beta"));
	}

	/**
	 * Bike rental as a service of a ticket purchase: the basket offers the rental where the journey ends (Kolín), booked for the
	 * journey's day (a weekday, when Kolín rents, two or more days ahead), not today; the bike rented there stands in the
	 * basket with that day and its reservation fee, each step handing the basket's price data back.
	 */
	@Test
	public void bikeRentedInTheBasketIsBookedForTheJourneysDayAndPricedThere() throws Exception {
		org.joda.time.DateTime day = org.joda.time.DateTime.now().plusDays(2);
		while (day.getDayOfWeek() >= 6) day = day.plusDays(1);
		Activity basket = BuyJobsTest.basketWithOffer(day);
		ShadowActivity.IntentForResult req = BuyJobsTest.tapExtra(basket, R.string.bp_cd_bike_short, CdBikeParamActivity.class);
		Activity param = StubApp.launch(req.intent);
		waitUntil(() -> "Kolín".equals(((TextView) param.findViewById(R.id.btn_pick_up_station)).getText().toString()));
		String shown = TimeAndDistanceUtils.getDateToString(param, day, false);
		assertEquals(shown, ((TextView) param.findViewById(R.id.btn_pick_up_date)).getText().toString());
		assertEquals(shown, ((TextView) param.findViewById(R.id.btn_drop_off_date)).getText().toString());
		Intent[] started = new Intent[3];
		Activity[] steps = chooseBikeAndRenter(param, "City bike Gama", started);
		StubApp.tap(steps[2].findViewById(R.id.btn_add));
		waitUntil(steps[2]::isFinishing);
		Activity[] chain = { param, steps[0], steps[1], steps[2] };
		for (int i = 3; i > 0; i--) shadowOf(chain[i - 1]).receiveResult(started[i - 1], shadowOf(chain[i]).getResultCode(), shadowOf(chain[i]).getResultIntent());
		shadowOf(basket).receiveResult(req.intent, shadowOf(param).getResultCode(), shadowOf(param).getResultIntent());
		waitUntil(() -> BuyJobsTest.text(basket, R.id.btn_pay).contains("160")); // 110 and the fee of 50
		assertTrue(BuyJobsTest.allText(basket).contains("Kolín – Kolín, " + day.toLocalDate()));
	}

	/**
	 * From the rental form on: a bike of the offer reserved (its reservation, deposit and a day's rent shown), the renter's
	 * details and birth date, the summary with its terms agreed. Returns the items, contact and summary screens; their intents in started.
	 */
	/** Taps a station button of the rental form, picks the named station on the list it opens and hands the pick back. */
	static void pickStation(Activity param, int button, Class<?> listScreen, String station) throws Exception {
		StubApp.tap(param.findViewById(button));
		Intent intent = nextStartedActivity(param, listScreen);
		Activity list = StubApp.launch(intent);
		waitUntil(() -> findButton(list.getWindow().getDecorView(), station) != null);
		StubApp.tap(findButton(list.getWindow().getDecorView(), station));
		shadowOf(param).receiveResult(intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		shadowOf(getMainLooper()).idle();
	}

	static Activity[] chooseBikeAndRenter(Activity param, String bike, Intent[] started) throws Exception {
		StubApp.tap(param.findViewById(R.id.btn_continue));
		Activity items = StubApp.launch(started[0] = nextStartedActivity(param, CdBikeItemsActivity.class));
		waitUntil(() -> findText(items.getWindow().getDecorView(), bike) != null);
		assertFalse(items.findViewById(R.id.btn_continue).isEnabled());
		StubApp.tap(findButton(items.getWindow().getDecorView(), ((TextView)items.findViewById(R.id.btn_reserve)).getText().toString()));
		waitUntil(() -> items.findViewById(R.id.btn_continue).isEnabled());
		String selection = ((TextView)items.findViewById(R.id.txt_selection)).getText().toString();
		assertTrue(selection, selection.contains("50") && selection.contains("1000") && selection.contains("250"));

		StubApp.tap(items.findViewById(R.id.btn_continue));
		Activity[] renter = renterAndSummary(items, started);
		return new Activity[] { items, renter[0], renter[1] };
	}

	/** From the bike list's Continue on: the renter's details and birth date, the summary with its terms agreed. Returns the contact and summary screens. */
	static Activity[] renterAndSummary(Activity items, Intent[] started) throws Exception {
		Activity contact = StubApp.launch(started[1] = nextStartedActivity(items, CdBikeContactActivity.class));
		View go = contact.findViewById(R.id.btn_continue);
		String[][] fields = { { "edit_first_name", "Jan" }, { "edit_last_name", "Dvorak" }, { "edit_street", "Nadrazni 1" }, { "edit_city", "Olomouc" },
				{ "edit_zip_code", "77900" }, { "edit_country", "CZ" }, { "edit_cell_phone", "+420777123456" }, { "edit_email", "jan@example.org" } };
		for (String[] f : fields) ((EditText)contact.findViewById(contact.getResources().getIdentifier(f[0], "id", contact.getPackageName()))).setText(f[1]);
		shadowOf(getMainLooper()).idle();
		assertFalse(go.isEnabled()); // no date of birth yet
		StubApp.tap(contact.findViewById(R.id.btn_dob));
		shadowOf(getMainLooper()).idle();
		StubApp.tap(((androidx.appcompat.app.AlertDialog)org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
		shadowOf(getMainLooper()).idle();
		assertTrue(go.isEnabled());
		StubApp.tap(go);

		Activity summary = StubApp.launch(started[2] = nextStartedActivity(contact, CdBikeSummaryActivity.class));
		assertEquals("Dvorak", ((TextView)summary.findViewById(R.id.txt_renter_last_name)).getText().toString());
		View action = summary.findViewById(summary.findViewById(R.id.btn_add).getVisibility() == View.VISIBLE ? R.id.btn_add : R.id.btn_reserve);
		assertFalse(action.isEnabled());
		StubApp.tap(summary.findViewById(R.id.checkbox_eula));
		assertTrue(action.isEnabled());
		return new Activity[] { contact, summary };
	}

	/** Picks a place through the place search the button opens, as a user types and taps it. */
	static void pickPlace(Activity owner, int buttonId, String text) throws Exception {
		StubApp.tap(owner.findViewById(buttonId));
		Intent acIntent = nextStartedActivity(owner, AcActivity.class);
		Activity ac = StubApp.launch(acIntent);
		denyLocation(ac); // the user answers the place search's location question with "deny"
		((EditText)ac.findViewById(R.id.edit_text)).setText(text);
		ListView list = ac.findViewById(android.R.id.list);
		waitUntil(() -> listPosition(list, text) >= 0);
		int pos = listPosition(list, text);
		StubApp.tapRow(list, pos);
		assertTrue(ac.isFinishing());
		shadowOf(owner).receiveResult(acIntent, shadowOf(ac).getResultCode(), shadowOf(ac).getResultIntent());
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * The checkout of a purchase: the buyer's details with the price from the server, the e-mail and agreements checked, then
	 * the payment, which the stand-in refuses; the app shows the refusal and no ticket is made.
	 */
	static void payAndExpectRefusal(Activity identity, String price) throws Exception {
		TextView pay = identity.findViewById(R.id.btn_pay);
		waitUntil(() -> pay.getText().toString().contains(price));
		StubApp.tap(pay);
		assertEquals(identity.getString(R.string.bp_identity_err_email), lastDialogMessage());
		closeMessage();

		((EditText)identity.findViewById(R.id.edit_email)).setText("buyer@example.com");
		checkAll(identity.findViewById(R.id.agreements_view));
		StubApp.tap(pay);
		waitUntil(() -> lastDialogMessage() != null && lastDialogMessage().contains("Payment refused"));
		assertTrue(GlobalContext.get().getTicketsDb().getTickets().isEmpty());
	}

	static void checkAll(View v) {
		if (v instanceof android.widget.CheckBox && v.isShown()) StubApp.tap(v);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup)v).getChildCount(); i++) checkAll(((ViewGroup)v).getChildAt(i));
	}

	// ------------------------------------------------------------------ helpers

	static Activity openEshop() throws Exception {
		Activity main = StubApp.launch(MainActivity.createIntentLauncher(RuntimeEnvironment.getApplication()));
		StubApp.tap(main.findViewById(R.id.func_eshop)); // the bottom tab
		waitUntil(() -> findButton(main.findViewById(R.id.root_items), main.getString(R.string.eshop_sms_tickets)) != null);
		return main;
	}

	/** The user's answer "deny" to a pending location permission request (code 100, as the app's screens ask). */
	static void denyLocation(Activity a) {
		String[] perms = { android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION };
		a.onRequestPermissionsResult(100, perms, new int[] { android.content.pm.PackageManager.PERMISSION_DENIED, android.content.pm.PackageManager.PERMISSION_DENIED });
		shadowOf(getMainLooper()).idle();
	}

	/** The position of the first list row showing the text, or -1. */
	static int listPosition(ListView list, String text) {
		if (list.getAdapter() == null) return -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (findText(list.getAdapter().getView(i, null, list), text) != null) return i;
		}
		return -1;
	}

	/** The first started activity of the given class (skipping others, e.g. permission requests). */
	static Intent nextStartedActivity(Activity a, Class<?> cls) {
		Intent i;
		while ((i = shadowOf(a).getNextStartedActivity()) != null) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
		}
		return null;
	}

	/** A shown view whose text contains the given text. */
	static TextView findText(View v, String text) {
		if (v == null || v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && ((TextView)v).getText().toString().contains(text)) return (TextView)v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)v).getChildCount(); i++) {
				TextView t = findText(((ViewGroup)v).getChildAt(i), text);
				if (t != null) return t;
			}
		}
		return null;
	}

	/** A shown button with exactly this text. */
	static TextView findButton(View v, String text) {
		if (v == null || v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof android.widget.Button && ((TextView)v).getText().toString().equals(text)) return (TextView)v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)v).getChildCount(); i++) {
				TextView t = findButton(((ViewGroup)v).getChildAt(i), text);
				if (t != null) return t;
			}
		}
		return null;
	}

	/** The message of the dialog shown last of those still showing (a progress dialog has none), or null. */
	static String lastDialogMessage() {
		shadowOf(getMainLooper()).idle();
		for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
			Dialog d = ShadowDialog.getShownDialogs().get(i);
			TextView t = d.isShowing() ? d.findViewById(android.R.id.message) : null;
			if (t != null && t.length() > 0) return t.getText().toString();
		}
		return null;
	}

	/** The user closes the message shown last with its OK button. */
	static void closeMessage() {
		StubApp.tap(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
	}
}
