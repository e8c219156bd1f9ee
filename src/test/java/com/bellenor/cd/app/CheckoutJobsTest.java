/*
 * Robolectric tests of the checkout screen reached from the basket's pay button, with the stub
 * servers answering every request. checkout() builds a basket through BuyJobsTest and returns the
 * identity screen once its pay button shows the basket's price. Each test then fills the e-mail
 * and agreements, and payAndGetDialog() taps pay and returns the screen's text once the answering
 * dialog shows. The tests cover a refused payment that stores no ticket, discount codes, e-mail
 * and agreement checks, and agreement checks kept across a rotation.
 */
package com.bellenor.cd.app;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bellenor.cd.app.activity.BpIdentityActivity;
import com.bellenor.cd.app.activity.BpPayActivity;
import com.bellenor.cd.app.common.GlobalContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import cz.cd.mujvlak.an.R;

import static com.bellenor.cd.app.BuyJobsTest.allText;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.bellenor.cd.app.StubApp.waitUntil;

/** Checkout (identity, agreements, payment method) and payment, which the stand-in refuses. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CheckoutJobsTest {
	@Before
	public void setUp() throws Exception {
		StubApp.useStubServers();
		GlobalContext.get().getCommonDb().setTutorialFinished(true);
	}

	/** The basket's pay button, as a user taps it, opens the checkout; it is shown once the identity data came. */
	static Activity checkout() throws Exception {
		// The basket comes with an offer priced at 110, the amount the discount test takes its
		// share of.
		Activity basket = BuyJobsTest.basketWithOffer();
		StubApp.tap(basket.findViewById(R.id.btn_pay));
		// Only the identity screen's intent is launched; other started activities are skipped by
		// nextStarted.
		Activity id = StubApp.launch(BuyJobsTest.nextStarted(basket, BpIdentityActivity.class).intent);
		// The identity data has arrived once the basket amount 110 appears on the pay button.
		waitUntil(() -> BuyJobsTest.text(id, R.id.btn_pay).contains("110"));
		return id;
	}

	static List<CheckBox> agreements(Activity a) {
		return StubApp.views(a.findViewById(R.id.agreements_view), CheckBox.class);
	}

	/** Taps pay and waits for the dialog that answers it; returns its text. */
	static String payAndGetDialog(Activity id) throws Exception {
		// Clears earlier dialogs, so the wait below sees only the one this tap raises, even when
		// the e-mail test calls this repeatedly.
		ShadowDialog.reset();
		StubApp.tap(id.findViewById(R.id.btn_pay));
		// A progress dialog may show first, so the wait also requires a dialog of another kind and
		// a line break in the screen's text.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog) && allText(id).contains("\n"));
		String t = allText(id);
		// Dismissed so the next pay tap in a loop starts with no dialog showing.
		ShadowDialog.getLatestDialog().dismiss();
		return t;
	}

	@Test
	public void paymentIsRefusedAndNoTicketIsMade() throws Exception {
		Activity id = checkout();
		((EditText) id.findViewById(R.id.edit_email)).setText("jan.novak@example.cz");
		// A tap checks each agreement because they start unchecked, as the rotation test shows.
		for (CheckBox c : agreements(id)) StubApp.tap(c);
		StubApp.tap(id.findViewById(R.id.root_bank_card));
		String msg = payAndGetDialog(id);
		assertTrue(msg, msg.contains("Payment refused"));
		// no payment page opened, no ticket stored
		for (Intent i; (i = shadowOf(id).getNextStartedActivity()) != null; )
			assertNotEquals(BpPayActivity.class.getName(), i.getComponent() == null ? "" : i.getComponent().getClassName());
		assertTrue(GlobalContext.get().getTicketsDb().getTickets().isEmpty());
	}

	/** A discount code takes its share off the amount to pay (10 % of 110); an unknown one is refused with its message. */
	@Test
	public void discountCodeLowersTheAmountToPay() throws Exception {
		Activity id = checkout();
		useDiscountCode(id, "VLAK10PROCNT");
		// 10 % of 110 leaves 99.
		waitUntil(() -> BuyJobsTest.text(id, R.id.btn_pay).contains("99"));
		useDiscountCode(id, "NOSUCHCODE12");
		waitUntil(() -> allText(id).contains("Unknown discount code."));
	}

	static void useDiscountCode(Activity id, String code) {
		StubApp.tap(id.findViewById(R.id.btn_add_discount_code));
		((EditText) id.findViewById(R.id.edit_discount_code)).setText(code);
		StubApp.tap(id.findViewById(R.id.btn_use_discount_code));
	}

	@Test
	public void emptyOrMalformedEmailIsRefused() throws Exception {
		Activity id = checkout();
		for (CheckBox c : agreements(id)) StubApp.tap(c);
		String err = id.getString(R.string.bp_identity_err_email);
		// An empty address, one with no domain and one with a space must each get the e-mail
		// error.
		for (String email : new String[] { "", "jan.novak@", "jan novak@example.cz" }) {
			((EditText) id.findViewById(R.id.edit_email)).setText(email);
			assertTrue(email, payAndGetDialog(id).contains(err));
		}
	}

	@Test
	public void requiredAgreementMustBeChecked() throws Exception {
		Activity id = checkout();
		((EditText) id.findViewById(R.id.edit_email)).setText("jan.novak@example.cz");
		assertFalse(agreements(id).isEmpty());
		// setChecked(false) rather than a tap, because a tap would flip a box that was already
		// unchecked.
		for (CheckBox c : agreements(id)) c.setChecked(false);
		assertTrue(payAndGetDialog(id).contains(id.getString(R.string.bp_identity_err_agr_anonymous_1)));
	}

	/** Each agreement keeps its own check when the checkout is turned: one checked, the others not. */
	@Test
	public void agreementsKeepTheirOwnCheckWhenTheScreenIsTurned() throws Exception {
		Activity id = checkout();
		List<CheckBox> agr = agreements(id);
		assertTrue(agr.size() > 1);
		StubApp.tap(agr.get(0));
		for (int i = 1; i < agr.size(); i++) assertFalse(agr.get(i).isChecked());

		Activity again = StubApp.turn(id);
		// The recreated screen fills its agreement list later, so the test waits until it has as
		// many boxes as before.
		waitUntil(() -> agreements(again).size() == agr.size());
		List<CheckBox> now = agreements(again);
		assertTrue(now.get(0).isChecked());
		for (int i = 1; i < now.size(); i++) assertFalse(now.get(i).isChecked());
	}
}
