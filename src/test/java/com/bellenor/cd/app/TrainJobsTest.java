package com.bellenor.cd.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.bellenor.cd.app.activity.MainActivity;
import com.bellenor.cd.app.activity.TdActivity;
import com.bellenor.cd.app.activity.VaActivity;
import com.bellenor.cd.app.common.GlobalContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;


import cz.cd.mujvlak.an.R;

import static android.os.Looper.getMainLooper;
import static com.bellenor.cd.app.J2Views.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.bellenor.cd.app.StubApp.waitUntil;

/** Jobs 7–9: train search, train detail, composition, track restrictions. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TrainJobsTest {
	@Before
	public void setUp() throws Exception {
		StubApp.useStubServers();
		GlobalContext.get().getCommonDb().setTutorialFinished(true);
	}

	@Test
	public void trainSearchOpensTrainDetail() throws Exception {
		Activity main = StubApp.launch(MainActivity.createIntent(RuntimeEnvironment.getApplication(), 2));
		shadowOf(getMainLooper()).idle();
		StubApp.tap(main.findViewById(R.id.btn_train_number));
		Intent va = shadowOf(main).getNextStartedActivity();
		assertEquals(VaActivity.class.getName(), va.getComponent().getClassName());
		Activity vaAct = StubApp.launch(va);
		((EditText) vaAct.findViewById(R.id.edit_text)).setText("121");
		ListView list = vaAct.findViewById(android.R.id.list);
		waitUntil(() -> list.getAdapter().getCount() > 0);
		assertTrue(allText(list).contains("121"));
		StubApp.tapRow(list, 0);
		Intent td = shadowOf(vaAct).getNextStartedActivity();
		assertEquals(TdActivity.class.getName(), td.getComponent().getClassName());
		assertTrue(vaAct.isFinishing());

		TdActivity tdAct = (TdActivity) StubApp.launch(td);
		waitUntil(() -> tdAct.getTdResult() != null);
		ViewPager pager = tdAct.findViewById(R.id.view_pager);
		assertEquals(5, pager.getAdapter().getCount());
		for (int i = 0; i < 5; i++) {
			pager.setCurrentItem(i, false);
			shadowOf(getMainLooper()).idle();
		}
		pager.setCurrentItem(1, false);
		shadowOf(getMainLooper()).idle();
		String route = allText(tdAct.getWindow().getDecorView());
		assertTrue(route, route.contains("Praha hl.n.") && route.contains("Pardubice hl.n.") && route.contains("Ostrava hl.n."));
	}

	/** Job 8: train 121's composition tab → seat map parameters → seat map; the stand-in has no seat maps, the app says so. */
	@Test
	public void seatMapShowsNotAvailable() throws Exception {
		Activity main = StubApp.launch(MainActivity.createIntent(RuntimeEnvironment.getApplication(), 2));
		shadowOf(getMainLooper()).idle();
		StubApp.tap(main.findViewById(R.id.btn_train_number));
		Activity vaAct = StubApp.launch(shadowOf(main).getNextStartedActivity());
		((EditText) vaAct.findViewById(R.id.edit_text)).setText("121");
		ListView list = vaAct.findViewById(android.R.id.list);
		waitUntil(() -> list.getAdapter().getCount() > 0);
		StubApp.tapRow(list, 0);
		TdActivity tdAct = (TdActivity) StubApp.launch(shadowOf(vaAct).getNextStartedActivity());
		waitUntil(() -> tdAct.getTdResult() != null);
		ViewPager pager = tdAct.findViewById(R.id.view_pager);
		pager.setCurrentItem(3, false);
		shadowOf(getMainLooper()).idle();
		View btnFreeSeats = null;
		for (androidx.fragment.app.Fragment f : tdAct.getSupportFragmentManager().getFragments())
			if (f instanceof com.bellenor.cd.app.fragment.TdOrderingFragment) btnFreeSeats = f.getView().findViewById(R.id.btn_show_free_seats);
		assertEquals(View.VISIBLE, btnFreeSeats.getVisibility());
		StubApp.tap(btnFreeSeats);
		Intent fsParam = shadowOf(tdAct).getNextStartedActivity();
		assertEquals(com.bellenor.cd.app.activity.FsParamActivity.class.getName(), fsParam.getComponent().getClassName());
		Activity fsParamAct = StubApp.launch(fsParam);
		StubApp.tap(fsParamAct.findViewById(R.id.btn_show_schema));
		Intent fsSchema = shadowOf(fsParamAct).getNextStartedActivity();
		assertEquals(com.bellenor.cd.app.activity.FsSchemaActivity.class.getName(), fsSchema.getComponent().getClassName());
		Activity schema = StubApp.launch(fsSchema);
		waitUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		String msg = allText(d.getWindow().getDecorView());
		assertTrue(msg, msg.contains("not available"));
	}
}
