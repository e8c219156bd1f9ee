/*
 * Drives the journey form, the passengers screen and the age prompts under Robolectric against the
 * stub servers, checking that a fare type needing an age gets one asked and that the prices then
 * include it. openPassengers stores a passenger list in CommonDb's price request, opens the form
 * and its passengers screen, and leaves main, pass and passIntent set, so a test can confirm the
 * list and hand the result back with PassengersJobsTest.returnResult. Age screens are caught with
 * startedForResult and filled through enterAge, which types the age into the number picker's edit
 * dialog. tearDown puts the stored passengers back to a single adult after each test.
 */
package com.bellenor.cd.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPassengerWithCards;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPriceRequestPassenger;
import com.bellenor.cd.app.activity.BpAgeActivity;
import com.bellenor.cd.app.activity.BpAgeDialogActivity;
import com.bellenor.cd.app.activity.FjResultActivity;
import com.bellenor.cd.app.activity.MainActivity;
import com.bellenor.cd.app.activity.PassengersActivity;
import com.bellenor.cd.app.activity.PassengersOtherActivity;
import com.bellenor.cd.app.common.CommonDb;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.view.CustomNumberPicker;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import cz.cd.mujvlak.an.R;

import static android.os.Looper.getMainLooper;
import static com.bellenor.cd.app.ScreenTexts.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.bellenor.cd.app.StubApp.waitUntil;

