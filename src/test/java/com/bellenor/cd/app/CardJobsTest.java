/*
 * These Robolectric tests drive the loyalty-card screens against stub servers: binding and syncing
 * a virtual card through the profile, reading its data through the NFC service's command exchange,
 * creating a virtual card across the edit, confirm and agreement screens, and linking a plastic
 * card by number or from the account's known cards. Before every test, setUp pauses frame
 * callbacks, installs fresh stub servers and marks the tutorial finished. Robolectric only records
 * activities started by another screen, so the tests take each intent from the shadow and launch
 * it themselves, and feed results back with receiveResult. The clickPositive and enterText helpers
 * flush pending fragment transactions and idle the main looper for 50 ms after tapping, so the
 * next screen or dialog can be found.
 */
package com.bellenor.cd.app;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import android.widget.TextView;

import com.bellenor.cd.app.activity.IkActivity;
import com.bellenor.cd.app.activity.IkCreateOikFromKnownCardActivity;
import com.bellenor.cd.app.activity.IkCreateOikFromUnknownCardActivity;
import com.bellenor.cd.app.activity.IkEditVikActivity;
import com.bellenor.cd.app.activity.MainActivity;
import com.bellenor.cd.app.dialog.EnterTextDialog;
import com.bellenor.liban.dialog.PromptDialog;
import com.bellenor.liban.dialog.SimpleDialogs;
import com.bellenor.cd.app.activity.ProfileActivity;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.common.MP;
import com.bellenor.cd.app.common.MapPhoneTasks$MpIkInfo;
import com.bellenor.cd.app.utils.StringUtils;

import org.joda.time.DateMidnight;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import cz.cd.mujvlak.an.R;
import cz.solretra.mapphonelib.api.MapPhone;
import cz.solretra.mapphonelib.api.MapPhoneAccountInfo;
import cz.solretra.mapphonelib.nfc.MapPhoneNFCService;
import stubserver.StubServers;

import static com.bellenor.cd.app.AccountJobsTest.login;
import static org.junit.Assert.assertArrayEquals;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.bellenor.cd.app.StubApp.waitUntil;

/** The loyalty card (MapPhone stand-in) — view and sync, create, link, NFC. */
@RunWith(RobolectricTestRunner.class)
public class CardJobsTest {
	/**
	 * Replaced in every setUp; tests register their accounts and cards here before signing in.
	 */
	private StubServers servers;

	@Before
	public void setUp() throws Exception {
		ShadowChoreographer.setPaused(true); // the card screens animate without end
		// The returned handle is where each test seeds the accounts and cards the app will later
		// fetch.
		servers = StubApp.useStubServers();
		GlobalContext.get().getCommonDb().setTutorialFinished(true);
	}

	/** A signed-in user whose virtual card (made on another phone) is bound and synced by the profile's MapPhoneFragment. */
	private String signInWithSyncedCard(String email) throws Exception {
		// The same secret is the account's sign-in password and, per the comment in
		// cardIsBoundSyncedAndShown, the key the identity pack comes back under.
		servers.addAccount("Jana", "Novakova", email, "pin-secret");
		String card = servers.addVirtualCard(email, "Jana|NOVAKOVA", "19900501");
		// login hands back the sign-in screen; a finishing screen means the sign-in succeeded.
		assertTrue(login(email, "pin-secret").isFinishing());
		Activity p = StubApp.launch(ProfileActivity.createIntent(RuntimeEnvironment.getApplication(), 0));
		// The profile shows its card section only after binding and sync are done, so this wait is
		// what makes the returned card number usable by the caller.
		waitUntil(() -> p.findViewById(R.id.root_ik).getVisibility() == View.VISIBLE);
		return card;
	}

