package com.bellenor.cd.app;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTicketRecord;
import com.bellenor.cd.app.activity.BpRefundParamsChangeCountActivity;
import com.bellenor.cd.app.activity.BpRefundParamsChangeNameActivity;
import com.bellenor.cd.app.activity.BpRefundParamsPartialTicketActivity;
import com.bellenor.cd.app.activity.BpRefundPayoutActivity;
import com.bellenor.cd.app.activity.BpRefundSetupActivity;
import com.bellenor.cd.app.activity.MainActivity;
import com.bellenor.cd.app.activity.TicketsDetailActivity;
import com.bellenor.cd.app.common.GlobalContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import cz.cd.mujvlak.an.R;

import static android.os.Looper.getMainLooper;
import static com.bellenor.cd.app.EshopJobsTest.findButton;
import static com.bellenor.cd.app.EshopJobsTest.findText;
import static com.bellenor.cd.app.EshopJobsTest.lastDialogMessage;
import static com.bellenor.cd.app.EshopJobsTest.nextStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.bellenor.cd.app.StubApp.waitUntil;

/**
 * Refunds, the ticket changes: from the ticket's detail (claim) through the refund setup to a partial return, a change of
 * the passenger count or of the passenger's name, the payout and the changed ticket the app then shows and stores.
 * Tickets of *@changes.example (tickets.txt): 1000301 for three adults, 1000302 in the name of Jana Novakova.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RefundChangesJobsTest {
	private static final AtomicInteger ACCOUNTS = new AtomicInteger();
	private String account;

	@Before
	public void setUp() throws Exception {
		account = "change" + ACCOUNTS.incrementAndGet() + "@changes.example";
		TicketsJobsTest.signIn(StubApp.useStubServers(), account);
		GlobalContext.get().getCommonDb().setTutorialFinished(true);
		TicketsJobsTest.runTicketSyncs();
		waitUntil(() -> GlobalContext.get().getTicketsDb().tryFindTicket("1000302") != null);
	}

	/** A partial return of one of three passengers who fell ill, with a photo of the confirmation taken by the camera. */
	@Test
	public void partialReturnOfOnePassengerWithAPhoto() throws Exception {
		Activity params = openChange("1000301", R.string.bp_refund_type_return_ticket_partial, BpRefundParamsPartialTicketActivity.class);
		List<CompoundButton> passengers = switches(params.findViewById(R.id.content_root));
		assertEquals(3, passengers.size());
		StubApp.tap(passengers.get(0));
		selectReason(params, "A passenger fell ill");
		assertFalse(params.findViewById(R.id.btn_continue).isEnabled()); // the reason asks for a description or a confirmation
		String photo = takePhoto(params);
		assertNotNull(findText(params.findViewById(R.id.content_root), photo));
		StubApp.tap(params.findViewById(R.id.btn_continue));

		Activity payout = StubApp.launch(nextStartedActivity(params, BpRefundPayoutActivity.class));
		String title = ((TextView)payout.findViewById(R.id.txt_title)).getText().toString();
		assertTrue(title, title.contains("148 ")); // one third of 495 CZK, 165, less the 10 % deduction, 17
		IpwsTickets$IpwsTicketRecord left = finishAndShownTicket(payout);
		assertEquals(2, left.iNumPersons);
		assertTrue(left.sDesc, left.sDesc.contains("2× "));
		assertTrue(GlobalContext.get().getTicketsDb().tryFindTicket("1000301").bReturned);
	}

	/** A reason that asks for a description or a confirmation: removing the only picture asks for it again. */
	@Test
	public void removingTheOnlyConfirmationAsksForItAgain() throws Exception {
		Activity params = openChange("1000301", R.string.bp_refund_type_return_ticket_partial, BpRefundParamsPartialTicketActivity.class);
		StubApp.tap(switches(params.findViewById(R.id.content_root)).get(0));
		selectReason(params, "A passenger fell ill");
		StubApp.tap(params.findViewById(R.id.btn_add_attachment));
		pickPopupItem("Pick picture from gallery");
		Intent pick = shadowOf(params).getNextStartedActivity();
		File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "confirmation.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			out.write(new byte[] { (byte)0xff, (byte)0xd8, (byte)0xff, (byte)0xd9 });
		}
		shadowOf(params).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		shadowOf(getMainLooper()).idle();
		View next = params.findViewById(R.id.btn_continue);
		assertTrue(next.isEnabled());
		StubApp.tap(params.findViewById(R.id.content_root).findViewById(R.id.btn_remove));
		assertFalse(next.isEnabled());
	}

	/** The passenger count lowered from three to one, with a note; the new ticket is for one passenger. */
	@Test
	public void passengerCountChangedToOne() throws Exception {
		Activity params = openChange("1000301", R.string.bp_refund_type_change_passengers_count, BpRefundParamsChangeCountActivity.class);
		View picker = params.findViewById(R.id.picker_people_count);
		StubApp.tap(picker.findViewById(R.id.btn_minus));
		StubApp.tap(picker.findViewById(R.id.btn_minus));
		((EditText)params.findViewById(R.id.edit_reason_desc)).setText("Two of us stay at home.");
		StubApp.tap(params.findViewById(R.id.btn_continue));

		Activity payout = StubApp.launch(nextStartedActivity(params, BpRefundPayoutActivity.class));
		IpwsTickets$IpwsTicketRecord left = finishAndShownTicket(payout);
		assertEquals(1, left.iNumPersons);
		assertFalse(left.sDesc, left.sDesc.contains("×"));
		assertTrue(GlobalContext.get().getTicketsDb().tryFindTicket("1000301").bReturned);
	}

	/** The name on a named ticket changed; the app shows the new ticket in the new name. */
	@Test
	public void passengerNameChanged() throws Exception {
		Activity params = openChange("1000302", R.string.bp_refund_type_change_passenger_name, BpRefundParamsChangeNameActivity.class);
		EditText name = params.findViewById(R.id.edit_name);
		assertEquals("Jana Novakova", name.getText().toString());
		name.setText("Petr Novak");
		StubApp.tap(params.findViewById(R.id.btn_continue));
		waitUntil(() -> params.isFinishing());
		Intent main = nextStartedActivity(params, MainActivity.class);
		IpwsTickets$IpwsTicketRecord shown = (IpwsTickets$IpwsTicketRecord)main.getParcelableArrayListExtra("MainActivity.BUNDLE_TICKETS").get(0);
		assertEquals("Petr Novak", shown.sCardName);
		assertTrue(GlobalContext.get().getTicketsDb().tryFindTicket("1000302").bReturned);
		Activity detail = openDetail(shown.sTransCode);
		assertNotNull(findText(detail.getWindow().getDecorView(), "Petr Novak"));
	}

	/** The name of a card's holder: the card number and the holder's birth date look the holder up; a wrong date finds nobody. */
	@Test
	public void passengerNameFromACardHolder() throws Exception {
		String card = StubApp.useStubServers().addPlasticCard(account, "Karel|DVORAK", "19750315");
		Activity params = openChange("1000302", R.string.bp_refund_type_change_passenger_name, BpRefundParamsChangeNameActivity.class);
		StubApp.tap(params.findViewById(R.id.btn_change_name_type));
		pickPopupItem(params.getString(R.string.bp_refund_change_name_type_by_inkarta));
		((EditText)params.findViewById(R.id.edit_inkarta_number)).setText(card);
		EditText name = params.findViewById(R.id.edit_name);
		View change = params.findViewById(R.id.btn_continue);
		pickBirthDate(params, 1975, 3, 16);
		waitUntil(() -> name.getText().toString().equals(params.getString(R.string.bp_identity_getting_card_holder_failed)));
		assertFalse(change.isEnabled());
		pickBirthDate(params, 1975, 3, 15);
		waitUntil(() -> name.getText().toString().equals("Karel DVORAK"));
		StubApp.tap(change);
		waitUntil(() -> params.isFinishing());
		Intent main = nextStartedActivity(params, MainActivity.class);
		IpwsTickets$IpwsTicketRecord shown = (IpwsTickets$IpwsTicketRecord)main.getParcelableArrayListExtra("MainActivity.BUNDLE_TICKETS").get(0);
		assertEquals("Karel DVORAK", shown.sCardName);
		assertEquals(card, shown.sIkNum);
	}

	/**
	 * A partial return needs some but not all passengers, and a reason; the reason "fell ill" asks for a description or a
	 * confirmation, which the server requires when the screen lets it through (a passenger switched after the reason).
	 */
	@Test
	public void partialReturnNeedsSomePassengersAndTheReasonsDescription() throws Exception {
		Activity params = openChange("1000301", R.string.bp_refund_type_return_ticket_partial, BpRefundParamsPartialTicketActivity.class);
		View next = params.findViewById(R.id.btn_continue);
		List<CompoundButton> passengers = switches(params.findViewById(R.id.content_root));
		assertFalse(next.isEnabled());
		for (CompoundButton p : passengers) StubApp.tap(p);
		assertFalse(next.isEnabled()); // all of them: that is a plain return
		StubApp.tap(passengers.get(2));
		assertEquals("296 CZK", ((TextView)params.findViewById(R.id.txt_partial_to_refund_total)).getText().toString());
		selectReason(params, "A passenger fell ill");
		assertFalse(next.isEnabled());
		StubApp.tap(passengers.get(1));
		assertTrue(next.isEnabled());
		StubApp.tap(next);
		Activity payout = StubApp.launch(nextStartedActivity(params, BpRefundPayoutActivity.class));
		shadowOf(getMainLooper()).idle();
		StubApp.tap(payout.findViewById(R.id.btn_finish));
		waitUntil(() -> lastDialogMessage() != null);
		assertEquals("Describe what happened or attach a confirmation.", lastDialogMessage());
		assertFalse(GlobalContext.get().getTicketsDb().tryFindTicket("1000301").bReturned);
	}

	/**
	 * The count stays within 1 and the ticket's count, and an unchanged count is refused (by the screen; a note alone lets it
	 * through and the server refuses it); the name needs a first and last name of at most 25 characters, other than the old one.
	 */
	@Test
	public void countAndNameRules() throws Exception {
		Activity count = openChange("1000301", R.string.bp_refund_type_change_passengers_count, BpRefundParamsChangeCountActivity.class);
		View picker = count.findViewById(R.id.picker_people_count);
		TextView value = picker.findViewById(R.id.txt_value);
		StubApp.tap(picker.findViewById(R.id.btn_plus));
		assertEquals("3", value.getText().toString());
		assertFalse(count.findViewById(R.id.btn_continue).isEnabled());
		for (int i = 0; i < 3; i++) StubApp.tap(picker.findViewById(R.id.btn_minus));
		assertEquals("1", value.getText().toString());
		for (int i = 0; i < 2; i++) StubApp.tap(picker.findViewById(R.id.btn_plus));
		assertFalse(count.findViewById(R.id.btn_continue).isEnabled());
		((EditText)count.findViewById(R.id.edit_reason_desc)).setText("Same count.");
		StubApp.tap(count.findViewById(R.id.btn_continue));
		Activity payout = StubApp.launch(nextStartedActivity(count, BpRefundPayoutActivity.class));
		StubApp.tap(payout.findViewById(R.id.btn_finish));
		waitUntil(() -> lastDialogMessage() != null);
		assertTrue(lastDialogMessage(), lastDialogMessage().contains("already for 3 passengers"));
		assertFalse(GlobalContext.get().getTicketsDb().tryFindTicket("1000301").bReturned);

		Activity name = openChange("1000302", R.string.bp_refund_type_change_passenger_name, BpRefundParamsChangeNameActivity.class);
		EditText edit = name.findViewById(R.id.edit_name);
		View change = name.findViewById(R.id.btn_continue);
		for (String wrong : new String[] { "", "Petr", "Jana Novakova", "Petr Novak Svobodny Dlouhy" }) {
			edit.setText(wrong);
			assertFalse(wrong, change.isEnabled());
		}
		edit.setText("Petr Novak");
		assertTrue(change.isEnabled());
	}

	// ------------------------------------------------------------------ helpers

	static Activity openDetail(String transCode) throws Exception {
		ArrayList<IpwsTickets$IpwsTicketRecord> list = new ArrayList<>();
		list.add(GlobalContext.get().getTicketsDb().tryFindTicket(transCode));
		Activity a = StubApp.launch(TicketsDetailActivity.createIntent(RuntimeEnvironment.getApplication(), list, 0, 4, null));
		shadowOf(getMainLooper()).idle();
		return a;
	}

	/** The ticket's detail, its claim button, the kind of change offered by the refund setup: the change's screen. */
	private static Activity openChange(String transCode, int kind, Class<? extends Activity> screen) throws Exception {
		Activity detail = openDetail(transCode);
		View claim = detail.findViewById(R.id.btn_claim);
		assertEquals(View.VISIBLE, claim.getVisibility());
		StubApp.tap(claim);
		Activity setup = StubApp.launch(nextStartedActivity(detail, BpRefundSetupActivity.class));
		waitUntil(() -> findButton(setup.getWindow().getDecorView(), setup.getString(kind)) != null);
		StubApp.tap(findButton(setup.getWindow().getDecorView(), setup.getString(kind)));
		Activity params = StubApp.launch(nextStartedActivity(setup, screen));
		shadowOf(getMainLooper()).idle();
		return params;
	}

	private static List<CompoundButton> switches(View v) {
		List<CompoundButton> res = new ArrayList<>();
		if (v instanceof CompoundButton) res.add((CompoundButton)v);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup)v).getChildCount(); i++) res.addAll(switches(((ViewGroup)v).getChildAt(i)));
		return res;
	}

	private static void selectReason(Activity params, String reason) {
		StubApp.tapPopupItem(params.findViewById(R.id.spinner_reason), reason);
		shadowOf(getMainLooper()).idle();
	}

	/** Add attachment, "take a photo", the camera app writes the picture: returns the attachment's file name. */
	private static String takePhoto(Activity params) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.example.camera";
		camera.activityInfo.name = "com.example.camera.Capture";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

		StubApp.tap(params.findViewById(R.id.btn_add_attachment));
		pickPopupItem("Take photo");

		Intent capture = shadowOf(params).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		File[] files = new File(app.getFilesDir(), "my_temp").listFiles();
		assertEquals(1, files.length);
		try (FileOutputStream out = new FileOutputStream(files[0])) {
			out.write(new byte[] { (byte)0xff, (byte)0xd8, (byte)0xff, (byte)0xe0, 0, 16, 'J', 'F', 'I', 'F', 0, 1, 1, 0, 0, 1, 0, 1, 0, 0, (byte)0xff, (byte)0xd9 });
		}
		shadowOf(params).receiveResult(capture, Activity.RESULT_OK, null);
		shadowOf(getMainLooper()).idle();
		return files[0].getName();
	}

	/** Taps the item of the popup menu shown last. */
	private static void pickPopupItem(String title) {
		shadowOf(getMainLooper()).idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView menu = TicketsJobsTest.findList(popup.getContentView());
		int pos = EshopJobsTest.listPosition(menu, title);
		StubApp.tapRow(menu, pos);
		shadowOf(getMainLooper()).idle();
	}

	/** The birth date button, the date set on the picker, OK. */
	private static void pickBirthDate(Activity params, int year, int month, int day) {
		pickBirthDate(params, R.id.btn_date_of_birth, year, month, day);
	}

	static void pickBirthDate(Activity params, int button, int year, int month, int day) {
		StubApp.tap(params.findViewById(button));
		shadowOf(getMainLooper()).idle();
		AlertDialog d = (AlertDialog)ShadowDialog.getLatestDialog();
		((DatePicker)d.findViewById(R.id.datePicker)).updateDate(year, month - 1, day);
		StubApp.tap(d.getButton(DialogInterface.BUTTON_POSITIVE));
		shadowOf(getMainLooper()).idle();
	}

	/** Finish on the payout screen; the refund runs and the app opens the main screen with the changed ticket: returns it. */
	private static IpwsTickets$IpwsTicketRecord finishAndShownTicket(Activity payout) throws Exception {
		shadowOf(getMainLooper()).idle();
		StubApp.tap(payout.findViewById(R.id.btn_finish));
		waitUntil(() -> payout.isFinishing());
		Intent main = nextStartedActivity(payout, MainActivity.class);
		IpwsTickets$IpwsTicketRecord shown = (IpwsTickets$IpwsTicketRecord)main.getParcelableArrayListExtra("MainActivity.BUNDLE_TICKETS").get(0);
		assertFalse(shown.bReturned);
		assertNotNull(GlobalContext.get().getTicketsDb().tryFindTicket(shown.sTransCode));
		return shown;
	}
}
