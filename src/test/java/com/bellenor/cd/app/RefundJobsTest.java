package com.bellenor.cd.app;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTicketRecord;
import com.bellenor.cd.app.activity.BpRefundParamsTicketActivity;
import com.bellenor.cd.app.activity.BpRefundPayoutActivity;
import com.bellenor.cd.app.activity.MainActivity;

import com.bellenor.cd.app.activity.BpRefundByTransActivity;
import com.bellenor.cd.app.activity.BpRefundSetupActivity;
import com.bellenor.cd.app.common.GlobalContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cz.cd.mujvlak.an.R;

import static android.os.Looper.getMainLooper;
import static com.bellenor.cd.app.EshopJobsTest.findButton;
import static com.bellenor.cd.app.EshopJobsTest.lastDialogMessage;
import static com.bellenor.cd.app.EshopJobsTest.nextStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.bellenor.cd.app.StubApp.waitUntil;

/** Refund by transaction code and e-mail (the stand-in has sold no ticket, so a refund is refused and the app says so). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RefundJobsTest {

	@Before
	public void setUp() throws Exception {
		StubApp.useStubServers();
		GlobalContext.get().getCommonDb().setTutorialFinished(true);
	}

	/** The refund of a ticket the server doesn't know: the setup screen shows the server's refusal. */
	@Test
	public void refundOfAnUnknownTicketIsRefused() throws Exception {
		Activity byTrans = StubApp.launch(BpRefundByTransActivity.createIntent(RuntimeEnvironment.getApplication(), false));
		Activity setup = StubApp.launch(search(byTrans, "ABC123", "buyer@example.com"));
		waitUntil(() -> lastDialogMessage() != null);
		assertTrue(lastDialogMessage(), lastDialogMessage().contains("No ticket with the code ABC123 was bought with the e-mail buyer@example.com"));
		assertTrue(GlobalContext.get().getTicketsDb().getTickets().isEmpty());
	}

	/**
	 * The refund of a sold ticket: setup, reason, payout, ProcessRefund; the amount is the price less the
	 * stand-in's 10 % deduction, and the ticket comes back returned and opens in the ticket detail.
	 */
	@Test
	public void refundOfASoldTicketReturnsIt() throws Exception {
		TicketsJobsTest.signIn(StubApp.useStubServers(), "refund@tickets.example");
		TicketsJobsTest.runTicketSyncs();
		waitUntil(() -> !GlobalContext.get().getTicketsDb().getTickets().isEmpty());
		Activity byTrans = StubApp.launch(BpRefundByTransActivity.createIntent(RuntimeEnvironment.getApplication(), false));
		Activity setup = StubApp.launch(search(byTrans, "1000001", "refund@tickets.example"));
		waitUntil(() -> findButton(setup.getWindow().getDecorView(), setup.getString(R.string.bp_refund_type_return_ticket)) != null);
		StubApp.tap(findButton(setup.getWindow().getDecorView(), setup.getString(R.string.bp_refund_type_return_ticket)));
		Activity params = StubApp.launch(nextStartedActivity(setup, BpRefundParamsTicketActivity.class));
		shadowOf(getMainLooper()).idle();
		StubApp.tap(params.findViewById(R.id.btn_continue));
		Activity payout = StubApp.launch(nextStartedActivity(params, BpRefundPayoutActivity.class));
		shadowOf(getMainLooper()).idle();
		String title = ((TextView)payout.findViewById(R.id.txt_title)).getText().toString();
		// ticket 1000001: Praha hl.n. – Kolín, 2nd class adult, 110 CZK less the 10 % deduction
		assertTrue(title, title.contains("99 "));
		StubApp.tap(payout.findViewById(R.id.btn_finish));
		waitUntil(() -> payout.isFinishing());
		Intent main = nextStartedActivity(payout, MainActivity.class);
		IpwsTickets$IpwsTicketRecord shown = (IpwsTickets$IpwsTicketRecord)main.getParcelableArrayListExtra("MainActivity.BUNDLE_TICKETS").get(0);
		assertEquals("1000001", shown.sTransCode);
		assertTrue(shown.bReturned);
		for (IpwsTickets$IpwsTicketRecord t : GlobalContext.get().getTicketsDb().getTickets())
			if (t.sTransCode.equals("1000001")) assertTrue(t.bReturned);
		// a second refund of it is refused
		Activity again = StubApp.launch(search(StubApp.launch(BpRefundByTransActivity.createIntent(RuntimeEnvironment.getApplication(), false)), "1000001", "refund@tickets.example"));
		waitUntil(() -> lastDialogMessage() != null);
		assertTrue(lastDialogMessage(), lastDialogMessage().contains("already been refunded"));
	}

	/** The search needs both fields, and the e-mail must be an address; a wrong one is refused before anything is sent. */
	@Test
	public void searchNeedsCodeAndValidEmail() throws Exception {
		Activity byTrans = StubApp.launch(BpRefundByTransActivity.createIntent(RuntimeEnvironment.getApplication(), false));
		assertFalse(byTrans.findViewById(R.id.btn_search).isEnabled());
		((EditText)byTrans.findViewById(R.id.edit_trans_code)).setText("ABC123");
		assertFalse(byTrans.findViewById(R.id.btn_search).isEnabled());
		assertNull(search(byTrans, "ABC123", "not-an-address"));
		assertEquals(byTrans.getString(R.string.create_account_err_email), lastDialogMessage());
	}

	/** The commuter-ticket restore mode asks the server for the base ticket; an unknown one is refused and nothing is stored. */
	@Test
	public void restoreOfAnUnknownCommuterTicketIsRefused() throws Exception {
		Activity byTrans = StubApp.launch(BpRefundByTransActivity.createIntent(RuntimeEnvironment.getApplication(), true));
		assertNull(search(byTrans, "CT999", "buyer@example.com"));
		waitUntil(() -> lastDialogMessage() != null && lastDialogMessage().contains("No ticket with the code CT999"));
		assertTrue(GlobalContext.get().getTicketsDb().getTickets().isEmpty());
	}

	/** Types the code and e-mail and taps search; returns the refund setup it opened, or null. */
	private static android.content.Intent search(Activity byTrans, String code, String email) {
		((EditText)byTrans.findViewById(R.id.edit_trans_code)).setText(code);
		((EditText)byTrans.findViewById(R.id.edit_email)).setText(email);
		assertTrue(byTrans.findViewById(R.id.btn_search).isEnabled());
		StubApp.tap(byTrans.findViewById(R.id.btn_search));
		return nextStartedActivity(byTrans, BpRefundSetupActivity.class);
	}
}