	@Test
	public void cardIsBoundSyncedAndShown() throws Exception {
		String card = signInWithSyncedCard("card1@example.org");
		// the identity pack came back encrypted with the PIN key and was decrypted
		MapPhoneAccountInfo acc = MP.tryFindAccount(card);
		assertNotNull(acc);
		assertEquals("Jana|NOVAKOVA", acc.identityPack.holderName);
		// After a successful sync the must-sync flag has to be cleared.
		assertTrue(!GlobalContext.get().getCommonDb().getIkMustSyncState());

		Activity ik = StubApp.launch(IkActivity.createIntent(RuntimeEnvironment.getApplication(), 0, null));
		// The description is filled asynchronously, so the test waits for any text before checking
		// it.
		waitUntil(() -> ((TextView) ik.findViewById(R.id.txt_ik_desc)).length() > 0);
		// The stored holder name uses a bar between first name and surname; the screen shows a
		// space there instead.
		assertTrue(((TextView) ik.findViewById(R.id.txt_ik_desc)).getText().toString().startsWith("Jana NOVAKOVA"));
		// Spaces are stripped from the formatted number, and the match leaves out the card
		// number's first character, so the check passes whether or not the display includes that
		// character.
		assertTrue(((TextView) ik.findViewById(R.id.txt_ik_number)).getText().toString().replace(" ", "").contains(card.substring(1)));
	}

	@Test
	public void nfcReaderGetsCardDataInChunks() throws Exception {
		signInWithSyncedCard("card2@example.org");
		// No activity is needed; the service answers commands directly, and null is passed where a
		// bundle could go.
		MapPhoneNFCService nfc = Robolectric.setupService(MapPhoneNFCService.class);
		byte[] select = {0x00, (byte) 0xA4, 0x04, 0x00, 0x07, (byte) 0xF0, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06};
		// The select command must succeed before any data command is sent.
		assertArrayEquals(new byte[]{(byte) 0x90, 0x00}, nfc.processCommandApdu(select, null));

		ByteArrayOutputStream data = new ByteArrayOutputStream();
		// The first data command has 0x00 as its third byte; each continuation below sends 0x01
		// there instead.
		byte[] r = nfc.processCommandApdu(new byte[]{(byte) 0x80, (byte) 0xAA, 0x00, 0x00}, null);
		int chunks = 1;
		// A chunk ending in 0x90 0xFD means more data follows; each such chunk is exactly 252
		// bytes, 250 of data plus the two status bytes, which are not copied.
		while (r[r.length - 2] == (byte) 0x90 && r[r.length - 1] == (byte) 0xFD) { // more follows
			assertEquals(252, r.length);
			data.write(r, 0, r.length - 2);
			r = nfc.processCommandApdu(new byte[]{(byte) 0x80, (byte) 0xAA, 0x01, 0x00}, null);
			chunks++;
		}
		// The last chunk ends in 0x90 0x00, and its data before the status is appended too.
		assertEquals((byte) 0x90, r[r.length - 2]);
		assertEquals(0x00, r[r.length - 1]);
		data.write(r, 0, r.length - 2);
		// At least two chunks prove the data is too long for a single reply.
		assertTrue(chunks > 1);
		// the card's identity pack (as the service signed it) travels in the data
		assertTrue(new String(data.toByteArray(), StandardCharsets.ISO_8859_1).contains("Jana|NOVAKOVA"));
	}

	@Test
	public void nfcRefusesWithoutAccountAndBadCommands() throws Exception {
		// No one is signed in here, so no card is bound.
		MapPhoneNFCService nfc = Robolectric.setupService(MapPhoneNFCService.class);
		// With no account, a well-formed data command gets 0x99 0x01 rather than data.
		assertArrayEquals(new byte[]{(byte) 0x99, 0x01}, nfc.processCommandApdu(new byte[]{(byte) 0x80, (byte) 0xAA, 0x00, 0x00}, null));
		// Changing only the first byte to 0x00 gets 0x6E 0x00.
		assertArrayEquals(new byte[]{0x6E, 0x00}, nfc.processCommandApdu(new byte[]{0x00, (byte) 0xAA, 0x00, 0x00}, null));
		// Changing only the second byte to 0xAB gets 0x6D 0x00.
		assertArrayEquals(new byte[]{0x6D, 0x00}, nfc.processCommandApdu(new byte[]{(byte) 0x80, (byte) 0xAB, 0x00, 0x00}, null));
		// a continuation with nothing begun
		assertArrayEquals(new byte[]{0x6A, (byte) 0x86}, nfc.processCommandApdu(new byte[]{(byte) 0x80, (byte) 0xAA, 0x01, 0x00}, null));
	}

