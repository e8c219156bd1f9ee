package com.bellenor.cd.app;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTicketRecord;
import com.bellenor.cd.app.activity.ProfileActivity;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.common.MP;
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
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;

import cz.cd.mujvlak.an.R;
import cz.solretra.mapphonelib.alarms.AlarmReceiver;
import stubserver.StubServers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.bellenor.cd.app.StubApp.waitUntil;

/** Local reminders, as the periodic LocalNotificationsWorker and the alarm it sets make them. */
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
		waitUntil(() -> gct.tryFindTicketInDb("1000101") != null);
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

	@Test
	public void cardProductExpiryReminderInItsWindowOnly() throws Exception {
		ShadowChoreographer.setPaused(true); // the card screens animate without end
		StubServers servers = StubApp.useStubServers();
		GlobalContext.get().getCommonDb().setTutorialFinished(true);
		Context c = RuntimeEnvironment.getApplication();
		ShadowNotificationManager nm = shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE));

		// a virtual card holding a discount-card pass that ends in 20 days; signing in binds and syncs it
		String email = "expiry" + System.nanoTime() + "@example.org";
		servers.addAccount("Jana", "Novakova", email, "pin-secret");
		String card = servers.addVirtualCard(email, "Jana|NOVAKOVA", "19900501");
		LocalDateTime end = LocalDate.now().plusDays(20).atStartOfDay();
		stubserver.PaidCardProducts.add(servers, card, "PASSPORT", "IN 25", end.minusYears(1), end);
		assertTrue(AccountJobsTest.login(email, "pin-secret").isFinishing());
		StubApp.launch(ProfileActivity.createIntent(c, 0));
		waitUntil(() -> MP.tryFindAccount(card) != null && MP.getProducts(card).size() == 1);
		assertEquals(1, MP.getProducts(card).size());

		// a day before the notice time (7 days and 12 hours before the end): nothing yet, an alarm for that time
		DateTime noticeAt = new DateTime(end.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()).minusDays(7).minusHours(12);
		DateTimeUtils.setCurrentMillisFixed(noticeAt.minusDays(1).getMillis());
		runLocalNotificationsWorker();
		assertEquals(0, nm.size());
		assertEquals(noticeAt.getMillis(), alarms.peekNextScheduledAlarm().getTriggerAtMs());

		// the alarm comes: the "expiring" notice is posted for the card, once
		DateTimeUtils.setCurrentMillisFixed(noticeAt.plusMinutes(1).getMillis());
		new LocalNotificationsAlarmReceiver().onReceive(c, new Intent(c, LocalNotificationsAlarmReceiver.class));
		assertEquals(1, nm.size());
		Notification n = nm.getAllNotifications().get(0);
		assertEquals(c.getString(R.string.notif_ik_title).replace("^d^", card), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(c.getString(R.string.notif_ik_app_expiring_text), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		runLocalNotificationsWorker();
		assertEquals(0, nm.size());
	}

	/** After a reboot the card library sets its "validity ends" alarm again 3 days before a pass ends; a pass shorter than 7 days gets none. */
	@Test
	public void cardLibraryValidityEndAlarmAfterReboot() throws Exception {
		ShadowChoreographer.setPaused(true); // the card screens animate without end
		StubServers servers = StubApp.useStubServers();
		GlobalContext.get().getCommonDb().setTutorialFinished(true);
		Context c = RuntimeEnvironment.getApplication();
		String email = "reboot" + System.nanoTime() + "@example.org";
		servers.addAccount("Jana", "Novakova", email, "pin-secret");
		String card = servers.addVirtualCard(email, "Jana|NOVAKOVA", "19900501");
		LocalDateTime end = LocalDate.now().plusDays(20).atStartOfDay();
		stubserver.PaidCardProducts.add(servers, card, "PASSPORT", "IN 25", end.minusYears(1), end);
		stubserver.PaidCardProducts.add(servers, card, "PASSPORT", "IN 50", end.minusDays(16), end.minusDays(10));
		assertTrue(AccountJobsTest.login(email, "pin-secret").isFinishing());
		StubApp.launch(ProfileActivity.createIntent(c, 0));
		waitUntil(() -> MP.tryFindAccount(card) != null && MP.getProducts(card).size() == 2);

		c.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		List<ShadowAlarmManager.ScheduledAlarm> productAlarms = new java.util.ArrayList<>();
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			if (a.operation != null && AlarmReceiver.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) productAlarms.add(a);
		}
		assertEquals(1, productAlarms.size());
		assertEquals(end.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() - 3 * 24 * 3600_000L, productAlarms.get(0).getTriggerAtMs());
	}
}
