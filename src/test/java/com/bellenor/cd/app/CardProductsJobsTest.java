package com.bellenor.cd.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.activity.BpIdentityActivity;
import com.bellenor.cd.app.activity.CtSetupDialogActivity;
import com.bellenor.cd.app.activity.IkActivity;
import com.bellenor.cd.app.activity.IkappProductParamsActivity;
import com.bellenor.cd.app.activity.IkappRailwayTicketParamsActivity;
import com.bellenor.cd.app.activity.IkappSetupActivity;
import com.bellenor.cd.app.activity.ProfileActivity;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.common.MP;
import com.bellenor.cd.app.dialog.DatePickerDialog;

import org.joda.time.DateMidnight;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import cz.cd.mujvlak.an.R;
import stubserver.StubServers;

import static android.os.Looper.getMainLooper;
import static com.bellenor.cd.app.EshopJobsTest.findButton;
import static com.bellenor.cd.app.EshopJobsTest.findText;
import static com.bellenor.cd.app.EshopJobsTest.lastDialogMessage;
import static com.bellenor.cd.app.EshopJobsTest.nextStartedActivity;
import static com.bellenor.cd.app.EshopJobsTest.openEshop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.bellenor.cd.app.StubApp.waitUntil;

/**
 * Products on the loyalty card ("Ikapp") for a signed-in user whose card is bound — a discount period and a
 * railway ticket on the card, each up to the payment, which the stand-in refuses — and the rules of those screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CardProductsJobsTest {
	private StubServers servers;

	@Before
	public void setUp() throws Exception {
		ShadowChoreographer.setPaused(true); // the card screens animate without end
		servers = StubApp.useStubServers();
		GlobalContext.get().getCommonDb().setTutorialFinished(true);
	}

	/**
	 * From the card screen: the server's discount-period product, priced per category and period from its
	 * setup; a year for an adult from today goes on to the buyer's details (the card holder, read-only) and to the
	 * payment, which is refused: no product, no ticket.
	 */
	@Test
	public void discountPeriodOnTheCardEndsUnpaid() throws Exception {
		String card = signInWithSyncedCard("period@example.org");
		Activity params = openProduct(IkActivity.createIntent(RuntimeEnvironment.getApplication(), 0, null), "Discount period on the card");
		assertEquals("Adult", ((TextView)params.findViewById(R.id.btn_passenger_category)).getText().toString());
		TextView total = params.findViewById(R.id.txt_total);
		waitUntil(() -> total.getText().toString().equals("590 " + params.getString(R.string.bp_czk)));
		StubApp.tapPopupItem(params.findViewById(R.id.btn_product_period), "1 year");
		waitUntil(() -> total.getText().toString().equals("1990 " + params.getString(R.string.bp_czk)));
		DateMidnight today = new DateMidnight();
		assertEquals(TimeAndDistanceUtils.getDateToStringDDMMYYYY(params, today) + " - " + TimeAndDistanceUtils.getDateToStringDDMMYYYY(params, today.plusYears(1)),
				((TextView)params.findViewById(R.id.btn_product_validity)).getText().toString());

		StubApp.tap(params.findViewById(R.id.btn_continue));
		Activity identity = StubApp.launch(nextStartedActivity(params, BpIdentityActivity.class));
		payAndExpectRefusal(identity, "1990", card);
	}

	/**
	 * From the e-shop: the card's railway ticket between stations whose departure boards the user looked up
	 * before (the station picker works offline only and, with an empty field, offers the stations of the history), priced
	 * by the server for the card, then to the payment, which is refused.
	 */
	@Test
	public void railwayTicketOnTheCardEndsUnpaid() throws Exception {
		String card = signInWithSyncedCard("railway@example.org");
		// departure boards the user looked up before (online) put both stations into the history
		CommuterJobsTest.showDepartures("Praha hl.n.");
		CommuterJobsTest.showDepartures("Pardubice hl.n.");

		Activity eshop = openEshop();
		StubApp.tap(findButton(eshop.findViewById(R.id.root_items), eshop.getString(R.string.login_ik_buy_product)));
		Intent setupIntent = nextStartedActivity(eshop, IkappSetupActivity.class);
		assertEquals(card, setupIntent.getStringExtra("idk"));
		Activity params = openProduct(setupIntent, "Commuter ticket on the card");
		assertTrue(params instanceof IkappRailwayTicketParamsActivity);
		assertEquals(View.GONE, params.findViewById(R.id.root_passenger).getVisibility()); // the card's holder travels
		assertFalse(params.findViewById(R.id.btn_continue).isEnabled());

		CommuterJobsTest.pickRecentStation(params, R.id.btn_from, "Praha hl.n.");
		CommuterJobsTest.pickRecentStation(params, R.id.btn_to, "Pardubice hl.n.");
		// 104 km: an adult's single fare of 165 Kč in 2nd class, 20 of them for the commuter month (shop.txt "commuter 20")
		waitUntil(() -> params.findViewById(R.id.btn_continue).isEnabled());
		assertEquals("3300 " + params.getString(R.string.bp_czk), ((TextView)params.findViewById(R.id.txt_total)).getText().toString());

		StubApp.tap(params.findViewById(R.id.btn_continue));
		payAndExpectRefusal(StubApp.launch(nextStartedActivity(params, BpIdentityActivity.class)), "3300", card);
	}

	/**
	 * The card's product setup, which carries the data for a new card with its duplicate's last day, lists the card's
	 * products, and still lists them when the screen is made anew from its saved state.
	 */
	@Test
	public void cardProductSetupListsProductsAlsoAfterARestore() throws Exception {
		String card = signInWithSyncedCard("setup@example.org");
		Activity setup = StubApp.launch(IkappSetupActivity.createIntent(RuntimeEnvironment.getApplication(), card));
		waitUntil(() -> findButton(setup.getWindow().getDecorView(), "Discount period on the card") != null);
		Activity restored = StubApp.restoreFromParcel(setup);
		assertNotNull(findButton(restored.getWindow().getDecorView(), "Commuter ticket on the card"));
	}

	/**
	 * The commuter ticket on the card by the commuter setup (as the ticket type of a journey opens it): the server prices it
	 * for the card's holder and says it goes on the card; the screen says so, and still does when made anew from its saved state.
	 */
	@Test
	public void commuterTicketOnTheCardStaysLoadedOnTheCardAfterARestore() throws Exception {
		signInWithSyncedCard("turn@example.org");
		CommuterJobsTest.showDepartures("Praha hl.n.");
		CommuterJobsTest.showDepartures("Pardubice hl.n.");
		Activity setup = StubApp.launch(CtSetupDialogActivity.createIntent(RuntimeEnvironment.getApplication(), 3, null, null));
		StubApp.tap(setup.findViewById(R.id.btn_yes));
		waitUntil(setup::isFinishing);
		Activity params = StubApp.launch(nextStartedActivity(setup, IkappRailwayTicketParamsActivity.class));
		CommuterJobsTest.pickRecentStation(params, R.id.btn_from, "Praha hl.n.");
		CommuterJobsTest.pickRecentStation(params, R.id.btn_to, "Pardubice hl.n.");
		waitUntil(() -> params.findViewById(R.id.btn_continue).isEnabled());
		String onCard = params.getString(R.string.ikapp_railway_variant_in_app);
		assertEquals(onCard, ((TextView)params.findViewById(R.id.txt_variant)).getText().toString());

		Activity restored = StubApp.restoreFromParcel(params);
		assertEquals(onCard, ((TextView)restored.findViewById(R.id.txt_variant)).getText().toString());
	}

	/**
	 * The discount period's rules: a first day past the days the server allows is refused (the validity stays); the
	 * pensioner category costs half and asks for the pension decision number, with OK off while it is empty; a number
	 * the server refuses is shown at the buyer's details, and a good one gets the pensioner's price.
	 */
	@Test
	public void discountPeriodRules() throws Exception {
		String card = signInWithSyncedCard("rules@example.org");
		Activity params = openProduct(IkappSetupActivity.createIntent(RuntimeEnvironment.getApplication(), card), "Discount period on the card");
		TextView validity = params.findViewById(R.id.btn_product_validity);
		waitUntil(() -> validity.length() > 0);
		String before = validity.getText().toString();
		DateMidnight last = new DateMidnight().plusDays(30);
		((DatePickerDialog.OnDatePickerDialogDoneListener)params).onDatePickerDialogDone("DIALOG_FIRST_DATE", last.plusDays(1), false);
		String tooLate = params.getString(R.string.ikapp_first_date_impossible_max).replace("^d^", TimeAndDistanceUtils.getDateToStringDDMMYYYY(params, last));
		waitUntil(() -> tooLate.equals(lastDialogMessage()));
		assertEquals(before, validity.getText().toString());
		ShadowDialog.getLatestDialog().dismiss();

		StubApp.tapPopupItem(params.findViewById(R.id.btn_passenger_category), "Pensioner");
		StubApp.tapPopupItem(params.findViewById(R.id.btn_product_period), "1 year");
		waitUntil(() -> ((TextView)params.findViewById(R.id.txt_total)).getText().toString().equals("995 " + params.getString(R.string.bp_czk)));

		// the server checks the number: not one is refused at the buyer's details; a good one gets the pensioner's price
		enterPensionNumber(params, "pension");
		waitUntil(() -> lastDialogMessage() != null && lastDialogMessage().contains("pension decision"));
		ShadowDialog.getLatestDialog().dismiss();
		TextView pay = enterPensionNumber(params, "1234567").findViewById(R.id.btn_pay);
		waitUntil(() -> pay.getText().toString().contains("995"));
	}

	/**
	 * The gate: card products need a signed-in user with a card of his own, bound on this phone. Signed out, the e-shop
	 * has no card section and the product setup is refused; signed in without a card, the e-shop offers a card instead of
	 * products, and a card that isn't the user's is refused; the user's card gets its products only once it is bound here.
	 */
	@Test
	public void cardProductsNeedSignInAndOwnCardBoundHere() throws Exception {
		Activity main = openEshop();
		assertNull(findText(main.findViewById(R.id.root_items), main.getString(R.string.login_ik_title)));
		StubApp.launch(IkappSetupActivity.createIntent(main, "3086001234567"));
		waitUntil(() -> lastDialogMessage() != null);
		assertTrue(lastDialogMessage(), lastDialogMessage().contains("Sign in to buy products for your card."));

		servers.addAccount("Iva", "Kralova", "gate1@example.org", "karta1");
		assertTrue(AccountJobsTest.login("gate1@example.org", "karta1").isFinishing());
		main = openEshop();
		View root = main.findViewById(R.id.root_items);
		assertNotNull(findButton(root, main.getString(R.string.login_ik_buy_vik)));
		assertNull(findButton(root, main.getString(R.string.login_ik_buy_product)));
		StubApp.launch(IkappSetupActivity.createIntent(main, "3086001234567"));
		waitUntil(() -> lastDialogMessage() != null && lastDialogMessage().contains("The card 3086001234567 is not one of your cards."));

		// a card of the account, not yet bound on this phone: no products; bound and synced (the profile's card part): offered
		servers.addAccount("Ota", "Maly", "gate2@example.org", "karta2");
		servers.addVirtualCard("gate2@example.org", "Ota|MALY", "19800101");
		assertTrue(AccountJobsTest.login("gate2@example.org", "karta2").isFinishing());
		Activity unbound = openEshop();
		assertNull(findButton(unbound.findViewById(R.id.root_items), main.getString(R.string.login_ik_buy_product)));
		Activity profile = StubApp.launch(ProfileActivity.createIntent(RuntimeEnvironment.getApplication(), 0));
		waitUntil(() -> profile.findViewById(R.id.root_ik).getVisibility() == View.VISIBLE);
		Activity bound = openEshop();
		assertNotNull(findButton(bound.findViewById(R.id.root_items), main.getString(R.string.login_ik_buy_product)));
	}

	// ------------------------------------------------------------------ helpers

	/** A signed-in user whose virtual card (made on another phone) is bound and synced by the profile's card part. */
	/**
	 * The commuter ticket on the card: the e-shop's commuter item asks a user with a bound card whether the ticket goes on it; yes opens
	 * the card's commuter product (the card's holder travels, no passenger to choose).
	 */
	@Test
	public void commuterTicketGoesOnTheUsersCard() throws Exception {
		String card = signInWithSyncedCard("oncard@example.org");
		Activity eshop = openEshop();
		StubApp.tap(findButton(eshop.findViewById(R.id.root_items), "Commuter ticket"));
		Activity setup = StubApp.launch(shadowOf(eshop).getNextStartedActivity());
		assertEquals(View.VISIBLE, setup.findViewById(R.id.root_prompt).getVisibility());
		StubApp.tap(setup.findViewById(R.id.btn_yes));
		waitUntil(setup::isFinishing);
		Intent next = nextStartedActivity(setup, IkappRailwayTicketParamsActivity.class);
		assertEquals(card, next.getStringExtra("optIdk"));
		Activity params = StubApp.launch(next);
		assertEquals("Commuter ticket on the card", ((TextView)params.findViewById(R.id.txt_title)).getText().toString());
		assertEquals(View.GONE, params.findViewById(R.id.root_passenger).getVisibility());
	}

	private String signInWithSyncedCard(String email) throws Exception {
		servers.addAccount("Jana", "Novakova", email, "pin-secret");
		String card = servers.addVirtualCard(email, "Jana|NOVAKOVA", "19900501");
		assertTrue(AccountJobsTest.login(email, "pin-secret").isFinishing());
		Activity profile = StubApp.launch(ProfileActivity.createIntent(RuntimeEnvironment.getApplication(), 0));
		waitUntil(() -> profile.findViewById(R.id.root_ik).getVisibility() == View.VISIBLE);
		return card;
	}

	/** Opens the product setup (started by the given intent, or by the buy button of the card screen it opens) and taps the product. */
	private static Activity openProduct(Intent start, String product) throws Exception {
		Activity a = StubApp.launch(start);
		if (a instanceof IkActivity) {
			waitUntil(() -> findButton(a.getWindow().getDecorView(), a.getString(R.string.login_ik_buy_product)) != null);
			StubApp.tap(findButton(a.getWindow().getDecorView(), a.getString(R.string.login_ik_buy_product)));
			return openProduct(nextStartedActivity(a, IkappSetupActivity.class), product);
		}
		waitUntil(() -> findButton(a.getWindow().getDecorView(), product) != null);
		StubApp.tap(findButton(a.getWindow().getDecorView(), product));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertTrue(next.getComponent().getClassName(), next.getComponent().getClassName().equals(IkappProductParamsActivity.class.getName())
				|| next.getComponent().getClassName().equals(IkappRailwayTicketParamsActivity.class.getName()));
		Activity params = StubApp.launch(next);
		shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(500)); // the screen's posted selections
		assertEquals(product, ((TextView)params.findViewById(R.id.txt_title)).getText().toString());
		return params;
	}

	/**
	 * The card product's checkout: the card holder's details filled in read-only, the price from the server, the
	 * agreements checked, then the payment, which the stand-in refuses; the app shows it, no ticket and no card product.
	 */
	private static void payAndExpectRefusal(Activity identity, String price, String card) throws Exception {
		TextView pay = identity.findViewById(R.id.btn_pay);
		waitUntil(() -> pay.getText().toString().contains(price));
		assertEquals(card, ((TextView)identity.findViewById(R.id.edit_inkarta_number)).getText().toString());
		assertFalse(identity.findViewById(R.id.edit_name).isEnabled());
		EshopJobsTest.checkAll(identity.findViewById(R.id.agreements_view));
		StubApp.tap(pay);
		waitUntil(() -> lastDialogMessage() != null && lastDialogMessage().contains("Payment refused"));
		assertTrue(GlobalContext.get().getTicketsDb().getTickets().isEmpty());
		assertTrue(MP.getProducts(card).isEmpty());
	}

	/** Continues from the product's parameters and enters the pension decision number the screen asks for; the buyer's details come next. */
	private static Activity enterPensionNumber(Activity params, String number) throws Exception {
		StubApp.tap(params.findViewById(R.id.btn_continue));
		waitUntil(() -> params.getString(R.string.ikapp_enter_pensioner_ident).equals(lastDialogMessage()));
		AlertDialog ask = (AlertDialog)ShadowDialog.getLatestDialog();
		assertFalse(ask.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled()); // nothing entered yet
		findEditText(ask.getWindow().getDecorView()).setText(number);
		StubApp.tap(ask.getButton(DialogInterface.BUTTON_POSITIVE));
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = nextStartedActivity(params, BpIdentityActivity.class)) != null);
		return StubApp.launch(next[0]);
	}

	private static EditText findEditText(View v) {
		if (v instanceof EditText) return (EditText)v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup)v).getChildCount(); i++) {
				EditText e = findEditText(((android.view.ViewGroup)v).getChildAt(i));
				if (e != null) return e;
			}
		return null;
	}
}