	/** A new virtual card from the app's screens (photo from the picker, birthday, confirm, agreements, password). */
	@Test
	public void createVirtualCard() throws Exception {
		servers.addAccount("Petra", "Kralova", "vik@example.org", "my-pwd");
		assertTrue(login("vik@example.org", "my-pwd").isFinishing());
		Application app = RuntimeEnvironment.getApplication();
		IkEditVikActivity edit = (IkEditVikActivity) StubApp.launch(IkEditVikActivity.createIntent(app, null));
		// The first name is prefilled from the signed-in account.
		assertEquals("Petra", ((EditText) edit.findViewById(R.id.edit_first_name)).getText().toString()); // from the account
		pickPhoto(edit);

		assertFalse(edit.findViewById(R.id.btn_continue).isEnabled()); // no birthday yet
		// The date listener is called directly instead of driving the picker; the tag selects
		// which date it sets.
		edit.onDatePickerDialogDone("DIALOG_BIRTHDAY", new DateMidnight(1990, 5, 1), false);
		assertTrue(edit.findViewById(R.id.btn_continue).isEnabled());
		StubApp.tap(edit.findViewById(R.id.btn_continue));
		// The idle lets the continue button post its prompt before clickPositive looks it up by
		// tag.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
		clickPositive(edit, PromptDialog.DEFAULT_FRAGMENT_TAG); // the birthday is right

		// The confirmation screen is started for a result; it is launched here by hand.
		Intent toConfirm = shadowOf(edit).getNextStartedActivityForResult().intent;
		Activity confirm = StubApp.launch(toConfirm);
		StubApp.tap(confirm.findViewById(R.id.btn_confirm));
		Activity agree = StubApp.launch(shadowOf(confirm).getNextStartedActivityForResult().intent);
		StubApp.tap(agree.findViewById(R.id.checkbox_vik));
		StubApp.tap(agree.findViewById(R.id.checkbox_privacy_policy));
		StubApp.tap(agree.findViewById(R.id.btn_confirm));
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
		while (shadowOf(agree).getNextStartedActivity() != null) ; // the screens started so far
		enterText((FragmentActivity) agree, "my-pwd"); // the account password confirms the card
		// The card is created through the server after the password, so the test waits for the
		// next start.
		waitUntil(() -> shadowOf(agree).peekNextStartedActivity() != null);

		// done: the main screen opens with the "card created" popup (mode 6)
		Intent main = shadowOf(agree).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// Intents and bundles lack content equality, so the extras are compared as strings against
		// an intent built with the same arguments.
		assertEquals(MainActivity.createIntent(app, 4, 0, null, 6).getExtras().toString(), main.getExtras().toString());
		MapPhoneAccountInfo[] accounts = MapPhone.getInstance().getAccounts();
		// Exactly one MapPhone account exists on the phone after creation.
		assertEquals(1, accounts.length);

		// the card is on the account now: the profile syncs it (the pack comes back under the PIN key) and shows it
		Activity p = StubApp.launch(ProfileActivity.createIntent(app, 0));
		waitUntil(() -> p.findViewById(R.id.root_ik).getVisibility() == View.VISIBLE);
		assertTrue(((TextView) p.findViewById(R.id.txt_ik_desc)).getText().toString().startsWith("Petra KRALOVA"));
		// The synced identity pack must carry the high-quality photo chosen earlier.
		assertNotNull(MP.tryFindAccount(accounts[0].username).identityPack.photoHQ);
	}

	/** A card for a child under 15 needs a parent; the summary before sending shows the parent's own first name and surname. */
	@Test
	public void virtualCardForAChildShowsTheParentsName() throws Exception {
		servers.addAccount("Jana", "Horka", "parent@example.org", "my-pwd");
		assertTrue(login("parent@example.org", "my-pwd").isFinishing());
		IkEditVikActivity edit = (IkEditVikActivity) StubApp.launch(IkEditVikActivity.createIntent(RuntimeEnvironment.getApplication(), null));
		pickPhoto(edit);
		((EditText) edit.findViewById(R.id.edit_first_name)).setText("Tomáš");
		((EditText) edit.findViewById(R.id.edit_last_name)).setText("Horký");
		// A birthday ten years back makes the holder a child, so the parent's fields are used.
		edit.onDatePickerDialogDone("DIALOG_BIRTHDAY", new DateMidnight().minusYears(10), false);
		((EditText) edit.findViewById(R.id.edit_parent_first_name)).setText("Jana");
		((EditText) edit.findViewById(R.id.edit_parent_last_name)).setText("Horká");
		// The parent's birthday goes through the same listener under its own tag.
		edit.onDatePickerDialogDone("DIALOG_PARENT_BIRTHDAY", new DateMidnight(1985, 3, 2), false);
		StubApp.tap(edit.findViewById(R.id.btn_continue));
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
		clickPositive(edit, PromptDialog.DEFAULT_FRAGMENT_TAG); // the birthday is right

		Activity confirm = StubApp.launch(shadowOf(edit).getNextStartedActivityForResult().intent);
		String parent = ((TextView) confirm.findViewById(R.id.txt_parent_info)).getText().toString();
		// The message argument puts the actual text into the failure report.
		assertTrue(parent, parent.contains("Jana Horká"));
	}

