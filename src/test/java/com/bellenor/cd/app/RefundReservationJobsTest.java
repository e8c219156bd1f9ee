package com.bellenor.cd.app;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTicketRecord;
import com.bellenor.cd.app.activity.BpFjParamActivity;
import com.bellenor.cd.app.activity.BpRefundParamsRailwayTicketActivity;
import com.bellenor.cd.app.activity.BpRefundPayoutActivity;
import com.bellenor.cd.app.activity.BpRefundReservationDirActivity;
import com.bellenor.cd.app.activity.BpRefundSetupActivity;
import com.bellenor.cd.app.activity.MainActivity;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.view.FjDateTimeView;

import org.joda.time.DateMidnight;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;

import cz.cd.mujvlak.an.R;

import static android.os.Looper.getMainLooper;
import static com.bellenor.cd.app.EshopJobsTest.findButton;
import static com.bellenor.cd.app.EshopJobsTest.nextStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.bellenor.cd.app.StubApp.waitUntil;

/**
 * Refunds: the reservation change and the railway-ticket return: from the ticket detail's claim button through
 * the refund setup, the kind's screens and the payout (tickets of *@claims.example in the tests' tickets.txt:
 * 1000401 with a 40 CZK reservation tomorrow, 1000402 with a free one, 1000403 a railway ticket from today).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RefundReservationJobsTest {
	private static final AtomicInteger ACCOUNTS = new AtomicInteger();

	@Before
	public void setUp() throws Exception {
		GlobalContext.get().getCommonDb().setTutorialFinished(true);
		TicketsJobsTest.signIn(StubApp.useStubServers(), "claim" + ACCOUNTS.incrementAndGet() + "@claims.example");
		TicketsJobsTest.runTicketSyncs();
		waitUntil(() -> GlobalContext.get().getTicketsDb().getTickets().size() > 0);
	}

	/** A paid reservation changed "there": its fee is offered for payout, then the search for the new one opens on the ticket's route and day. */
	@Test
	public void reservationChangeOpensTheSearchForTheNewReservation() throws Exception {
		Activity dir = StubApp.launch(kindFromDetail("1000401", R.string.bp_refund_type_change_reservation, BpRefundReservationDirActivity.class));
		assertNull(findButton(dir.getWindow().getDecorView(), dir.getString(R.string.bp_refund_change_reservation_back)));
		Activity payout = StubApp.launch(tap(dir, R.string.bp_refund_change_reservation_there, BpRefundPayoutActivity.class));
		assertEquals("You will get back " + czk(payout, 40), ((TextView)payout.findViewById(R.id.txt_title)).getText().toString());
		assertEquals(payout.getString(R.string.text_continue), ((Button)payout.findViewById(R.id.btn_finish)).getText().toString());
		StubApp.tap(payout.findViewById(R.id.btn_finish));
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = nextStartedActivity(payout, BpFjParamActivity.class)) != null);
		assertFinishedSearch(StubApp.launch(next[0]));
		assertFalse(GlobalContext.get().getTicketsDb().tryFindTicket("1000401").bReturned); // given back only when the new one is paid
	}

	/** A railway ticket returned for its 29 unused days of 30 (2200 CZK): 2126 CZK less 10 %; it comes back returned. */
	@Test
	public void railwayTicketReturnRefundsTheUnusedDays() throws Exception {
		Activity params = StubApp.launch(kindFromDetail("1000403", R.string.bp_refund_type_return_railway_ticket, BpRefundParamsRailwayTicketActivity.class));
		chooseReason(params, 1);
		assertEquals(czk(params, 2126), text(params, R.id.txt_possible_refund));
		assertEquals(czk(params, 213), text(params, R.id.txt_deduction));
		assertEquals(czk(params, 1913), text(params, R.id.txt_refund));
		StubApp.tap(params.findViewById(R.id.btn_continue));
		Activity payout = StubApp.launch(nextStartedActivity(params, BpRefundPayoutActivity.class));
		assertEquals("You will get back " + czk(payout, 1913), text(payout, R.id.txt_title));
		StubApp.tap(payout.findViewById(R.id.btn_finish));
		waitUntil(payout::isFinishing);
		IpwsTickets$IpwsTicketRecord shown = (IpwsTickets$IpwsTicketRecord)nextStartedActivity(payout, MainActivity.class)
				.getParcelableArrayListExtra("MainActivity.BUNDLE_TICKETS").get(0);
		assertEquals("1000403", shown.sTransCode);
		assertTrue(shown.bReturned);
		assertTrue(GlobalContext.get().getTicketsDb().tryFindTicket("1000403").bReturned);
	}

	/**
	 * The railway-ticket screen: Continue waits for a reason; illness needs a description (or a proof) and is
	 * refunded without the deduction; its payout needs a method chosen.
	 */
	@Test
	public void railwayTicketReturnNeedsReasonDescriptionAndPayout() throws Exception {
		Activity params = StubApp.launch(kindFromDetail("1000403", R.string.bp_refund_type_return_railway_ticket, BpRefundParamsRailwayTicketActivity.class));
		Spinner reasons = params.findViewById(R.id.spinner_reason);
		assertEquals(params.getString(R.string.bp_refund_select_reason), reasons.getSelectedItem());
		assertFalse(params.findViewById(R.id.btn_continue).isEnabled());
		chooseReason(params, 2);
		assertEquals(czk(params, 2126), text(params, R.id.txt_refund));
		assertFalse(params.findViewById(R.id.root_deduction).isShown());
		assertFalse(params.findViewById(R.id.btn_continue).isEnabled());
		((EditText)params.findViewById(R.id.edit_reason_desc)).setText("Flu, in bed for three weeks");
		assertTrue(params.findViewById(R.id.btn_continue).isEnabled());
		StubApp.tap(params.findViewById(R.id.btn_continue));
		Activity payout = StubApp.launch(nextStartedActivity(params, BpRefundPayoutActivity.class));
		assertEquals("You will get back " + czk(payout, 2126), text(payout, R.id.txt_title));
		assertTrue(payout.findViewById(R.id.btn_finish).isEnabled());
		((RadioGroup)payout.findViewById(R.id.root_payout_buttons)).clearCheck();
		assertFalse(payout.findViewById(R.id.btn_finish).isEnabled());
	}

	/** A free reservation skips the payout and goes straight to the search for the new one. */
	@Test
	public void freeReservationChangeSkipsThePayout() throws Exception {
		Activity dir = StubApp.launch(kindFromDetail("1000402", R.string.bp_refund_type_change_reservation, BpRefundReservationDirActivity.class));
		StubApp.tap(findButton(dir.getWindow().getDecorView(), dir.getString(R.string.bp_refund_change_reservation_there)));
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(dir).getNextStartedActivity()) != null);
		assertEquals(BpFjParamActivity.class.getName(), next[0].getComponent().getClassName());
		assertFinishedSearch(StubApp.launch(next[0]));
	}

	/** Opens the ticket's detail, taps the claim button, and on the refund setup the kind's button; returns the kind's screen. */
	private static Intent kindFromDetail(String transCode, int kindText, Class<?> kindScreen) throws Exception {
		Activity detail = TicketInspectionTest.openDetail(transCode);
		StubApp.tap(detail.findViewById(R.id.btn_claim));
		Activity setup = StubApp.launch(nextStartedActivity(detail, BpRefundSetupActivity.class));
		waitUntil(() -> findButton(setup.getWindow().getDecorView(), setup.getString(kindText)) != null);
		return tap(setup, kindText, kindScreen);
	}

	private static Intent tap(Activity a, int buttonText, Class<?> next) {
		StubApp.tap(findButton(a.getWindow().getDecorView(), a.getString(buttonText)));
		shadowOf(getMainLooper()).idle();
		return nextStartedActivity(a, next);
	}

	private static void chooseReason(Activity params, int position) {
		Spinner reasons = params.findViewById(R.id.spinner_reason);
		StubApp.tapPopupItem(reasons, String.valueOf(reasons.getAdapter().getItem(position)));
		shadowOf(getMainLooper()).idle();
	}

	private static String czk(Activity a, int crowns) {
		return crowns + " " + a.getString(R.string.bp_czk);
	}

	private static String text(Activity a, int id) {
		return ((TextView)a.findViewById(id)).getText().toString();
	}

	/** The search for the new reservation: the ticket's stations, from the start of its day (tomorrow). */
	private static void assertFinishedSearch(Activity search) {
		assertNotNull(search);
		assertEquals("Praha hl.n.", text(search, R.id.btn_from));
		assertEquals("Kolín", text(search, R.id.btn_to));
		assertEquals(new DateMidnight().plusDays(1).toDateTime(), ((FjDateTimeView)search.findViewById(R.id.fj_date_time_view)).getStartDateTime());
	}
}
