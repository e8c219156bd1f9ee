package com.bellenor.cd.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bellenor.cd.app.activity.BpCdCreditRechargeActivity;
import com.bellenor.cd.app.activity.BpFjParamActivity;
import com.bellenor.cd.app.activity.FjResultActivity;
import com.bellenor.cd.app.activity.SharedTicketsActivationActivity;
import com.bellenor.cd.app.activity.SharedTicketsRequestAccessActivity;
import com.bellenor.cd.app.activity.SmsTicketsActivity;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.view.PopupMenuButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cz.cd.mujvlak.an.R;
import stubserver.StubServers;

import static com.bellenor.cd.app.EshopJobsTest.checkAll;
import static com.bellenor.cd.app.EshopJobsTest.closeMessage;
import static com.bellenor.cd.app.EshopJobsTest.findButton;
import static com.bellenor.cd.app.EshopJobsTest.findText;
import static com.bellenor.cd.app.EshopJobsTest.lastDialogMessage;
import static com.bellenor.cd.app.EshopJobsTest.openEshop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.bellenor.cd.app.StubApp.waitUntil;

/** The app's screens that had no code, each opened as the app opens it and showing what the server gave it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NewScreensTest {
	private StubServers servers;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		servers = StubApp.useStubServers();
		GlobalContext.get().getCommonDb().setTutorialFinished(true);
	}

	/** SMS tickets: the city asked for (a stop's city id) is preselected with its tickets; a tap opens the SMS with the order. */
	@Test
	public void smsTicketsShowTheCitysTickets() throws Exception {
		Activity a = StubApp.launch(SmsTicketsActivity.createIntent(app, "BRN"));
		View items = a.findViewById(R.id.root_items);
		waitUntil(() -> findText(items, "20 minutes") != null);
		assertEquals("Brno", ((PopupMenuButton)a.findViewById(R.id.pmb_city)).getText().toString());
		assertNotNull(findText(items, "25 Kč"));
		assertNull(findText(items, "30 minutes"));

		StubApp.tapPopupItem(a.findViewById(R.id.pmb_city), "Praha");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNotNull(findText(items, "120 minutes"));
		StubApp.tap(((View)findText(items, "30 minutes").getParent()));
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:90206", sms.getDataString());
		assertEquals("DPT31", sms.getStringExtra("sms_body"));
	}

	/** Shared-ticket activation: the server's list of the user's shared tickets (none on the stand-in) leaves nothing to activate. */
	@Test
	public void sharedTicketActivationOffersNothingWithoutSharedTickets() throws Exception {
		Activity a = StubApp.launch(SharedTicketsActivationActivity.createIntent(app, null));
		waitUntil(() -> a.findViewById(R.id.scroll_view).getVisibility() == View.VISIBLE);
		assertEquals(-1, ((PopupMenuButton)a.findViewById(R.id.pmb_doc)).getSelectedInd());
		assertFalse(a.findViewById(R.id.btn_activate).isEnabled());
	}

	/** Access to a shared ticket: the terms must be accepted; the server then refuses a code no shared ticket has. */
	@Test
	public void requestAccessToAnUnknownSharedTicketIsRefused() throws Exception {
		Activity a = StubApp.launch(SharedTicketsRequestAccessActivity.createIntent(app, "3086000000001"));
		View btn = a.findViewById(R.id.btn_request_access);
		assertFalse(btn.isEnabled());
		((EditText)a.findViewById(R.id.edit_trans_code)).setText("XY12345");
		StubApp.tap(btn);
		String terms = lastDialogMessage();
		assertNotNull(terms);
		assertFalse(terms.contains("XY12345"));
		closeMessage();

		checkAll(a.findViewById(R.id.agreements_view));
		StubApp.tap(btn);
		waitUntil(() -> lastDialogMessage() != null && lastDialogMessage().contains("No shared ticket has the code XY12345"));
		assertFalse(a.isFinishing());
	}

	/**
	 * The search step of a purchase: adding the way back in the basket (Praha hl.n. → Kolín) opens it with the places of the
	 * outward journey reversed and fixed; its search opens the results for the purchase.
	 */
	@Test
	public void bpFjParamSearchesTheWayBackOfThePurchase() throws Exception {
		Activity basket = BuyJobsTest.basketWithOffer();
		StubApp.tap(basket.findViewById(R.id.btn_add_remove_way_back));
		Activity a = StubApp.launch(EshopJobsTest.nextStartedActivity(basket, BpFjParamActivity.class));
		assertEquals(a.getString(R.string.fj_detail_choose_journey_back), a.getTitle().toString());
		TextView from = a.findViewById(R.id.btn_from), to = a.findViewById(R.id.btn_to);
		assertTrue(from.getText().toString(), from.getText().toString().startsWith("Kolín"));
		assertTrue(to.getText().toString(), to.getText().toString().startsWith("Praha hl.n."));
		assertFalse(from.isEnabled());
		StubApp.tap(a.findViewById(R.id.btn_search));
		assertNotNull(EshopJobsTest.nextStartedActivity(a, FjResultActivity.class));
	}

	/**
	 * Credit top-up: signed in, the e-shop offers it for the account's credit; the screen starts at the server's minimum,
	 * steps by 100 Kč with the server's price, and the payment is refused.
	 */
	@Test
	public void creditRechargePricesTheAmountAndEndsUnpaid() throws Exception {
		servers.addAccount("Karel", "Novy", "karel@example.org", "heslo1");
		assertTrue(AccountJobsTest.login("karel@example.org", "heslo1").isFinishing());
		Activity main = openEshop();
		waitUntil(() -> findButton(main.findViewById(R.id.root_items), main.getString(R.string.eshop_buy_cd_credit)) != null);
		StubApp.tap(findButton(main.findViewById(R.id.root_items), main.getString(R.string.eshop_buy_cd_credit)));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(BpCdCreditRechargeActivity.class.getName(), next.getComponent().getClassName());

		Activity a = StubApp.launch(next);
		TextView pay = a.findViewById(R.id.btn_pay);
		waitUntil(() -> pay.isEnabled());
		assertTrue(pay.getText().toString(), pay.getText().toString().contains("100"));
		assertFalse(a.findViewById(R.id.btn_minus).isEnabled());
		StubApp.tap(a.findViewById(R.id.btn_plus));
		waitUntil(() -> pay.isEnabled() && pay.getText().toString().contains("200"));

		checkAll(a.findViewById(R.id.agreements_view));
		StubApp.tap(pay);
		waitUntil(() -> lastDialogMessage() != null && lastDialogMessage().contains("Payment refused"));
	}
}
