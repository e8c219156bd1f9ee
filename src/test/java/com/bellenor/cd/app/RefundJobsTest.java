package com.bellenor.cd.app;

import android.app.Activity;
import android.widget.EditText;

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

import static com.bellenor.cd.app.EshopJobsTest.lastDialogMessage;
import static com.bellenor.cd.app.EshopJobsTest.nextStartedActivity;
import static com.bellenor.cd.app.EshopJobsTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 24: refund by transaction code and e-mail (the stand-in has sold no ticket, so a refund is refused and the app says so). */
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
		byTrans.findViewById(R.id.btn_search).performClick();
		return nextStartedActivity(byTrans, BpRefundSetupActivity.class);
	}
}