/** Ages asked for passengers whose fare needs one (BpAgeDialogActivity), prices from the stored passengers, a list the server refuses. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PassengerAgesJobsTest {
	// fares.txt: adult 5, child (6–14) 2 at 50 % and needing the age, Railcard 50 = card 102 (not for children)
	static final IpwsBuyProcess$IpwsPriceRequestPassenger ADULT = new IpwsBuyProcess$IpwsPriceRequestPassenger(new IpwsBuyProcess$IpwsPassengerWithCards(5, ImmutableList.of()), 1, -1);
	/**
	 * Same shape as ADULT but passenger type 2, the child type of fares.txt, so the type alone
	 * decides that an age is asked.
	 */
	static final IpwsBuyProcess$IpwsPriceRequestPassenger CHILD = new IpwsBuyProcess$IpwsPriceRequestPassenger(new IpwsBuyProcess$IpwsPassengerWithCards(2, ImmutableList.of()), 1, -1);

	@Before
	public void setUp() throws Exception {
		StubApp.useStubServers();
		GlobalContext.get().getCommonDb().setTutorialFinished(true);
	}

	/**
	 * Set by openPassengers: main is the journey form, pass the passengers screen it started,
	 * passIntent the intent that started it, which returnResult needs to hand pass's result back
	 * to main.
	 */
	private Activity main, pass;
	private Intent passIntent;

	@After
	public void tearDown() {
		CommonDb db = GlobalContext.get().getCommonDb();
		// Whatever list a test stored or confirmed, the stored price request ends with one adult
		// again.
		db.setPriceRequest(db.getPriceRequest().cloneWith(ImmutableList.of(ADULT)));
	}

	/** The journey form's passengers button with these passengers stored before; the passengers screen once it has the server's list. */
	private void openPassengers(IpwsBuyProcess$IpwsPriceRequestPassenger... passengers) throws Exception {
		CommonDb db = GlobalContext.get().getCommonDb();
		// The list is stored before the form opens, so the passengers screen starts from exactly
		// these passengers.
		db.setPriceRequest(db.getPriceRequest().cloneWith(ImmutableList.copyOf(passengers)));
		main = StubApp.launch(MainActivity.createIntent(RuntimeEnvironment.getApplication(), 1));
		// Runs the work posted during launch so the passengers button is ready before it is
		// tapped.
		shadowOf(getMainLooper()).idle();
		StubApp.tap(main.findViewById(R.id.btn_passengers));
		// Takes the intent the tap started; the assertion fails if the button opened any other
		// screen.
		passIntent = shadowOf(main).getNextStartedActivity();
		assertEquals(PassengersActivity.class.getName(), passIntent.getComponent().getClassName());
		pass = StubApp.launch(passIntent);
		ViewGroup selected = pass.findViewById(R.id.root_selected_items);
		// Counts one row per entry, not per person: openPassengers(ADULT, CHILD) waits for 2 rows
		// and for the progress bar to go, which marks the server's list as loaded.
		waitUntil(() -> selected.getChildCount() == passengers.length && pass.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
	}

	/** The first journey's buy button of the results Praha hl.n. → Kolín (62 km: 110 Kč full 2nd class fare). */
	static TextView firstBuyButton(Activity results) throws Exception {
		ListView list = results.findViewById(R.id.list_view);
		// A one-element array lets the lambda, which may only capture effectively final locals,
		// hand the found view out.
		TextView[] buy = new TextView[1];
		waitUntil(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				View b = list.getChildAt(i).findViewById(R.id.txt_buy);
				// Only a buy button that already has a click listener counts, so the wait goes on
				// until a row is bound and tappable.
				if (b != null && b.hasOnClickListeners()) { buy[0] = (TextView) b; return true; }
			}
			return false;
		});
		return buy[0];
	}

	@Test
	public void childAgeAskedAfterSearchAndPriced() throws Exception {
		openPassengers(ADULT, CHILD);
		// Confirming finishes the passengers screen once the server accepts the list; returnResult
		// then gives its result to the form, which stores it in the order given.
		StubApp.tap(pass.findViewById(R.id.btn_confirm));
		waitUntil(pass::isFinishing);
		PassengersJobsTest.returnResult(pass, main, passIntent);
		assertEquals(ImmutableList.of(ADULT, CHILD), GlobalContext.get().getCommonDb().getPriceRequest().aoPassengers);

		// Tomorrow at 07:00, so the search date is in the future whenever the test runs;
		// Uri.encode escapes the ISO date's colons and sign for the query.
		String dt = new DateTime().plusDays(1).withTime(7, 0, 0, 0).toString();
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.test/fj?fn=Praha%20hl.n.&fk=5400001&tn=Kol%C3%ADn&tk=5400002&dt=" + Uri.encode(dt)))
				.setClass(RuntimeEnvironment.getApplication(), FjResultActivity.class);
		Activity results = StubApp.launch(link);
		// the prices of the stored passengers come back with an age error for the child: the app asks for the age
		// (Robolectric lists the activities started for a result app-wide: the passengers screen of the form comes first)
		ShadowActivity.IntentForResult[] age = new ShadowActivity.IntentForResult[1];
		// The assignment inside the condition keeps the matching request once it shows up; each
		// call drains the queue, so older starts such as the passengers screen are passed over.
		waitUntil(() -> (age[0] = startedForResult(results, BpAgeDialogActivity.class)) != null);

		Activity ageAct = StubApp.launch(age[0].intent);
		String text = allText(ageAct.getWindow().getDecorView());
		// The prompt names the entry asking for an age with its count, 1 here.
		assertTrue(text, text.contains("1x Child (6–14)"));
		CustomNumberPicker picker = ageAct.findViewById(R.id.number_picker);
		// The picker's range is the child type's 6 to 14.
		assertEquals(6, picker.getMinValue());
		assertEquals(14, picker.getMaxValue());

		// an age outside the type's range is refused, one inside taken
		enterAge(picker, "20");
		// 20 lies above 14: a toast shows and the picker keeps its earlier value, the minimum 6.
		assertEquals(ageAct.getString(R.string.bp_age_error), ShadowToast.getTextOfLatestToast());
		assertEquals(6, picker.getValue());
		enterAge(picker, "10");
		assertEquals(10, picker.getValue());

		StubApp.tap(ageAct.findViewById(R.id.btn_confirm));
		assertTrue(ageAct.isFinishing());
		// The age screen's result goes back to the results screen, and idling lets it act on it.
		shadowOf(results).receiveResult(age[0].intent, shadowOf(ageAct).getResultCode(), shadowOf(ageAct).getResultIntent());
		shadowOf(getMainLooper()).idle();

		// the results start again with the age in the price request: adult 110 + child 50 % = 165
		assertTrue(results.isFinishing());
		Intent again = shadowOf(results).getNextStartedActivity();
		assertEquals(FjResultActivity.class.getName(), again.getComponent().getClassName());
		Activity results2 = StubApp.launch(again);
		TextView buy = firstBuyButton(results2);
		// Adult 110 plus the child at 50 %, 55, gives 165.
		assertTrue(buy.getText().toString(), buy.getText().toString().contains("165"));
		// With the age in the request no second age prompt is started.
		assertNull(startedForResult(results2, BpAgeDialogActivity.class));
	}

	/** In the basket a child is added to the passengers: the basket asks for the age (BpAgeActivity) and prices it. */
	@Test
	public void childAddedInBasketGetsItsAgeAsked() throws Exception {
		Activity basket = BuyJobsTest.basketWithOffer();
		StubApp.tap(basket.findViewById(R.id.root_passengers));
		ShadowActivity.IntentForResult passReq = BuyJobsTest.nextStarted(basket, PassengersActivity.class);
		Activity pass = StubApp.launch(passReq.intent);
		ViewGroup selected = pass.findViewById(R.id.root_selected_items);
		waitUntil(() -> selected.getChildCount() > 0 && pass.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
		StubApp.tap(pass.findViewById(R.id.btn_add_other_passenger));
		ShadowActivity.IntentForResult otherReq = BuyJobsTest.nextStarted(pass, PassengersOtherActivity.class);
		Activity other = StubApp.launch(otherReq.intent);
		// The text given is the start of the child type's title.
		StubApp.tapPopupItem(other.findViewById(R.id.pmb_passenger), "Child (6");
		shadowOf(getMainLooper()).idle();
		StubApp.tap(other.findViewById(R.id.btn_confirm));
		PassengersJobsTest.returnResult(other, pass, otherReq.intent);
		StubApp.tap(pass.findViewById(R.id.btn_confirm));
		waitUntil(pass::isFinishing);
		PassengersJobsTest.returnResult(pass, basket, passReq.intent);

		// Once the passengers come back, the basket itself starts the age screen for the new
		// child.
		ShadowActivity.IntentForResult ageReq = BuyJobsTest.nextStarted(basket, BpAgeActivity.class);
		Activity ageAct = StubApp.launch(ageReq.intent);
		CustomNumberPicker picker = ageAct.findViewById(R.id.number_picker);
		// 9 lies within 6 to 14, so it is taken.
		enterAge(picker, "9");
		StubApp.tap(ageAct.findViewById(R.id.btn_confirm));
		PassengersJobsTest.returnResult(ageAct, basket, ageReq.intent);
		// adult 110 + child 55
		waitUntil(() -> BuyJobsTest.text(basket, R.id.btn_pay).contains("165"));
	}

	/** Two children in one entry get one age picker each: the ages entered stay each with its child when the age screen is turned. */
	@Test
	public void childrensAgesStayWhenTheAgeScreenIsTurned() throws Exception {
		// The second constructor argument is 2, so this one entry stands for two children and the
		// age screen shows two pickers.
		IpwsBuyProcess$IpwsPriceRequestPassenger twoChildren = new IpwsBuyProcess$IpwsPriceRequestPassenger(new IpwsBuyProcess$IpwsPassengerWithCards(2, ImmutableList.of()), 2, -1);
		openPassengers(ADULT, twoChildren);
		StubApp.tap(pass.findViewById(R.id.btn_confirm));
		waitUntil(pass::isFinishing);
		PassengersJobsTest.returnResult(pass, main, passIntent);
		String dt = new DateTime().plusDays(1).withTime(7, 0, 0, 0).toString();
		Activity results = StubApp.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.test/fj?fn=Praha%20hl.n.&fk=5400001&tn=Kol%C3%ADn&tk=5400002&dt=" + Uri.encode(dt)))
				.setClass(RuntimeEnvironment.getApplication(), FjResultActivity.class));
		ShadowActivity.IntentForResult[] age = new ShadowActivity.IntentForResult[1];
		waitUntil(() -> (age[0] = startedForResult(results, BpAgeDialogActivity.class)) != null);
		Activity ageAct = StubApp.launch(age[0].intent);
		List<CustomNumberPicker> pickers = StubApp.views(ageAct.getWindow().getDecorView(), CustomNumberPicker.class);
		assertEquals(2, pickers.size());
		enterAge(pickers.get(0), "7");
		enterAge(pickers.get(1), "12");

		// The age screen is recreated by turning; the values must come back in the same picker
		// order, 7 then 12, not swapped or reset.
		Activity again = StubApp.turn(ageAct);
		pickers = StubApp.views(again.getWindow().getDecorView(), CustomNumberPicker.class);
		assertEquals(2, pickers.size());
		assertEquals(7, pickers.get(0).getValue());
		assertEquals(12, pickers.get(1).getValue());
	}

	/** The last activity of that class started for a result since the last call, or null. */
	private static ShadowActivity.IntentForResult startedForResult(Activity a, Class<?> cls) {
		// Drains every started-for-result intent queued on that activity and keeps the last whose
		// component matches; implicit intents without a component are skipped, and a later call
		// sees only starts made after this one.
		ShadowActivity.IntentForResult found = null;
		for (ShadowActivity.IntentForResult n; (n = shadowOf(a).getNextStartedActivityForResult()) != null; )
			if (n.intent.getComponent() != null && cls.getName().equals(n.intent.getComponent().getClassName())) found = n;
		return found;
	}

	private static void enterAge(CustomNumberPicker picker, String age) throws Exception {
		// Tapping the value opens an edit dialog instead of changing the number directly.
		StubApp.tap(picker.findViewById(R.id.txt_value));
		shadowOf(getMainLooper()).idle();
		// The dialog shown last is the one the tap just opened.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		EditText edit = findEdit(d.getWindow().getDecorView());
		edit.setText(age);
		// The positive button hands the typed text to the picker, which either takes it or keeps
		// its old value and shows a toast.
		StubApp.tap(((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE));
		shadowOf(getMainLooper()).idle();
	}

	private static EditText findEdit(View v) {
		// Depth-first in child order: returns the first EditText under v, or null if there is
		// none.
		if (v instanceof EditText) return (EditText) v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			EditText e = findEdit(((ViewGroup) v).getChildAt(i));
			if (e != null) return e;
		}
		return null;
	}

	/** A stored child holding a Railcard 50 (a card children may not hold): the server refuses the list, the screen says why and stays. */
	@Test
	public void passengerListRefusedByServerIsShown() throws Exception {
		// Type 2 is a child, and card 102 is the Railcard 50 that children may not hold.
		IpwsBuyProcess$IpwsPriceRequestPassenger childWithRailcard = new IpwsBuyProcess$IpwsPriceRequestPassenger(
				new IpwsBuyProcess$IpwsPassengerWithCards(2, ImmutableList.of(102)), 1, -1);
		openPassengers(childWithRailcard);
		StubApp.tap(pass.findViewById(R.id.btn_confirm));
		// The server's refusal shows as a dialog whose text contains "does not fit".
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && allText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("does not fit"));
		// The passengers screen stays open so the list can be corrected.
		assertFalse(pass.isFinishing());
	}
}
