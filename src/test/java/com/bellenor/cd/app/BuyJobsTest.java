package com.bellenor.cd.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bellenor.cd.app.activity.BpBasketActivity;
import com.bellenor.cd.app.activity.BpBikeActivity;
import com.bellenor.cd.app.activity.BpCateringActivity;
import com.bellenor.cd.app.activity.BpDocConditionsActivity;
import com.bellenor.cd.app.activity.BpDogActivity;
import com.bellenor.cd.app.activity.BpFjParamActivity;
import com.bellenor.cd.app.activity.BpInsuranceActivity;
import com.bellenor.cd.app.activity.BpReservationActivity;
import com.bellenor.cd.app.activity.BpTicketTypeActivity;
import com.bellenor.cd.app.activity.FjResultActivity;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.view.CustomNumberPicker;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;


import cz.cd.mujvlak.an.R;

import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.bellenor.cd.app.StubApp.waitUntil;

/** The basket and its offers, seat reservation, basket extras. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BuyJobsTest {

	@Before
	public void setUp() throws Exception {
		StubApp.useStubServers();
		GlobalContext.get().getCommonDb().setTutorialFinished(true);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static Intent tapBuyOnFirstJourney() throws Exception { return tapBuyOnFirstJourney(new DateTime().plusDays(1)); }

	/** The journey results Praha hl.n. → Kolín on the day (tomorrow) from 8:10, opened by the app's VIEW link; the buy button of the first journey (Ex 123) tapped. */
	static Intent tapBuyOnFirstJourney(DateTime day) throws Exception {
		String dt = day.withTime(8, 10, 0, 0).toString();
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.test/fj?fn=Praha%20hl.n.&fk=5400001&tn=Kol%C3%ADn&tk=5400002&dt=" + Uri.encode(dt)))
				.setClass(RuntimeEnvironment.getApplication(), FjResultActivity.class);
		Activity results = StubApp.launch(link);
		TextView buy = PassengerAgesJobsTest.firstBuyButton(results);
		assertTrue(buy.getText().toString().contains("110")); // 62 km, 2nd class adult
		StubApp.tap(buy);
		return nextStarted(results, BpBasketActivity.class).intent;
	}

	static Activity basketWithOffer() throws Exception { return basketWithOffer(new DateTime().plusDays(1)); }

	/** The basket for the first journey on the day (tomorrow) with the stand-in's one offer chosen on the ticket-type screen. */
	static Activity basketWithOffer(DateTime day) throws Exception {
		Activity basket = StubApp.launch(tapBuyOnFirstJourney(day));
		ShadowActivity sb = shadowOf(basket);
		ShadowActivity.IntentForResult next = nextStarted(basket, BpTicketTypeActivity.class);
		Activity types = StubApp.launch(next.intent);
		assertTrue(text(types, R.id.txt_title).contains("Standard fare"));
		StubApp.tap(types.findViewById(R.id.btn_select));
		assertTrue(types.isFinishing());
		sb.receiveResult(next.intent, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
		waitUntil(() -> basket.findViewById(R.id.nested_scroll_view).getVisibility() == View.VISIBLE && text(basket, R.id.btn_pay).length() > 0);
		return basket;
	}

	/** Every text shown under a view, and in the dialog on top (if any). */
	static String allText(Activity a) {
		StringBuilder sb = new StringBuilder();
		collect(a.getWindow().getDecorView(), sb);
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) collect(d.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
	}

	/**
	 * The next activity started (Robolectric keeps one queue for the whole app), waiting for it while background calls
	 * come back; earlier starts of other screens are skipped.
	 */
	static ShadowActivity.IntentForResult nextStarted(Activity from, Class<? extends Activity> cls) throws Exception {
		ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
		waitUntil(() -> {
			for (ShadowActivity.IntentForResult i; (i = shadowOf(from).getNextStartedActivityForResult()) != null; )
				if (i.intent.getComponent() != null && i.intent.getComponent().getClassName().equals(cls.getName())) { next[0] = i; return true; }
			return false;
		});
		return next[0];
	}

	@Test
	public void buyFromJourneyResultsFillsBasket() throws Exception {
		Activity basket = basketWithOffer();
		assertTrue(text(basket, R.id.btn_pay).contains("110"));
		assertTrue(text(basket, R.id.txt_ticket_text).contains("Praha hl.n. – Kolín"));
		assertTrue(text(basket, R.id.txt_ticket_text).contains("2. class, 62 km"));

		// the conditions of the chosen offer
		StubApp.tap(basket.findViewById(R.id.btn_conditions));
		Activity cond = StubApp.launch(nextStarted(basket, BpDocConditionsActivity.class).intent);
		waitUntil(() -> allText(cond).contains("Valid only for the journey and day shown.") && allText(cond).contains("Refundable while valid, less 10 % of the price.")); // texts.txt, document type 1
	}

	@Test
	public void classChangeRepricesBasket() throws Exception {
		Activity basket = basketWithOffer();
		StubApp.tap(basket.findViewById(R.id.rb_class1));
		waitUntil(() -> text(basket, R.id.btn_pay).contains("165")); // 1st class: 150 % of 110
		assertTrue(text(basket, R.id.txt_ticket_text).contains("1. class"));
	}

	/** A seat reserved on the basket's Ex train is priced into the basket, its place shown there. */
	@Test
	public void seatReservationIsPricedIntoTheBasket() throws Exception {
		Activity basket = basketWithOffer();
		StubApp.tap(basket.findViewById(R.id.btn_res_action));
		ShadowActivity.IntentForResult res = nextStarted(basket, BpReservationActivity.class);
		Activity resAct = StubApp.launch(res.intent);
		waitUntil(() -> allText(resAct).contains("Ex 123"));
		StubApp.tap(resAct.findViewById(R.id.checkbox));
		StubApp.tap(resAct.findViewById(R.id.btn_add));
		waitUntil(resAct::isFinishing);
		shadowOf(basket).receiveResult(res.intent, shadowOf(resAct).getResultCode(), shadowOf(resAct).getResultIntent());
		waitUntil(() -> text(basket, R.id.btn_pay).contains("150")); // 110 and a seat 40
		assertTrue(allText(basket).contains("Reservation Ex 123"));
		assertTrue(allText(basket).contains("Coach 5, seat 17"));
	}

	/** Paid refreshments on the basket's Ex train: each product keeps its own count and the total when the screen is turned. */
	@Test
	public void cateringCountsStayWhenTheScreenIsTurned() throws Exception {
		Activity basket = basketWithOffer();
		Activity a = StubApp.launch(tapExtra(basket, R.string.bp_catering_payed_short, BpCateringActivity.class).intent);
		waitUntil(() -> a.findViewById(R.id.scroll_view).getVisibility() == View.VISIBLE);
		List<CustomNumberPicker> p = StubApp.views(a.findViewById(R.id.root_trains), CustomNumberPicker.class); // extras.txt: coffee 45, sandwich 79, water 35; 3 a passenger
		assertEquals(3, p.size());
		StubApp.tap(p.get(0).findViewById(R.id.btn_plus));
		StubApp.tap(p.get(0).findViewById(R.id.btn_plus));
		StubApp.tap(p.get(1).findViewById(R.id.btn_plus));
		assertTrue(text(a, R.id.txt_total).contains("169"));

		Activity again = StubApp.turn(a);
		List<CustomNumberPicker> q = StubApp.views(again.findViewById(R.id.root_trains), CustomNumberPicker.class);
		assertEquals(2, q.get(0).getValue());
		assertEquals(1, q.get(1).getValue());
		assertEquals(0, q.get(2).getValue());
		assertTrue(text(again, R.id.txt_total).contains("169"));
	}

	/** There and back on Ex trains: a seat asked on the way there only stays so, the way back without one, when the reservation screen is turned. */
	@Test
	public void seatChoiceOfEachTrainStaysWhenTheScreenIsTurned() throws Exception {
		Activity basket = basketWithOffer();
		StubApp.tap(basket.findViewById(R.id.btn_add_remove_way_back));
		Activity param = StubApp.launch(EshopJobsTest.nextStartedActivity(basket, BpFjParamActivity.class));
		StubApp.tap(param.findViewById(R.id.btn_search));
		Activity results = StubApp.launch(EshopJobsTest.nextStartedActivity(param, FjResultActivity.class));
		StubApp.tap(PassengerAgesJobsTest.firstBuyButton(results));
		shadowOf(getMainLooper()).idle();
		Activity both = StubApp.launch(nextStarted(results, BpBasketActivity.class).intent);
		waitUntil(() -> both.findViewById(R.id.nested_scroll_view).getVisibility() == View.VISIBLE && text(both, R.id.btn_pay).length() > 0);
		StubApp.tap(both.findViewById(R.id.btn_res_action));
		Activity res = StubApp.launch(nextStarted(both, BpReservationActivity.class).intent);
		waitUntil(() -> allText(res).contains("Ex 123") && allText(res).contains("Ex 122"));
		List<CheckBox> boxes = StubApp.views(res.findViewById(R.id.root_trains), CheckBox.class);
		assertEquals(2, boxes.size());
		StubApp.tap(boxes.get(0));
		waitUntil(() -> allText(res).contains("Reservation price: 40"));

		Activity again = StubApp.turn(res);
		List<CheckBox> now = StubApp.views(again.findViewById(R.id.root_trains), CheckBox.class);
		assertTrue(now.get(0).isChecked());
		assertFalse(now.get(1).isChecked());
		waitUntil(() -> allText(again).contains("Reservation price: 40") && allText(again).contains("Coach 5, seat 17"));
	}

	/**
	 * A count picker whose maximum was raised above the default 99 gets its value above 99 back from its saved state
	 * (no screen restores such a picker today: a unit case on the picker itself).
	 */
	@Test
	public void countPickerGetsBackAValueAboveTheDefaultMaximum() {
		CustomNumberPicker p = new CustomNumberPicker(RuntimeEnvironment.getApplication());
		p.setId(R.id.number_picker);
		p.setMaxValue(150);
		p.setValue(120);
		SparseArray<Parcelable> state = new SparseArray<>();
		p.saveHierarchyState(state);

		CustomNumberPicker again = new CustomNumberPicker(RuntimeEnvironment.getApplication());
		again.setId(R.id.number_picker);
		again.restoreHierarchyState(state);
		assertEquals(150, again.getMaxValue());
		assertEquals(120, again.getValue());
	}

	/** Taps the basket's extra with the caption; the screen it opens is started for the basket's result. */
	static ShadowActivity.IntentForResult tapExtra(Activity basket, int caption, Class<? extends Activity> screen) throws Exception {
		ViewGroup buttons = basket.findViewById(R.id.root_add_services);
		for (int i = 0; i < buttons.getChildCount(); i++)
			if (((TextView) buttons.getChildAt(i).findViewById(R.id.txt_caption)).getText().toString().equals(basket.getString(caption)))
				StubApp.tap(buttons.getChildAt(i).findViewById(R.id.root_button));
		return nextStarted(basket, screen);
	}

	/** A bike on the basket's train and a dog for the journey, each added on its screen and priced into the basket's total. */
	@Test
	public void basketExtrasArePricedIntoTheBasket() throws Exception {
		Activity basket = basketWithOffer();
		Object[][] extras = { { R.string.bp_bikes, BpBikeActivity.class, "170" }, { R.string.bp_dog, BpDogActivity.class, "205" } }; // 110, a bike 60, a dog 35
		for (Object[] e : extras) {
			@SuppressWarnings("unchecked")
			ShadowActivity.IntentForResult req = tapExtra(basket, (Integer) e[0], (Class<? extends Activity>) e[1]);
			Activity a = StubApp.launch(req.intent);
			waitUntil(() -> a.findViewById(R.id.scroll_view).getVisibility() == View.VISIBLE);
			StubApp.tap(a.findViewById(R.id.btn_plus));
			StubApp.tap(a.findViewById(R.id.btn_add));
			waitUntil(a::isFinishing);
			shadowOf(basket).receiveResult(req.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
			waitUntil(() -> text(basket, R.id.btn_pay).contains((String) e[2]));
		}
	}

	/** Travel insurance for one adult on the journey's day, set on its screen from the basket and priced into the basket's total. */
	@Test
	public void travelInsuranceIsPricedIntoTheBasket() throws Exception {
		Activity basket = basketWithOffer();
		ShadowActivity.IntentForResult req = tapExtra(basket, R.string.bp_insurance_short, BpInsuranceActivity.class);
		Activity a = StubApp.launch(req.intent);
		waitUntil(() -> a.findViewById(R.id.edit_first_name) != null && a.findViewById(R.id.edit_first_name).isShown());
		((EditText) a.findViewById(R.id.edit_first_name)).setText("Jan");
		((EditText) a.findViewById(R.id.edit_last_name)).setText("Novak");
		RefundChangesJobsTest.pickBirthDate(a, R.id.btn_birthday, 1980, 5, 1);
		EshopJobsTest.checkAll(a.findViewById(R.id.root_content));
		waitUntil(() -> a.findViewById(R.id.btn_add).isEnabled());
		StubApp.tap(a.findViewById(R.id.btn_add));
		waitUntil(a::isFinishing);
		shadowOf(basket).receiveResult(req.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		waitUntil(() -> text(basket, R.id.btn_pay).contains("125")); // 110 and an adult's day 15
	}
}
