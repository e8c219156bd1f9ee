package com.bellenor.cd.app;

import android.app.Activity;
import android.view.View;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import com.bellenor.cd.app.download.CheckUpdatesWorker;
import com.bellenor.cd.app.receiver.CustSatisNotifTurnOnReceiver;
import org.robolectric.shadows.ShadowNotificationManager;
import java.util.List;
import android.app.Dialog;
import android.content.Context;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;
import com.bellenor.cd.app.download.DownloadWorker;
import org.robolectric.shadows.ShadowDialog;

import androidx.recyclerview.widget.RecyclerView;

import com.bellenor.cd.app.activity.OfflineTtsActivity;
import com.bellenor.cd.app.common.GlobalContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cz.cd.mujvlak.an.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.bellenor.cd.app.StubApp.waitUntil;

/** Offline timetables (CGWS stand-in over TLS) and the update check. */
@RunWith(RobolectricTestRunner.class)
public class OfflineJobsTest {
	@Before
	public void setUp() throws Exception {
		StubApp.useStubServers();
		GlobalContext.get().getCommonDb().setTutorialFinished(true);
	}

	static String shownList(RecyclerView rv) {
		rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 1080, 4000);
		return NotificationJobsTest.allText(rv);
	}

	@Test
	public void offlineTimetableDownloadsInstallsAndIsNotFetchedAgainWhileUnchanged() throws Exception {
		Activity a = StubApp.launch(OfflineTtsActivity.createIntent(RuntimeEnvironment.getApplication(), 0));
		RecyclerView rv = a.findViewById(R.id.recycler_view);
		waitUntil(() -> shownList(rv).contains("Local railway"));
		String list = shownList(rv);
		assertTrue(list, list.contains("Local railway (141 trains, 16 stations)") && list.contains(a.getString(R.string.offline_tts_download)));
		assertTrue(list, list.contains("11. 12. 2027")); // valid until the timetable's last day (timetable.txt "lastday")

		// the download runs in DownloadWorker; the engine checks the file's CRC-32 and loads it
		StubApp.tap(rv.findViewById(R.id.btn_download));
		Context c = RuntimeEnvironment.getApplication();
		waitUntil(() -> { shownList(rv); View remove = rv.findViewById(R.id.btn_remove); return remove != null && remove.getVisibility() == View.VISIBLE; });
		List<WorkInfo> work = WorkManager.getInstance(c).getWorkInfosByTag("DownloadWorker:Common").get();
		assertEquals(1, work.size());
		assertEquals(WorkInfo.State.SUCCEEDED, work.get(0).getState());
		assertTrue(GlobalContext.get().getUpdateDb().getCanUseOfflineForOthersThanAc());
		list = shownList(rv); // listed as downloaded and up to date: a remove button, no download or update button
		assertTrue(list, list.contains("11. 12. 2027"));
		assertEquals(View.GONE, rv.findViewById(R.id.btn_download).getVisibility());

		// the update check finds the installed version current: nothing is downloaded again
		runUpdateCheck();
		assertTrue(WorkManager.getInstance(c).getWorkInfosByTag("DownloadWorker:AutoUpdate").get().isEmpty());
		assertTrue(GlobalContext.get().getUpdateDb().getPendingUpdateIdents().isEmpty());
	}

	/** The periodic update check as WorkManager runs it when its period comes. */
	static void runUpdateCheck() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		List<WorkInfo> infos = WorkManager.getInstance(c).getWorkInfosForUniqueWork(CheckUpdatesWorker.class.getName() + ":Periodic").get();
		if (infos.isEmpty()) { CheckUpdatesWorker.enqueuePeriodicWork(); infos = WorkManager.getInstance(c).getWorkInfosForUniqueWork(CheckUpdatesWorker.class.getName() + ":Periodic").get(); }
		WorkInfo wi = infos.get(0);
		WorkManagerTestInitHelper.getTestDriver(c).setAllConstraintsMet(wi.getId());
		WorkManagerTestInitHelper.getTestDriver(c).setPeriodDelayMet(wi.getId());
		waitUntil(() -> { // until the run has ended and the next period is scheduled
			WorkInfo now = WorkManager.getInstance(c).getWorkInfoById(wi.getId()).get();
			return now.getState() == WorkInfo.State.ENQUEUED && now.getNextScheduleTimeMillis() != wi.getNextScheduleTimeMillis();
		});
	}

	@Test
	public void updateCheckKeepsTheAlertsAndOffersTheSurvey() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		GlobalContext gct = GlobalContext.get();
		ShadowNotificationManager nm = shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE));
		gct.getSharedPrefDb().setNotifCustSatis(false); // the user switches the survey notifications off
		runUpdateCheck();
		assertEquals(2, gct.getUpdateDb().getNewAlertsCount()); // the notices of the stand-in (alerts.txt), not yet read
		assertNull(nm.getNotification(1027)); // not asked again right after switching off
		// the newer version in the store is offered in the menu; the notice about ticket sales shows above the tabs
		Activity menu = StubApp.launch(com.bellenor.cd.app.activity.MainMenuActivity.createIntent(c));
		waitUntil(() -> menu.findViewById(R.id.root_new_app_version).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.root_new_app_version).getVisibility());
		Activity main = StubApp.launch(com.bellenor.cd.app.activity.MainActivity.createIntent(c, 0));
		waitUntil(() -> NotificationJobsTest.allText(main.findViewById(R.id.root_alert_panel)).contains("Ticket sales paused on Sunday night"));
		String panel = NotificationJobsTest.allText(main.findViewById(R.id.root_alert_panel));
		assertTrue(panel, panel.contains("Ticket sales paused on Sunday night"));

		// half a year later (the stand-in's iEveryMinutes) the check offers them again
		gct.getCommonDb().setLastTimeCustSatisNotifDisabledOrNotified(System.currentTimeMillis() - 200L * 24 * 3600 * 1000);
		runUpdateCheck();
		waitUntil(() -> nm.getNotification(1027) != null);
		Notification n = nm.getNotification(1027);
		assertEquals(c.getString(R.string.cust_satis_notif_turn_on_text), n.extras.getString(Notification.EXTRA_TEXT));
		// the notification's action switches the survey notifications on and takes the notification away
		Intent action = shadowOf(n.actions[0].actionIntent).getSavedIntent();
		new CustSatisNotifTurnOnReceiver().onReceive(c, action);
		assertTrue(gct.getSharedPrefDb().getNotifCustSatis());
		assertNull(nm.getNotification(1027));
	}
}
