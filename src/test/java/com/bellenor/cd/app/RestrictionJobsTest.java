/*
 * Drives the app under Robolectric against the stub servers, from the main screen's train search
 * to a train's operational-info tab, and checks the track restrictions shown there. openOperInfo
 * and operInfo are static so other tests can reach the same tab. One test follows a listed
 * restriction to its detail screen and web page; the other checks the notice for a train without
 * restrictions. Both depend on setUp running first, so the stub servers answer and the tutorial is
 * marked done.
 */
package com.bellenor.cd.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bellenor.cd.api.ipws.IpwsCommon$IpwsExceptionExclusionData;
import com.bellenor.cd.app.activity.MainActivity;
import com.bellenor.cd.app.activity.TdActivity;
import com.bellenor.cd.app.activity.TrainRestrictionActivity;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.fragment.TdOperInfoFragment;
import com.bellenor.cd.app.fragment.TrainRestrictionListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;


import cz.cd.mujvlak.an.R;

import static android.os.Looper.getMainLooper;
import static com.bellenor.cd.app.ScreenTexts.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.bellenor.cd.app.StubApp.waitUntil;

/** A train's track restrictions on its operational-info tab, each opening its detail page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RestrictionJobsTest {
	@Before
	public void setUp() throws Exception {
		StubApp.useStubServers();
		// Marking the tutorial done keeps the first-run tutorial from opening in place of the
		// screens being searched.
		GlobalContext.get().getCommonDb().setTutorialFinished(true);
	}

	/** Train search (tab 2) for the number, the first suggestion opened, its operational-info tab shown. */
	static TdActivity openOperInfo(String trainNum) throws Exception {
		// Opens the main screen on tab index 2; idling runs its posted work so the search button
		// exists before the tap.
		Activity main = StubApp.launch(MainActivity.createIntent(RuntimeEnvironment.getApplication(), 2));
		shadowOf(getMainLooper()).idle();
		StubApp.tap(main.findViewById(R.id.btn_train_number));
		// The tap only queues an intent, and launching it is what starts the next screen.
		Activity va = StubApp.launch(shadowOf(main).getNextStartedActivity());
		((EditText) va.findViewById(R.id.edit_text)).setText(trainNum);
		ListView list = va.findViewById(android.R.id.list);
		// Suggestions arrive asynchronously, so the test waits until the list has rows and their
		// visible text includes the train number, not merely until any rows appear.
		waitUntil(() -> list.getAdapter().getCount() > 0 && allText(list).contains(trainNum));
		StubApp.tapRow(list, 0);
		TdActivity td = (TdActivity) StubApp.launch(shadowOf(va).getNextStartedActivity());
		// Waits for the train result, so the tab is switched only after the result is there.
		waitUntil(() -> td.getTdResult() != null);
		((ViewPager) td.findViewById(R.id.view_pager)).setCurrentItem(2, false);
		// Idling after the page change lets the pager create the operational-info fragment that
		// operInfo looks up.
		shadowOf(getMainLooper()).idle();
		return td;
	}

	/**
	 * Looks the tab up among the activity's fragments; fail throws, so the trailing return is
	 * never reached.
	 */
	static TdOperInfoFragment operInfo(TdActivity td) {
		for (Fragment f : td.getSupportFragmentManager().getFragments())
			if (f instanceof TdOperInfoFragment) return (TdOperInfoFragment) f;
		fail("no operational-info tab");
		return null;
	}

	@Test
	public void restrictionIsListedAndOpensItsDetailPage() throws Exception {
		// restrictions.txt: R 751 Praha hl.n. → Beroun → Plzeň hl.n. has track works between Beroun and Plzeň hl.n.
		TdActivity td = openOperInfo("751");
		TdOperInfoFragment oper = operInfo(td);
		// The restriction list lives in a child fragment found by its tag, and its root_content
		// view holds the rows.
		ViewGroup list = (ViewGroup) oper.getChildFragmentManager().findFragmentByTag(TrainRestrictionListFragment.FRAGMENT_TAG).getView().findViewById(R.id.root_content);
		String text = allText(list);
		assertTrue(text, text.contains("Beroun – Plzeň hl.n."));
		// With a restriction listed, the no-restrictions notice is hidden.
		assertEquals(View.GONE, oper.getView().findViewById(R.id.txt_exc_train_has_no_restr).getVisibility());

		// The last row is tapped, and it is expected to be the restriction.
		View item = list.getChildAt(list.getChildCount() - 1);
		StubApp.tap(item);
		Intent detail = shadowOf(td).getNextStartedActivity();
		assertEquals(TrainRestrictionActivity.class.getName(), detail.getComponent().getClassName());
		// The tapped row passes its restriction to the detail screen as the "activityParam" extra;
		// its detail URL is the stub server's address plus "/restrictions/1".
		IpwsCommon$IpwsExceptionExclusionData r = detail.getParcelableExtra("activityParam");
		String url = StubApp.servers().ipwsUrl() + "/restrictions/1";
		assertEquals(url, r.sDetailUrl);

		Activity page = StubApp.launch(detail);
		WebView web = page.findViewById(R.id.web_view);
		// The detail screen loads that same URL into its WebView.
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// the update the user has now seen is kept, so the list shows no "updated since" badge for it
		assertEquals(r.dtUpdated, GlobalContext.get().getCommonDb().tryGetTrainExceptionUpdateSeen(url));
		assertTrue(r.bException);
	}

	@Test
	public void trainWithoutRestrictionsSaysSo() throws Exception {
		TdActivity td = openOperInfo("753");
		TdOperInfoFragment oper = operInfo(td);
		assertEquals(View.VISIBLE, oper.getView().findViewById(R.id.txt_exc_train_has_no_restr).getVisibility());
		ViewGroup list = (ViewGroup) oper.getChildFragmentManager().findFragmentByTag(TrainRestrictionListFragment.FRAGMENT_TAG).getView().findViewById(R.id.root_content);
		// Restriction rows show their section joined by an en dash, as the other test expects, so
		// a list text with no dash has no restriction rows.
		assertFalse(allText(list).contains("–"));
	}
}
