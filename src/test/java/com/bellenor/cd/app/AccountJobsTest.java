/*
 * Robolectric tests that drive the account screens of the app against StubServers and check what
 * the screens show and what the common DB holds. Before each test, setUp pauses Choreographer
 * frames and takes a fresh StubServers. Each test then registers accounts on the servers and
 * drives activities with StubApp.launch and tap. It blocks on waitUntil until the screen settles
 * and asserts on activity state, on the text of the message dialog read by shownMsg, and on the
 * stored login or create-account info. The login helper is shared by most tests and can be called
 * twice in one test to sign in again.
 */
package com.bellenor.cd.app;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.bellenor.cd.app.activity.CreateAccountActivity;
import com.bellenor.cd.app.activity.LoginActivity;
import com.bellenor.cd.app.activity.ProfileActivity;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.dialog.AgreementDialog;
import com.bellenor.cd.app.work.AccountSyncWorker;
import com.bellenor.liban.dialog.SimpleDialogs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.List;

import cz.cd.mujvlak.an.R;
import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.bellenor.cd.app.StubApp.waitUntil;

/** Login, registration, profile, against the stand-in IPWS. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * Replaced in setUp before every test; tests add accounts through it and read the mails it
	 * records.
	 */
	private StubServers servers;

	@Before
	public void setUp() throws Exception {
		// the profile's banner and refresh icon animate without end; frames run only as the clock moves
		ShadowChoreographer.setPaused(true);
		// The object returned here is the only handle the tests have on the servers' accounts and
		// mails.
		servers = StubApp.useStubServers();
		GlobalContext.get().getCommonDb().setTutorialFinished(true);
	}

	/**
	 * Returns null in three cases: no message fragment is shown, its dialog is not created yet, or
	 * the dialog has no message view. Otherwise it returns the message text, so tests can use it
	 * both as a wait condition and in assertions.
	 */
	static CharSequence shownMsg(FragmentActivity a) {
		DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(SimpleDialogs.MSG_FRAGMENT_TAG);
		if (d == null || d.getDialog() == null) return null;
		TextView t = d.getDialog().findViewById(android.R.id.message);
		return t == null ? null : t.getText();
	}

	/**
	 * Only the password is typed, because the e-mail goes in through the launch intent. The helper
	 * returns as soon as either the activity finishes, which means success, or a message appears,
	 * which means refusal. Callers tell the two apart with isFinishing.
	 */
	static Activity login(String email, String password) throws Exception {
		Activity a = StubApp.launch(LoginActivity.createIntent(RuntimeEnvironment.getApplication(), email));
		((EditText) a.findViewById(R.id.edit_password)).setText(password);
		StubApp.tap(a.findViewById(R.id.btn_login));
		// The cast needs LoginActivity to be a FragmentActivity, or it throws ClassCastException.
		waitUntil(() -> a.isFinishing() || shownMsg((FragmentActivity) a) != null);
		return a;
	}

	@Test
	public void loginShowsAccountInProfile() throws Exception {
		servers.addAccount("Jana", "Novakova", "jana@example.org", "secret1");
		Activity a = login("jana@example.org", "secret1");
		// Finishing the login screen is the success signal of login.
		assertTrue(a.isFinishing());
		assertEquals("jana@example.org", GlobalContext.get().getCommonDb().getLoginInfo().getInfo().sEmail);

		Activity p = StubApp.launch(ProfileActivity.createIntent(a, 0));
		// The profile fills its fields after launch, so the test waits for a non-empty name before
		// comparing it. The expected name is the first and last name joined by a space.
		waitUntil(() -> ((TextView) p.findViewById(R.id.txt_user_name)).length() > 0);
		assertEquals("Jana Novakova", ((TextView) p.findViewById(R.id.txt_user_name)).getText().toString());
		assertEquals("jana@example.org", ((TextView) p.findViewById(R.id.txt_user_email)).getText().toString());
	}

	/**
	 * The agreements prompt: an account that accepted older terms (texts.txt agreed) is asked after signing in; Continue opens
	 * the agreements page the stand-in serves and accepts them, so a later sign-in is not asked again.
	 */
	@Test
	public void agreementPromptOpensTheServedAgreementsPage() throws Exception {
		servers.addAccount("Jan", "Stary", "jan@agreements.example", "pw1");
		login("jan@agreements.example", "pw1");
		// The agreement prompt is expected on the profile after signing in. It is looked up by the
		// dialog's class name, so d is null and the next line throws if the prompt is not shown.
		FragmentActivity a = (FragmentActivity) StubApp.launch(ProfileActivity.createIntent(RuntimeEnvironment.getApplication(), 0));
		DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(AgreementDialog.class.getName());
		StubApp.tap(((androidx.appcompat.app.AlertDialog) d.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
		// Tapping Continue starts a viewer activity whose data string is the agreements URL.
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		String url = shadowOf(a).getNextStartedActivity().getDataString();
		assertEquals(servers.ipwsUrl() + "/agreements", url);
		// The page is fetched straight from the servers over the URL to check its content.
		String page = new String(new java.net.URL(url).openStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		assertTrue(page, page.contains("Terms of carriage and sale") && page.contains("Version 3"));
		// Signing in again checks that the acceptance was kept, so the profile no longer shows the
		// prompt.
		login("jan@agreements.example", "pw1");
		FragmentActivity b = (FragmentActivity) StubApp.launch(ProfileActivity.createIntent(RuntimeEnvironment.getApplication(), 0));
		assertNull(b.getSupportFragmentManager().findFragmentByTag(AgreementDialog.class.getName()));
	}

	@Test
	public void wrongPasswordRefused() throws Exception {
		servers.addAccount("Petr", "Maly", "petr@example.org", "right");
		Activity a = login("petr@example.org", "wrong");
		// On refusal the login screen stays open.
		assertTrue(!a.isFinishing());
		assertTrue(String.valueOf(shownMsg((FragmentActivity) a)).contains("Wrong e-mail or password"));
		// A refused login stores no login info.
		assertNull(GlobalContext.get().getCommonDb().getLoginInfo());
	}

	@Test
	public void registrationMailsPasswordThatSignsIn() throws Exception {
		Activity l = StubApp.launch(LoginActivity.createIntent(RuntimeEnvironment.getApplication(), null));
		StubApp.tap(l.findViewById(R.id.btn_create_account));
		// The create-account screen is reached through the login screen's button, not launched
		// directly.
		Activity c = StubApp.launch(shadowOf(l).getNextStartedActivity());
		assertTrue(c instanceof CreateAccountActivity);
		((EditText) c.findViewById(R.id.edit_first_name)).setText("Karel");
		((EditText) c.findViewById(R.id.edit_last_name)).setText("Dvorak");
		((EditText) c.findViewById(R.id.edit_email)).setText("karel.dvorak@example.org");
		// Continue stays disabled until both agreement checkboxes are ticked.
		assertFalse(c.findViewById(R.id.btn_continue).isEnabled()); // the agreements are not ticked yet
		StubApp.tap(c.findViewById(R.id.checkbox_eula1));
		StubApp.tap(c.findViewById(R.id.checkbox_eula2));
		StubApp.tap(c.findViewById(R.id.btn_continue));
		waitUntil(c::isFinishing);
		assertTrue(c.isFinishing());
		assertEquals("karel.dvorak@example.org", GlobalContext.get().getCommonDb().getCreateAccountInfo().email);

		String mail = servers.lastMailTo("karel.dvorak@example.org");
		// The password is taken as the last space-separated word of the mail. For example, "...
		// your password Xy9" gives "Xy9".
		String password = mail.substring(mail.lastIndexOf(' ') + 1);
		assertTrue(login("karel.dvorak@example.org", password).isFinishing());
		assertEquals("Karel", GlobalContext.get().getCommonDb().getLoginInfo().getInfo().sFirstName);
	}

	@Test
	public void registrationRefusesInvalidEmail() throws Exception {
		Activity c = StubApp.launch(CreateAccountActivity.createIntent(RuntimeEnvironment.getApplication()));
		((EditText) c.findViewById(R.id.edit_first_name)).setText("Karel");
		((EditText) c.findViewById(R.id.edit_last_name)).setText("Dvorak");
		((EditText) c.findViewById(R.id.edit_email)).setText("karel.example.org");
		StubApp.tap(c.findViewById(R.id.checkbox_eula1));
		StubApp.tap(c.findViewById(R.id.checkbox_eula2));
		StubApp.tap(c.findViewById(R.id.btn_continue));
		// Validation fails locally, so a message appears and the screen stays open.
		waitUntil(() -> shownMsg((FragmentActivity) c) != null);
		assertEquals(c.getString(R.string.create_account_err_email), String.valueOf(shownMsg((FragmentActivity) c)));
		assertFalse(c.isFinishing());
		// No mail goes to the invalid address.
		assertNull(servers.lastMailTo("karel.example.org"));
	}

	@Test
	public void accountSyncWorkerRefreshesAccount() throws Exception {
		servers.addAccount("Eva", "Svobodova", "eva@example.org", "pw123");
		assertTrue(login("eva@example.org", "pw123").isFinishing());
		// The same e-mail with a new surname changes the account on the servers after the device
		// has signed in.
		servers.addAccount("Eva", "Novotna", "eva@example.org", "pw123"); // renamed on the server since

		// the login queued the worker; it waits for a network
		WorkManager wm = WorkManager.getInstance(RuntimeEnvironment.getApplication());
		// The work is unique under the worker's class name, and exactly one entry is expected.
		List<WorkInfo> infos = wm.getWorkInfosForUniqueWork(AccountSyncWorker.class.getName()).get();
		assertEquals(1, infos.size());
		// Meeting the constraints releases the queued work for the test driver to run.
		WorkManagerTestInitHelper.getTestDriver(RuntimeEnvironment.getApplication()).setAllConstraintsMet(infos.get(0).getId());
		waitUntil(() -> workState(wm).isFinished());
		assertEquals(WorkInfo.State.SUCCEEDED, workState(wm));
		// The refreshed surname reaches the stored login info only through the worker.
		assertEquals("Novotna", GlobalContext.get().getCommonDb().getLoginInfo().getInfo().sSurname);
	}

	/**
	 * Reads the state of the first entry of the unique work. It wraps the checked exceptions of
	 * Future.get in IllegalStateException so that it can be called inside waitUntil's lambda.
	 */
	private static WorkInfo.State workState(WorkManager wm) {
		try {
			return wm.getWorkInfosForUniqueWork(AccountSyncWorker.class.getName()).get().get(0).getState();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
