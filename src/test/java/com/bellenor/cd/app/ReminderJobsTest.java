package com.bellenor.cd.app;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTicketRecord;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.receiver.LocalNotificationsAlarmReceiver;
import com.bellenor.cd.app.work.LocalNotificationsWorker;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import cz.cd.mujvlak.an.R;
import stubserver.StubServers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 31: local reminders, as the periodic LocalNotificationsWorker and the alarm it sets make them. */
@RunWith(RobolectricTestRunner.class)
public class ReminderJobsTest {
	@After
	public void realClock() { DateTimeUtils.setCurrentMillisSystem(); }

	/**
	 * The periodic worker as WorkManager runs it when its period comes; enqueued as BaseActivity.onStart does (its
	 * once-in-10-minutes static stamp may be set by an earlier test in this JVM).
	 */
	static void runLocalNotificationsWorker() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		LocalNotificationsWorker.enqueuePeriodicWork();
		List<WorkInfo> infos = WorkManager.getInstance(c).getWorkInfosForUniqueWork(LocalNotificationsWorker.class.getName() + ":Periodic").get();
		assertEquals(1, infos.size());
		WorkManagerTestInitHelper.getTestDriver(c).setPeriodDelayMet(infos.get(0).getId());
	}

	@Test
	public void vlakPlusReminderInItsWindowOnly() throws Exception {
		StubServers servers = StubApp.useStubServers();
		GlobalContext gct = GlobalContext.get();
		gct.getCommonDb().setTutorialFinished(true);
		Context c = RuntimeEnvironment.getApplication();
		ShadowNotificationManager nm = shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE));

		// the day before the trip: the ticket sold with a VlakPlus offer is stored, its reminder waits for an alarm
		DateTimeUtils.setCurrentMillisFixed(System.currentTimeMillis() - 24 * 3600_000L);
		TicketsJobsTest.signIn(servers, "reminder" + System.nanoTime() + "@vlakplus.example");
		TicketsJobsTest.runTicketSyncs();
		NotificationJobsTest.waitFor(() -> gct.tryFindTicketInDb("1000101") != null);
		IpwsTickets$IpwsTicketRecord ticket = gct.tryFindTicketInDb("1000101");
		DateTime departure = ticket.getFirstTrainDepartureIfAny().dtTime;
		runLocalNotificationsWorker();
		assertNull(nm.getNotification(1029));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertNotNull(alarm);
		assertEquals(departure.minusHours(3).getMillis(), alarm.getTriggerAtMs());

		// the alarm comes: three hours before the departure the reminder is posted, once
		DateTimeUtils.setCurrentMillisFixed(departure.minusHours(3).plusMinutes(1).getMillis());
		new LocalNotificationsAlarmReceiver().onReceive(c, new Intent(c, LocalNotificationsAlarmReceiver.class));
		Notification n = nm.getNotification(1029);
		assertNotNull(n);
		assertEquals(c.getString(R.string.vlak_plus_notif_default_text), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue(gct.getTicketsDb().wasVlakPlusNotified("1000101"));
		((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		runLocalNotificationsWorker();
		assertNull(nm.getNotification(1029));
	}
}
