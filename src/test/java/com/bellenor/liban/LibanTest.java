/*
 * Robolectric tests of the shared library the app's jobs use: a price request surviving a Parcel
 * and CommonDb's file, JSONUtils helpers that return non-null defaults, TaskHandler handing
 * results and errors to its screen, PromptDialog reporting each outcome once, and LocationHandler
 * reporting a simulated GPS fix. Owner is the host screen; its callbacks append to lists that the
 * assertions then read. Robolectric's main looper runs posted work only when a test calls idle(),
 * so each test idles after every step whose effect it checks.
 */
package com.bellenor.liban;

import android.content.DialogInterface;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPriceRequest;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPriceRequestClass;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPriceRequestPassenger;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResult;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsStationInfo1;
import com.bellenor.cd.api.ipws.IpwsExclusionsExceptions$IpwsGetExceptionDetailInfoParam;
import com.bellenor.cd.api.ipws.IpwsStations$IpwsSearchStationsParam;
import com.bellenor.cd.app.StubApp;
import com.bellenor.cd.app.common.CommonDb;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.liban.base.CommonClasses$FragmentHideableHelper;
import com.bellenor.liban.base.CommonClasses$ILifecycleOwnerExt;
import com.bellenor.liban.dialog.PromptDialog;
import com.bellenor.liban.location.LocPointEx;
import com.bellenor.liban.location.LocationHandler;
import com.bellenor.liban.task.TaskHandler;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cz.cd.mujvlak.an.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.bellenor.cd.app.StubApp.waitUntil;

/** The shared library's rules the jobs rest on: data, tasks, JSON, prompt dialog, location. */
@RunWith(RobolectricTestRunner.class)
public class LibanTest {

	/** A screen that owns a TaskHandler and a LocationHandler and shows prompts, as the app's screens do. */
	public static class Owner extends AppCompatActivity implements CommonClasses$ILifecycleOwnerExt, TaskInterfaces$ITaskResultListener,
			PromptDialog.OnPromptDialogDone, LocationHandler.LocationHandlerListener {
		/**
		 * One {tag, isCanceled} pair per prompt outcome, in arrival order; the dialog test counts
		 * the entries to show that each prompt reports exactly once.
		 */
		final List<Object[]> done = new ArrayList<>();
		final List<TaskInterfaces$ITaskResult> results = new ArrayList<>();
		final List<LocPointEx> fixes = new ArrayList<>();
		TaskHandler taskHandler;
		LocationHandler locationHandler;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// The theme is set before super.onCreate so the screen and its dialogs inflate with
			// the app's AppCompat theme; an AppCompatActivity without one throws.
			setTheme(R.style.AppTheme);
			super.onCreate(savedInstanceState);
			// Both handlers take this screen, and its callbacks below come through the interfaces
			// it implements.
			taskHandler = new TaskHandler(this);
			locationHandler = new LocationHandler(this);
		}

