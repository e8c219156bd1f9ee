package com.bellenor.cd.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTicketRecord;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.activity.BpBasketActivity;
import com.bellenor.cd.app.activity.LoginActivity;
import com.bellenor.cd.app.activity.MainActivity;
import com.bellenor.cd.app.activity.SharedTicketsActivationActivity;
import com.bellenor.cd.app.activity.TicketsCurrentActivity;
import com.bellenor.cd.app.activity.TicketsHistoryActivity;
import com.bellenor.cd.app.activity.TicketsInvalidActivity;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.common.TicketsDb;
import com.bellenor.cd.app.work.TicketsSyncWorker;
import com.bellenor.liban.dialog.SimpleDialogs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.joda.time.DateMidnight;
import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cz.cd.mujvlak.an.R;
import stubserver.SoldTickets;
import stubserver.StubServers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.bellenor.cd.app.StubApp.waitUntil;

/** The tickets tab, the ticket lists and their sync (TicketsSyncWorker against the stand-in's GetTickets). */
@RunWith(RobolectricTestRunner.class)
public class TicketsJobsTest {
	private StubServers servers;

	@Before
	public void setUp() throws Exception {
		servers = StubApp.useStubServers();
		GlobalContext.get().getCommonDb().setTutorialFinished(true);
	}

	/** The message dialog shown by the screen or by one of its fragments. */
	static DialogFragment msgDialog(androidx.fragment.app.FragmentManager fm) {
		DialogFragment d = (DialogFragment) fm.findFragmentByTag(SimpleDialogs.MSG_FRAGMENT_TAG);
		if (d != null && d.getDialog() != null && d.getDialog().isShowing()) return d;
		for (androidx.fragment.app.Fragment f : fm.getFragments()) {
			if (!f.isAdded()) continue;
			d = msgDialog(f.getChildFragmentManager());
			if (d != null) return d;
		}
		return null;
	}

	static CharSequence shownMsg(FragmentActivity a) {
		DialogFragment d = msgDialog(a.getSupportFragmentManager());
		TextView t = d == null ? null : d.getDialog().findViewById(android.R.id.message);
		return t == null ? null : t.getText();
	}

	static void dismissMsg(FragmentActivity a) {
		msgDialog(a.getSupportFragmentManager()).dismissNow();
		shadowOf(getMainLooper()).idle();
	}

	/** Signs in on the login screen, the account holding the tickets sold to it (SoldTickets, tickets.txt); the app then starts the ticket sync. */
	static void signIn(StubServers servers, String email) throws Exception {
		servers.addAccount("Eva", "Mala", email, "pw123");
		SoldTickets.give(servers, email);
		Activity a = StubApp.launch(LoginActivity.createIntent(RuntimeEnvironment.getApplication(), email));
		((EditText) a.findViewById(R.id.edit_password)).setText("pw123");
		StubApp.tap(a.findViewById(R.id.btn_login));
		waitUntil(a::isFinishing);
		assertTrue("signed in", a.isFinishing());
	}

