/*
 * Drives VlakPlus ticket activation end to end under Robolectric. Each test starts from a freshly
 * signed-in account whose tickets have been synced, fakes a GPS fix, then activates in one of two
 * ways: by opening the offer's deep link in TicketsVlakPlusActivity, or by tapping activation on a
 * ticket detail and feeding back a scanned code. Success is read from the ticket database (a new
 * ticket with its document name, and the source ticket's offer id set to 0) and from MainActivity
 * being started. Refusals are read from the message shown on the detail. standAt has to run before
 * each activation so the position check sees the intended place.
 */
package com.bellenor.cd.app;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTicketRecord;
import com.bellenor.cd.api.ipws.IpwsUtils;
import com.bellenor.cd.app.activity.MainActivity;
import com.bellenor.cd.app.activity.QRCodeScanActivity;
import com.bellenor.cd.app.activity.TicketsVlakPlusActivity;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.liban.utils.ActivityUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import cz.cd.mujvlak.an.R;
import stubserver.StubServers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.bellenor.cd.app.StubApp.waitUntil;

/** VlakPlus activation, from the offer's link and from a scanned QR code, against the stand-in's ActivateVlakPlus. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VlakPlusJobsTest {
	/**
	 * Shared by every test in this class; each setUp takes the next number, so each sign-in uses
	 * an account address not used before in this JVM.
	 */
	private static final AtomicInteger ACCOUNTS = new AtomicInteger();
	private StubServers servers;
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Kept because signIn needs the servers object to create and sign in the account.
		servers = StubApp.useStubServers();
		app = RuntimeEnvironment.getApplication();
		GlobalContext.get().getCommonDb().setTutorialFinished(true);
		// Clearing the static userDesc through reflection drops the user description left by an
		// earlier test, so the sign-in runs as on a new installation.
		Field f = IpwsUtils.class.getDeclaredField("userDesc"); // a fresh installation for each test
		f.setAccessible(true);
		f.set(null, null);
		// Signs in, then starts the ticket syncs and waits until at least one ticket is stored,
		// since both activation paths need the stored ticket 1000101.
		TicketsJobsTest.signIn(servers, "vp" + ACCOUNTS.incrementAndGet() + "@vlakplus.example");
		TicketsJobsTest.runTicketSyncs();
		waitUntil(() -> GlobalContext.get().getTicketsDb().getTickets().size() > 0);
		// Granted up front so the app can read the simulated position without asking the user.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	/** The user's position, as the GPS gives it. */
	void standAt(double lat, double lon) {
		LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
		// The GPS provider is enabled before the fix is simulated; a fix from a disabled provider
		// would not be delivered.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(10);
		// The fix carries the current wall time and elapsed realtime, so it reads as fresh rather
		// than as an old cached position.
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(l);
	}

	static String offerLink(int actionId) {
		// The payment URL scheme comes from resources; for example, actionId 77 gives
		// "<scheme>://vlakplus?actionid=77".
		return RuntimeEnvironment.getApplication().getString(R.string.url_schema_for_payments) + "://vlakplus?actionid=" + actionId;
	}

	/** Waits for the activation; returns the screen the app opens after it, or null. */
	static Intent awaitMainActivity(Activity a) throws Exception {
		// A one-element array, because the lambda passed to waitUntil cannot assign a local
		// variable.
		Intent[] started = new Intent[1];
		waitUntil(() -> {
			Intent i;
			// Drains every activity start recorded since the last call and keeps the last one
			// aimed at MainActivity; intents without a component are skipped. Draining consumes
			// them, so a later call only sees newer starts.
			while ((i = shadowOf(a).getNextStartedActivity()) != null)
				if (i.getComponent() != null && i.getComponent().getClassName().equals(MainActivity.class.getName())) started[0] = i;
			return started[0] != null;
		});
		return started[0];
	}

	@Test
	public void offerLinkActivatesTheTicketAtTheStation() throws Exception {
		standAt(50.0833, 14.4356); // at Praha hl.n.
		// An explicit ACTION_VIEW intent whose data is the offer link, opened directly in
		// TicketsVlakPlusActivity.
		Activity a = StubApp.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(offerLink(77))).setClassName(app, TicketsVlakPlusActivity.class.getName()));
		shadowOf(getMainLooper()).idle();
		ListView list = TicketsJobsTest.findList(a.getWindow().getDecorView());
		android.view.View row = null;
		// Only rows already laid out (getChildAt) are searched, so the offered ticket must be on
		// screen; the first row that has an activation button is used.
		for (int i = 0; i < list.getChildCount() && row == null; i++) { // the rows on the screen
			android.view.View v = list.getChildAt(i);
			if (v != null && v.findViewById(R.id.btn_activate_vlak_plus) != null) row = v;
		}
		assertNotNull("the ticket sold with offer 77 is offered for activation", row);
		StubApp.tap(row.findViewById(R.id.btn_activate_vlak_plus));

		Intent main = awaitMainActivity(a);
		assertNotNull(main);
		// The activation creates a separate ticket, 10001011, next to the source ticket 1000101.
		IpwsTickets$IpwsTicketRecord issued = GlobalContext.get().getTicketsDb().tryFindTicket("10001011");
		assertNotNull(issued);
		assertEquals("VlakPlus: Hot drink on board", issued.sDocName);
		assertEquals(0, GlobalContext.get().getTicketsDb().tryFindTicket("1000101").iVlakPlusActionId); // the offer is used up
	}

	/** The user taps the activation on the ticket, the scanner opens and hands back the code it read. */
	static void scan(FragmentActivity d, String code) throws Exception {
		StubApp.tap(d.findViewById(R.id.btn_activate_vlak_plus));
		// The tap must start the scanner for a result; receiveResult then delivers RESULT_OK and
		// the built intent to the detail's onActivityResult with the request code of that start.
		ShadowActivity.IntentForResult scan = shadowOf(d).getNextStartedActivityForResult();
		assertEquals(QRCodeScanActivity.class.getName(), scan.intent.getComponent().getClassName());
		shadowOf(d).receiveResult(scan.intent, Activity.RESULT_OK, scanned(code));
	}

	static String awaitRefusal(FragmentActivity d) throws Exception {
		waitUntil(() -> TicketsJobsTest.shownMsg(d) != null);
		// String.valueOf also accepts a non-String message; dismissing it afterwards lets the next
		// awaitRefusal wait for a new message.
		String msg = String.valueOf(TicketsJobsTest.shownMsg(d));
		TicketsJobsTest.dismissMsg(d);
		return msg;
	}

	@Test
	public void scannedCodeOnTheTicketDetailActivates_wrongCodeOrPlaceRefused() throws Exception {
		// The detail opens before any position is set; the position only matters when a scanned
		// code is checked.
		FragmentActivity d = TicketInspectionTest.openDetail("1000101");
		standAt(50.0833, 14.4356); // at Praha hl.n.
		scan(d, offerLink(78)); // the code of another offer
		// A wrong offer id is refused at the right station.
		assertTrue(awaitRefusal(d).contains("not the VlakPlus offer"));

		standAt(50.0268, 15.2093); // at Kolín, far from the offer's station
		scan(d, offerLink(77));
		assertTrue(awaitRefusal(d).contains("only at Praha hl.n."));
		// After the refusal at the wrong place, the ticket is still stored and its offer id 77 is
		// unchanged, so the next scan can still use it.
		assertNotNull(GlobalContext.get().getTicketsDb().tryFindTicket("1000101"));
		assertEquals(77, GlobalContext.get().getTicketsDb().tryFindTicket("1000101").iVlakPlusActionId);

		standAt(50.0833, 14.4356);
		scan(d, offerLink(77));
		// With the right code at the right station, the third scan succeeds.
		assertNotNull(awaitMainActivity(d));
		assertEquals("VlakPlus: Hot drink on board", GlobalContext.get().getTicketsDb().tryFindTicket("10001011").sDocName);
	}

	/** What QRCodeScanActivity hands back for a scanned code. */
	static Intent scanned(String code) {
		// The activity is built but not created; it only serves as the target of
		// setResultParcelable.
		Activity scanner = org.robolectric.Robolectric.buildActivity(QRCodeScanActivity.class).get();
		ActivityUtils.setResultParcelable(scanner, Activity.RESULT_OK, new QRCodeScanActivity.QRCodeScanActivityResult(code));
		// Reads back the result intent stored by that call, which is what the detail receives from
		// the scanner.
		return shadowOf(scanner).getResultIntent();
	}
}