	/** Link a plastic card by its typed number and card password (the card register, fares.txt), confirmed with the account's password; a wrong one is refused. */
	@Test
	public void linkCardByNumber() throws Exception {
		servers.addAccount("Eva", "Mala", "oik@example.org", "acc-pwd");
		assertTrue(login("oik@example.org", "acc-pwd").isFinishing());
		Application app = RuntimeEnvironment.getApplication();
		Activity enter = StubApp.launch(IkCreateOikFromUnknownCardActivity.createIntent(app));
		((EditText) enter.findViewById(R.id.edit_number)).setText("3200000001");
		((EditText) enter.findViewById(R.id.edit_password)).setText("mala-4402");
		StubApp.tap(enter.findViewById(R.id.btn_confirm));
		// The typed number and password are checked through the server, so the confirm screen
		// starts only later.
		waitUntil(() -> shadowOf(enter).peekNextStartedActivityForResult() != null);
		FragmentActivity confirm = (FragmentActivity) StubApp.launch(shadowOf(enter).getNextStartedActivityForResult().intent);

		// Continue stays disabled until the terms checkbox is ticked.
		assertFalse(confirm.findViewById(R.id.btn_confirm).isEnabled()); // terms not accepted yet
		StubApp.tap(confirm.findViewById(R.id.checkbox_eula));
		StubApp.tap(confirm.findViewById(R.id.btn_confirm));
		// A wrong account password must show the wrong-PIN error, keep the screen open and bind
		// nothing.
		enterText(confirm, "wrong-pwd");
		waitUntil(() -> AccountJobsTest.shownMsg(confirm) != null);
		assertTrue(AccountJobsTest.shownMsg(confirm).toString().contains(confirm.getString(R.string.error_mp_wrong_pin)));
		assertFalse(confirm.isFinishing());
		assertNull(MP.tryFindAccount("3200000001"));

		// Pending transactions are flushed so the error dialog can be found and dismissed before
		// retrying.
		confirm.getSupportFragmentManager().executePendingTransactions();
		((DialogFragment) confirm.getSupportFragmentManager().findFragmentByTag(SimpleDialogs.MSG_FRAGMENT_TAG)).dismiss();
		StubApp.tap(confirm.findViewById(R.id.btn_confirm));
		enterText(confirm, "acc-pwd");
		// The right password binds the card and closes the screen with RESULT_OK.
		waitUntil(confirm::isFinishing);
		assertTrue(confirm.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
		assertNotNull(MP.tryFindAccount("3200000001")); // bound on this phone
	}

	/**
	 * Link the account's plastic card picked from its known cards, confirmed with the password; the profile then
	 * syncs it and, the card being plastic, asks MapPhone (ikGetInfo) whether it may become a virtual one.
	 */
	@Test
	public void linkPlasticCardFromKnownCards() throws Exception {
		servers.addAccount("Karel", "Dvorak", "plastic@example.org", "oik-pwd");
		String card = servers.addPlasticCard("plastic@example.org", "Karel|DVORAK", "19750315");
		assertTrue(login("plastic@example.org", "oik-pwd").isFinishing());
		Application app = RuntimeEnvironment.getApplication();
		Activity known = StubApp.launch(IkCreateOikFromKnownCardActivity.createIntent(app));
		ViewGroup cards = known.findViewById(R.id.root_content);
		View pick = null;
		// Scans the list for a text row showing the formatted card number; if several match, the
		// last one is picked.
		for (int i = 0; i < cards.getChildCount(); i++) {
			if (cards.getChildAt(i) instanceof TextView && ((TextView) cards.getChildAt(i)).getText().toString().contains(StringUtils.formatIkNumber(card))) pick = cards.getChildAt(i);
		}
		assertNotNull(pick); // the account's card is offered
		StubApp.tap(pick);
		// Tapping the card starts the confirmation for a result.
		Intent toConfirm = shadowOf(known).getNextStartedActivityForResult().intent;
		FragmentActivity confirm = (FragmentActivity) StubApp.launch(toConfirm);
		StubApp.tap(confirm.findViewById(R.id.checkbox_eula));
		StubApp.tap(confirm.findViewById(R.id.btn_confirm));
		enterText(confirm, "oik-pwd");
		waitUntil(confirm::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
		// The confirmation's result is fed back by hand; the list must then close.
		shadowOf(known).receiveResult(toConfirm, Activity.RESULT_OK, null);
		assertTrue(known.isFinishing()); // the list closes with the linked card
		assertNotNull(MP.tryFindAccount(card));

		Activity p = StubApp.launch(ProfileActivity.createIntent(app, 0));
		// The profile caches the MapPhone info for a plastic card; its arrival is the sign that
		// the query finished.
		waitUntil(() -> GlobalContext.get().getCommonDb().getOik2VikCachedInfo() != null);
		MapPhoneTasks$MpIkInfo info = GlobalContext.get().getCommonDb().getOik2VikCachedInfo();
		// The cached info must be for this card and allow the transfer to a virtual card.
		assertEquals(card, info.idk);
		assertTrue(info.transferToVIKAllowed);
		assertEquals(View.VISIBLE, p.findViewById(R.id.root_ik).getVisibility());
		assertTrue(((TextView) p.findViewById(R.id.txt_ik_desc)).getText().toString().startsWith("Karel DVORAK"));
	}

	/** The photo picker hands back a picture, the photo editor crops it. */
	private static void pickPhoto(IkEditVikActivity edit) throws Exception {
		// The picture goes in the app's cache directory so a file Uri can be handed back as the
		// picker's result.
		File jpg = new File(edit.getCacheDir(), "face.jpg");
		try (FileOutputStream out = new FileOutputStream(jpg)) {
			// A blank 600 by 800 bitmap saved as JPEG at quality 90 is enough for the editor to
			// load.
			Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		StubApp.tap(edit.findViewById(R.id.btn_load_photo_from_gallery));
		Intent picker = shadowOf(edit).getNextStartedActivityForResult().intent;
		shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
		// The picker's result makes the edit screen start the photo editor for a result.
		Intent toPhoto = shadowOf(edit).getNextStartedActivityForResult().intent;
		Activity photo = StubApp.launch(toPhoto);
		// The editor can be confirmed only once its image is loaded.
		waitUntil(() -> ((android.widget.ImageView) photo.findViewById(R.id.img_touch)).getDrawable() != null); // laid out, picture loaded
		StubApp.tap(photo.findViewById(R.id.btn_confirm));
		assertTrue(photo.isFinishing());
		// The editor's result intent is passed back so the edit screen gets the cropped photo.
		shadowOf(edit).receiveResult(toPhoto, Activity.RESULT_OK, shadowOf(photo).getResultIntent());
	}

	/**
	 * Precondition: a dialog fragment with this tag must be showing; flushing pending transactions
	 * first makes a dialog that was just shown findable.
	 */
	static void clickPositive(FragmentActivity a, String tag) {
		a.getSupportFragmentManager().executePendingTransactions();
		DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
		StubApp.tap(((AlertDialog) d.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/**
	 * Precondition: an EnterTextDialog must be showing; if the fragment list holds several, the
	 * last one is used.
	 */
	static void enterText(FragmentActivity a, String text) {
		a.getSupportFragmentManager().executePendingTransactions();
		DialogFragment d = null;
		for (androidx.fragment.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f instanceof EnterTextDialog) d = (DialogFragment) f;
		}
		AlertDialog dialog = (AlertDialog) d.getDialog();
		((EditText) findEditText(dialog.getWindow().getDecorView())).setText(text);
		StubApp.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/**
	 * Depth-first search that returns the first EditText in pre-order, or null when the tree has
	 * none.
	 */
	private static View findEditText(View v) {
		if (v instanceof EditText) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = findEditText(((ViewGroup) v).getChildAt(i));
				if (r != null) return r;
			}
		}
		return null;
	}
}