	/** Runs the enqueued ticket syncs as the host does once the network (their constraint) is there. */
	static void runTicketSyncs() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		for (WorkInfo wi : WorkManager.getInstance(c).getWorkInfosByTag(TicketsSyncWorker.class.getName()).get())
			if (wi.getState() == WorkInfo.State.ENQUEUED) WorkManagerTestInitHelper.getTestDriver(c).setAllConstraintsMet(wi.getId());
	}

	static List<String> ticketCodes(int type) {
		List<String> res = new ArrayList<>();
		for (IpwsTickets$IpwsTicketRecord t : GlobalContext.get().getTicketsDb().generateTicketsByType(type)) res.add(t.sTransCode);
		return res;
	}

	/** All texts the list's rows show. */
	static String listText(Activity a) {
		ListView list = findList(a.getWindow().getDecorView());
		ListAdapter ad = list.getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ad.getCount(); i++) {
			View v = ad.getView(i, null, list);
			if (v != null && v.getVisibility() == View.VISIBLE) texts(v, sb);
		}
		return sb.toString();
	}

	static void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
	}

	static ListView findList(View v) {
		if (v instanceof ListView) return (ListView) v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = findList(((ViewGroup) v).getChildAt(i));
			if (l != null) return l;
		}
		return null;
	}

	@Test
	public void signInSyncsTicketsIntoTheLists() throws Exception {
		signIn(servers, "eva@tickets.example");
		TicketsDb db = GlobalContext.get().getTicketsDb();
		runTicketSyncs();
		waitUntil(() -> db.getTickets().size() > 0);
		assertEquals(7, db.getTickets().size());
		assertTrue(ticketCodes(0).containsAll(List.of("1000001", "1000002", "1000003", "1000004", "1000005")));
		assertEquals(List.of("1000006"), ticketCodes(1));
		assertEquals(List.of("1000007"), ticketCodes(2));

		Activity cur = StubApp.launch(TicketsCurrentActivity.createIntent(RuntimeEnvironment.getApplication(), 4));
		shadowOf(getMainLooper()).idle();
		String shown = listText(cur);
		assertTrue(shown, shown.contains("Praha hl.n."));
		assertTrue(shown, shown.contains("Kolín"));
		assertTrue(shown, shown.contains("121"));
		assertFalse(shown, shown.contains(" - ")); // a one-day ticket shows its day, no range (dtValidToDate: the day after)

		Activity hist = StubApp.launch(TicketsHistoryActivity.createIntent(RuntimeEnvironment.getApplication(), 4));
		shadowOf(getMainLooper()).idle();
		assertTrue(listText(hist).contains("Pardubice hl.n."));
		Activity inv = StubApp.launch(TicketsInvalidActivity.createIntent(RuntimeEnvironment.getApplication(), 4));
		shadowOf(getMainLooper()).idle();
		assertTrue(listText(inv).contains("Česká Třebová"));
	}

	/** The tab's ticket rows (one per ticket) with the texts of the ticket and its trains. */
	static List<String> tabTickets(Activity main) {
		ViewGroup rows = main.findViewById(R.id.root_tickets);
		List<String> res = new ArrayList<>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			StringBuilder sb = new StringBuilder();
			texts(rows.getChildAt(i), sb);
			if (Integer.valueOf(1).equals(rows.getChildAt(i).getTag(R.id.tickets_fragment_view_tag))) res.add(sb.toString());
			else if (!res.isEmpty()) res.set(res.size() - 1, res.get(res.size() - 1) + sb);
		}
		return res;
	}

	static Activity openTicketsTab() throws Exception {
		Activity main = StubApp.launch(MainActivity.createIntent(RuntimeEnvironment.getApplication(), 4));
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		return main;
	}

	@Test
	public void ticketsTabShowsTheNearestCurrentTickets() throws Exception {
		signIn(servers, "tab@tickets.example");
		runTicketSyncs();
		waitUntil(() -> GlobalContext.get().getTicketsDb().getTickets().size() > 0);
		ShadowChoreographer.setPaused(true); // signed in without a card: the card banner animates without end
		DateTime today = new DateMidnight().toDateTime();
		try {
			// early in the morning none of today's five trains has left: the three that leave first
			DateTimeUtils.setCurrentMillisFixed(today.plusMinutes(1).getMillis());
			Activity main = openTicketsTab();
			List<String> shown = tabTickets(main);
			assertEquals(shown.toString(), 3, shown.size());
			assertEquals(main.getString(R.string.ik_fragment_current_tickets), ((TextView) main.findViewById(R.id.txt_tickets)).getText().toString());
			assertTrue(shown.get(0), shown.get(0).contains("9003")); // 06:05 from Praha hl.n.
			assertTrue(shown.get(1), shown.get(1).contains("121") && shown.get(1).contains("Praha hl.n.")); // 06:15
			assertTrue(shown.get(2), shown.get(2).contains("121") && shown.get(2).contains("Kolín")); // 06:55 from Kolín

			// at 06:20 two trains are on their way: only these two show, under "on the way now"
			DateTimeUtils.setCurrentMillisFixed(today.plusHours(6).plusMinutes(20).getMillis());
			main = openTicketsTab();
			shown = tabTickets(main);
			assertEquals(shown.toString(), 2, shown.size());
			assertEquals(main.getString(R.string.ik_fragment_on_the_way_now), ((TextView) main.findViewById(R.id.txt_tickets)).getText().toString());
			assertTrue(shown.get(0), shown.get(0).contains("9003"));
			assertTrue(shown.get(1), shown.get(1).contains("121") && shown.get(1).contains("Praha hl.n."));
		} finally {
			DateTimeUtils.setCurrentMillisSystem();
		}
	}

	@Test
	public void nextSyncBringsOnlyWhatChanged_refusedSignInRemovesTheAccountsTickets() throws Exception {
		signIn(servers, "resync@tickets.example");
		runTicketSyncs();
		TicketsDb db = GlobalContext.get().getTicketsDb();
		waitUntil(() -> db.getTickets().size() > 0);
		List<IpwsTickets$IpwsTicketRecord> first = db.getTickets();

		// the refresh action: the stand-in has nothing new, the stored tickets stay as they are
		TicketsSyncWorker.enqueueWorkIfCan(true, false, false, false, false);
		runTicketSyncs();
		waitUntil(() -> !TicketsSyncWorker.getIsRefreshingTickets());
		assertTrue(db.getTickets() == first);

		// the password was changed elsewhere and the session expired: the next sync's sign-in is refused, the app signs
		// the user out, and the account's tickets (not bought in this app) leave the device
		servers.addAccount("Eva", "Mala", "resync@tickets.example", "changed-elsewhere");
		GlobalContext.get().setSessionId(null);
		TicketsSyncWorker.enqueueWorkIfCan(true, false, false, false, false);
		runTicketSyncs();
		waitUntil(() -> GlobalContext.get().getCommonDb().getLoginInfo() == null && !TicketsSyncWorker.getIsRefreshingTickets());
		assertTrue(GlobalContext.get().getCommonDb().getLoginInfo() == null);
		assertEquals(0, db.getTickets().size());
	}
	/**
	 * Shared tickets: the sync after sign-in brings the account's base shared ticket; activating it for today
	 * stores that day's ticket (issued by the server from the base ticket) and opens the current tickets.
	 */
	@Test
	public void sharedTicketActivatedForTodayIssuesTheDaysTicket() throws Exception {
		signIn(servers, "dana@shared.example");
		runTicketSyncs();
		waitUntil(() -> GlobalContext.get().getTicketsDb().getBaseSharedTickets().size() > 0);
		assertEquals("1000201", GlobalContext.get().getTicketsDb().getBaseSharedTickets().get(0).sTransCode);

		Activity a = StubApp.launch(SharedTicketsActivationActivity.createIntent(RuntimeEnvironment.getApplication(), "1000201"));
		waitUntil(() -> a.findViewById(R.id.scroll_view).getVisibility() == View.VISIBLE);
		assertTrue(((TextView) a.findViewById(R.id.pmb_doc)).getText().toString().endsWith("1000201"));
		assertTrue(!a.findViewById(R.id.btn_activate).isEnabled());
		((SharedTicketsActivationActivity) a).onDatePickerDialogDone("DIALOG_DATE", new DateMidnight(), false);
		assertTrue(a.findViewById(R.id.btn_activate).isEnabled());
		StubApp.tap(a.findViewById(R.id.btn_activate));
		waitUntil(a::isFinishing);
		assertTrue(a.isFinishing());
		IpwsTickets$IpwsTicketRecord day = GlobalContext.get().getTicketsDb().tryFindTicket("100020100");
		assertEquals("1000201", day.sSharedBaseTransCode);
		assertEquals(new DateMidnight().toLocalDate(), day.dtDate.toLocalDate());
		assertEquals(TicketsCurrentActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// the day is now activated: the screen offers to take it back instead
		Activity again = StubApp.launch(SharedTicketsActivationActivity.createIntent(RuntimeEnvironment.getApplication(), "1000201"));
		waitUntil(() -> again.findViewById(R.id.scroll_view).getVisibility() == View.VISIBLE);
		((SharedTicketsActivationActivity) again).onDatePickerDialogDone("DIALOG_DATE", new DateMidnight(), false);
		assertEquals(View.VISIBLE, again.findViewById(R.id.btn_deactivate).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.btn_activate).getVisibility());
	}

	/** Buy again: the held ticket's train on the day chosen goes into the basket, priced for the ticket's passenger and class. */
	@Test
	public void buyAgainPutsTheTicketsTrainOnTheChosenDayIntoTheBasket() throws Exception {
		signIn(servers, "again@tickets.example");
		runTicketSyncs();
		waitUntil(() -> GlobalContext.get().getTicketsDb().tryFindTicket("1000001") != null);
		Activity detail = RefundChangesJobsTest.openDetail("1000001"); // Ex 121 Praha hl.n. 06:15 – Kolín today, adult, 2nd class
		StubApp.tap(detail.findViewById(R.id.btn_buy_again));
		DateMidnight day = new DateMidnight().plusDays(3);
		pickDay(day);
		Activity basket = StubApp.launch(BuyJobsTest.nextStarted(detail, BpBasketActivity.class).intent);
		waitUntil(() -> basket.findViewById(R.id.nested_scroll_view).getVisibility() == View.VISIBLE && BuyJobsTest.text(basket, R.id.btn_pay).length() > 0);
		assertEquals("Praha hl.n.", BuyJobsTest.text(basket, R.id.txt_station1));
		assertEquals("Kolín", BuyJobsTest.text(basket, R.id.txt_station2));
		String dep = TimeAndDistanceUtils.getDateTimeToString(basket, day.toDateTime().withTime(6, 15, 0, 0), false);
		assertTrue(BuyJobsTest.text(basket, R.id.txt_time1), BuyJobsTest.text(basket, R.id.txt_time1).contains(dep));
		assertTrue(BuyJobsTest.text(basket, R.id.txt_ticket_text).contains("Praha hl.n. – Kolín"));
		assertTrue(BuyJobsTest.text(basket, R.id.btn_pay).contains("110")); // 62 km, 2nd class adult
	}

	/** On the date picker shown: to the day's month, the day tapped, then confirmed. */
	private static void pickDay(DateMidnight day) {
		shadowOf(getMainLooper()).idle();
		View root = null;
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) root = d.getWindow().getDecorView();
		long utc = new DateMidnight(day.getYear(), day.getMonthOfYear(), day.getDayOfMonth(), DateTimeZone.UTC).getMillis();
		if (day.getMonthOfYear() != new DateMidnight().getMonthOfYear()) {
			StubApp.tap(root.findViewById(R.id.month_navigation_next));
			shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)); // the months scroll
		}
		AdapterView<?> month = dayGrid(root, utc);
		int pos = 0;
		while (!Long.valueOf(utc).equals(month.getItemAtPosition(pos))) pos++;
		StubApp.tapRow(month, pos);
		StubApp.tap(root.findViewById(R.id.confirm_button));
		shadowOf(getMainLooper()).idle();
	}

	/** The month grid on the screen that holds the day (UTC midnight millis). */
	private static AdapterView<?> dayGrid(View v, long utc) {
		if (v instanceof GridView && v.isShown() && v.getGlobalVisibleRect(new Rect()))
			for (int i = 0; i < ((GridView) v).getCount(); i++) if (Long.valueOf(utc).equals(((GridView) v).getItemAtPosition(i))) return (GridView) v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			AdapterView<?> g = dayGrid(((ViewGroup) v).getChildAt(i), utc);
			if (g != null) return g;
		}
		return null;
	}
}
