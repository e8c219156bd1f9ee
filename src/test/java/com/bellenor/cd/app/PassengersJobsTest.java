/*
 * Walks from the journey form through the passengers screen, the other-passenger screen and the
 * card screen and back, then checks the passenger list stored in CommonDb for prices. Each child
 * screen is started by a tap, taken from the shadow's started-activity queue, launched, and its
 * result handed back with returnResult, which PassengerAgesJobsTest also uses.
 */
package com.bellenor.cd.app;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPriceRequest;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPriceRequestPassenger;
import com.bellenor.cd.app.activity.MainActivity;
import com.bellenor.cd.app.activity.PassengersActivity;
import com.bellenor.cd.app.activity.PassengersCardActivity;
import com.bellenor.cd.app.activity.PassengersOtherActivity;
import com.bellenor.cd.app.common.GlobalContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import cz.cd.mujvlak.an.R;

import static android.os.Looper.getMainLooper;
import static com.bellenor.cd.app.ScreenTexts.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.bellenor.cd.app.StubApp.waitUntil;

/** Passengers and discount cards picked on the journey form, checked by the server and stored for prices. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PassengersJobsTest {
	@Before
	public void setUp() throws Exception {
		StubApp.useStubServers();
		GlobalContext.get().getCommonDb().setTutorialFinished(true);
	}

	/** Hands the result an activity finished with to the activity that started it. */
	static void returnResult(Activity from, Activity to, Intent request) {
		// Asserting the finish first ensures the result code and intent read here are the ones the
		// activity set before closing.
		ShadowActivity s = shadowOf(from);
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(request, s.getResultCode(), s.getResultIntent());
		// Idling runs the receiving activity's result handling before the caller checks its views.
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void seniorWithRailcardIsStoredForPrices() throws Exception {
		Activity main = StubApp.launch(MainActivity.createIntent(RuntimeEnvironment.getApplication(), 1));
		shadowOf(getMainLooper()).idle();
		StubApp.tap(main.findViewById(R.id.btn_passengers));
		Intent passIntent = shadowOf(main).getNextStartedActivity();
		assertEquals(PassengersActivity.class.getName(), passIntent.getComponent().getClassName());
		Activity pass = StubApp.launch(passIntent);
		ViewGroup selected = pass.findViewById(R.id.root_selected_items);
		// The screen shows the stored default passenger once the server's list has loaded and the
		// progress bar has gone.
		waitUntil(() -> selected.getChildCount() > 0 && pass.findViewById(R.id.progress_bar).getVisibility() != android.view.View.VISIBLE);

		// another passenger: a senior holding a Railcard 50
		StubApp.tap(pass.findViewById(R.id.btn_add_other_passenger));
		Intent otherIntent = shadowOf(pass).getNextStartedActivity();
		assertEquals(PassengersOtherActivity.class.getName(), otherIntent.getComponent().getClassName());
		Activity other = StubApp.launch(otherIntent);
		StubApp.tapPopupItem(other.findViewById(R.id.pmb_passenger), "Senior"); // among the passenger types of the server
		shadowOf(getMainLooper()).idle();
		StubApp.tap(other.findViewById(R.id.btn_add_card));
		Intent cardIntent = shadowOf(other).getNextStartedActivity();
		assertEquals(PassengersCardActivity.class.getName(), cardIntent.getComponent().getClassName());
		Activity card = StubApp.launch(cardIntent);
		RadioGroup cards = card.findViewById(R.id.rg_cards);
		RadioButton railcard50 = null;
		// Scans the radio group for the button titled exactly "Railcard 50"; with several matches
		// the last one is kept.
		for (int i = 0; i < cards.getChildCount(); i++)
			if (cards.getChildAt(i) instanceof RadioButton && ((RadioButton) cards.getChildAt(i)).getText().toString().equals("Railcard 50"))
				railcard50 = (RadioButton) cards.getChildAt(i);
		assertNotNull(railcard50);
		StubApp.tap(railcard50);
		returnResult(card, other, cardIntent);
		StubApp.tap(other.findViewById(R.id.btn_confirm));
		returnResult(other, pass, otherIntent);
		// Two rows: the passenger already shown plus the senior just added.
		assertEquals(2, selected.getChildCount());

		StubApp.tap(pass.findViewById(R.id.btn_confirm));
		waitUntil(pass::isFinishing);
		returnResult(pass, main, passIntent);

		IpwsBuyProcess$IpwsPriceRequest req = GlobalContext.get().getCommonDb().getPriceRequest();
		assertEquals(2, req.aoPassengers.size());
		// The second entry is the senior: 4 is the id stored for the type picked as Senior, and
		// card 102 comes first in its card list.
		IpwsBuyProcess$IpwsPriceRequestPassenger s = req.aoPassengers.get(1);
		assertEquals(4, s.oPassenger.iPassengerId);
		assertEquals(102, (int) s.oPassenger.aiCardIds.get(0));
	}
}