		@Override public CommonClasses$FragmentHideableHelper getHideableHelperIfIsFragment() { return null; }
		@Override public void onTaskCompleted(String taskId, TaskInterfaces$ITaskResult result, Bundle bundle) { results.add(result); }
		@Override public void onPromptDialogDone(String tag, boolean isCanceled, Bundle extras) { done.add(new Object[] { tag, isCanceled }); }
		/**
		 * Returning RESULT_FINISH on the first changed location ends the task, which the location
		 * test checks with containsLocationTask. Any other event returns RESULT_CONTINUE, so the
		 * task keeps waiting.
		 */
		@Override public int onGetLocationEvent(LocationHandler.ILocationTask task, int eventType) {
			if (eventType == LocationHandler.EVENT_LOCATION_CHANGED) {
				fixes.add(task.getCurrentBestLocPointEx());
				return LocationHandler.RESULT_FINISH;
			}
			return LocationHandler.RESULT_CONTINUE;
		}
	}

	/**
	 * setup() runs create, start and resume; idle() then runs what those steps posted to the main
	 * looper, such as fragment transactions, before the test touches the screen.
	 */
	private static Owner owner() {
		Owner o = Robolectric.buildActivity(Owner.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return o;
	}

	/**
	 * One passenger taken from DEFAULT's first passenger with the values 2 and 34, where 34 is
	 * read back as iAge below; equality after each round trip covers all these fields.
	 */
	private static final IpwsBuyProcess$IpwsPriceRequest PRICE_REQUEST = new IpwsBuyProcess$IpwsPriceRequest(
			ImmutableList.of(new IpwsBuyProcess$IpwsPriceRequestPassenger(IpwsBuyProcess$IpwsPriceRequest.DEFAULT.aoPassengers.get(0).oPassenger, 2, 34)),
			new IpwsBuyProcess$IpwsPriceRequestClass(1, false), 1, 0);

	@Test
	public void parcelableSurvivesParcelAndFile() {
		Parcel p = Parcel.obtain();
		p.writeParcelable(PRICE_REQUEST, 0);
		// The position is rewound to 0 after writing, or the read would start at the end of the
		// written data.
		p.setDataPosition(0);
		IpwsBuyProcess$IpwsPriceRequest back = p.readParcelable(getClass().getClassLoader());
		p.recycle();
		assertEquals(PRICE_REQUEST, back);
		// assertNotSame shows the read built a new object rather than returning the same
		// reference.
		assertNotSame(PRICE_REQUEST, back);
		assertEquals(34, back.aoPassengers.get(0).iAge);

		// CommonDb keeps its data in a file (ApiDataIO stream); a new instance reads it back
		GlobalContext gct = GlobalContext.get();
		gct.getCommonDb().setPriceRequest(PRICE_REQUEST);
		gct.getCommonDb().setupCustomServers(ImmutableList.of(new CommonDb.CustomServerUrl("local", "http://127.0.0.1:1/")), 100,
				ImmutableList.of(), 0); // written at once
		// A second CommonDb over the same context can only get these values from the stored file,
		// so the equalities prove they were written and not just held in memory.
		CommonDb reread = new CommonDb(gct);
		assertEquals(PRICE_REQUEST, reread.getPriceRequest());
		assertEquals("http://127.0.0.1:1/", ((CommonDb.CustomServerUrl) reread.getCustomIpwsServers().get(0)).url);
		assertEquals(100, reread.getIpwsServerType());
	}

	@Test
	public void jsonHelpersOnMissingAndPresentKeys() throws Exception {
		// optStringNotNull gives "" for both a JSON null and a missing key, and turns the number 5
		// into "5". The object and array helpers give empty results for a missing key, and for a
		// key of the wrong type ("s" holds a string).
		JSONObject o = new JSONObject("{\"s\":\"Kolín\",\"n\":5,\"nul\":null,\"o\":{\"a\":1},\"a\":[1,2]}");
		assertEquals("Kolín", JSONUtils.optStringNotNull(o, "s"));
		assertEquals("5", JSONUtils.optStringNotNull(o, "n"));
		assertEquals("", JSONUtils.optStringNotNull(o, "nul"));
		assertEquals("", JSONUtils.optStringNotNull(o, "missing"));
		assertEquals(1, JSONUtils.optJSONObjectNotNull(o, "o").getInt("a"));
		assertEquals(0, JSONUtils.optJSONObjectNotNull(o, "missing").length());
		assertEquals(2, JSONUtils.optJSONArraytNotNull(o, "a").length());
		assertEquals(0, JSONUtils.optJSONArraytNotNull(o, "s").length());
	}

	@Test
	public void taskHandlerDeliversResultAndError() throws Exception {
		// The stub servers give fixed answers: "Pardub" finds exactly one station, and the
		// restriction lookup fails with a known message.
		StubApp.useStubServers();
		org.robolectric.android.controller.ActivityController<Owner> c = Robolectric.buildActivity(Owner.class).setup();
		Owner o = c.get();
		o.taskHandler.executeTask("stations", new IpwsStations$IpwsSearchStationsParam(0, "Pardub", 10), null, true);
		o.taskHandler.executeTask("restriction", new IpwsExclusionsExceptions$IpwsGetExceptionDetailInfoParam(0, "nothing"), null, true);
		// The two tasks run at the same time and may finish in either order, so the results are
		// told apart below by isValidResult rather than by their position.
		waitUntil(() -> o.results.size() == 2);
		assertFalse(o.taskHandler.containsAnyTask());

		TaskInterfaces$ITaskResult ok = o.results.get(0).isValidResult() ? o.results.get(0) : o.results.get(1);
		TaskInterfaces$ITaskResult err = o.results.get(0).isValidResult() ? o.results.get(1) : o.results.get(0);
		assertTrue(ok.isValidResult());
		@SuppressWarnings("unchecked")
		List<IpwsCommon$IpwsStationInfo1> stations = (List<IpwsCommon$IpwsStationInfo1>) ((IpwsCommon$IpwsResult) ok).getValue();
		assertEquals(1, stations.size());
		assertEquals("Pardubice hl.n.", stations.get(0).sName);

		assertFalse(err.isValidResult());
		assertTrue(err.getError().getMsg(GlobalContext.get()).toString().contains("No restriction is known"));

		// a result that comes while the screen is paused waits for it to come back
		o.taskHandler.executeTask("later", new IpwsStations$IpwsSearchStationsParam(0, "Kol", 10), null, true);
		// While the screen is paused, the sleep lets the background request finish and idle() runs
		// the main looper. The count stays at 2 because TaskHandler keeps the result until the
		// screen resumes.
		c.pause();
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, o.results.size());
		c.resume();
		// After resume, the held result is delivered as the third entry.
		waitUntil(() -> o.results.size() == 3);
		assertTrue(o.results.get(2).isValidResult());
	}

	@Test
	public void promptDialogHandsItsOutcomeToTheOwnerOnce() {
		Owner o = owner();
		// The tag "delete" is what onPromptDialogDone receives; a positive click reports
		// isCanceled false.
		PromptDialog.show(o.getSupportFragmentManager(), null, null, "delete", "", "Delete?", true, true, true, null);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, o.done.size());
		assertEquals("delete", o.done.get(0)[0]);
		assertEquals(false, o.done.get(0)[1]);

		PromptDialog.show(o.getSupportFragmentManager(), null, null, "discard", "", "Discard?", true, true, true, null);
		shadowOf(Looper.getMainLooper()).idle();
		d = (AlertDialog) ShadowDialog.getLatestDialog();
		// The negative click and the later cancel() together add only one entry, with isCanceled
		// true, so the second event is not reported.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		d.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, o.done.size());
		assertEquals("discard", o.done.get(1)[0]);
		assertEquals(true, o.done.get(1)[1]);

		PromptDialog.show(o.getSupportFragmentManager(), null, null, "back", "", "Leave?", true, true, true, null);
		shadowOf(Looper.getMainLooper()).idle();
		// Cancelling without any button, as the back key does, also reports isCanceled true.
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, o.done.size());
		assertEquals(true, o.done.get(2)[1]);
	}

	@Test
	public void locationHandlerReportsThePositionOfTheShadow() {
		// The permission is granted and GPS is enabled before the handler starts, so it can
		// register for GPS updates.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Owner o = owner();
		o.locationHandler.runGetLocation(o, "loc", null, LocationHandler.PROVIDER_GPS, 1000, 60000, 500, 30, 0, false, false);
		// No fix is delivered yet, because the shadow has had no location to report.
		assertTrue(o.fixes.isEmpty());

		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(49.1906);
		loc.setLongitude(16.6129);
		loc.setAccuracy(15);
		loc.setTime(System.currentTimeMillis());
		// simulateLocation passes the fix to the registered listeners; idle() then runs the
		// callbacks posted to the main looper, which reach onGetLocationEvent.
		shadowOf(lm).simulateLocation(loc);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, o.fixes.size());
		assertEquals(49.1906, o.fixes.get(0).getLocPoint().getLatitude(), 1e-6);
		assertEquals(16.6129, o.fixes.get(0).getLocPoint().getLongitude(), 1e-6);
		assertFalse(o.locationHandler.containsLocationTask("loc")); // finished by the owner
		// The fix just taken is kept as the last known point, and it passes isAcceptableLocPointEx
		// with the same 60000 and 500 given to runGetLocation; its timestamp is the current time
		// and its accuracy is 15.
		assertTrue(LocationHandler.isAcceptableLocPointEx(LocationHandler.getLastKnownLocPointEx(o), 60000, 500));
	}
}
