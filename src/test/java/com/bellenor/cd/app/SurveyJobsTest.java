/*
 * Checks the survey flow end to end against the servers StubApp starts: an account's tickets are
 * synced, an alarm delivered to LocalNotificationsAlarmReceiver adds a survey reminder record to
 * NotificationsDb and posts a notification, and the reminder's own intent opens CustSatisActivity,
 * where answering the required questions enables sending. surveyReminders is read before and after
 * each step, so the test sees the records the app adds or removes. Sign-in and sync come from
 * TicketsJobsTest, and text collection from NotificationJobsTest.
 */
package com.bellenor.cd.app;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RatingBar;

import com.bellenor.cd.app.activity.CustSatisActivity;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.common.NotificationsDb;
import com.bellenor.cd.app.receiver.LocalNotificationsAlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;

import cz.cd.mujvlak.an.R;
import stubserver.StubServers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.bellenor.cd.app.StubApp.waitUntil;

/** The survey reminder made on the phone from the ticket's trigger, and the survey itself. */
@RunWith(RobolectricTestRunner.class)
public class SurveyJobsTest {

	/**
	 * Keeps only the NotifCustSatis records among all stored notification records, in the order
	 * getNotifRecords gives them; the list is empty when there are none.
	 */
	static List<NotificationsDb.NotifCustSatis> surveyReminders() {
		List<NotificationsDb.NotifCustSatis> res = new ArrayList<>();
		for (NotificationsDb.NotifRecord r : GlobalContext.get().getNotificationsDb().getNotifRecords())
			if (r instanceof NotificationsDb.NotifCustSatis) res.add((NotificationsDb.NotifCustSatis) r);
		return res;
	}

	@Test
	public void surveyReminderAfterTheTripAndAnswersSent() throws Exception {
		StubServers servers = StubApp.useStubServers();
		GlobalContext gct = GlobalContext.get();
		gct.getCommonDb().setTutorialFinished(true);
		TicketsJobsTest.signIn(servers, "survey@tickets.example");
		TicketsJobsTest.runTicketSyncs();
		// The sync runs as background work, so waitUntil polls for up to 10 s until ticket
		// 1000006, the one the reminder is about, is stored.
		waitUntil(() -> gct.tryFindTicketInDb("1000006") != null);

		// the alarm the host delivers: the trip three days ago is over, so its survey is asked for
		Context c = RuntimeEnvironment.getApplication();
		// The receiver is called directly with an explicit intent, and the records are read right
		// after it returns.
		new LocalNotificationsAlarmReceiver().onReceive(c, new Intent(c, LocalNotificationsAlarmReceiver.class));
		List<NotificationsDb.NotifCustSatis> reminders = surveyReminders();
		NotificationsDb.NotifCustSatis reminder = null;
		// Every reminder is checked, whatever the order: the one for ticket 1000006 is kept, and
		// none may target 1000007.
		for (NotificationsDb.NotifCustSatis r : reminders) {
			if (r.getTargetId().equals(NotificationsDb.NotifCustSatis.getTargetId("1000006"))) reminder = r;
			assertNotEquals("a returned ticket is not surveyed", NotificationsDb.NotifCustSatis.getTargetId("1000007"), r.getTargetId());
		}
		assertNotNull(reminder);
		assertEquals("How was your trip on Ex 123?", reminder.getText());
		// The shadow manager records what was posted, so a notification under id 1010 shows that
		// the reminder also reached the user.
		ShadowNotificationManager nm = shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE));
		assertNotNull(nm.getNotification(1010));
		// run again: each trigger is notified once only
		new LocalNotificationsAlarmReceiver().onReceive(c, new Intent(c, LocalNotificationsAlarmReceiver.class));
		// Equal counts before and after the second delivery mean that no duplicate record was
		// added.
		assertEquals(reminders.size(), surveyReminders().size());

		Activity a = StubApp.launch(reminder.createIntent(c));
		assertEquals(CustSatisActivity.class, a.getClass());
		View send = a.findViewById(R.id.btn_send);
		// The questions load asynchronously, so the texts are read only once the first RatingBar
		// exists.
		waitUntil(() -> !StubApp.views(a.getWindow().getDecorView(), RatingBar.class).isEmpty());
		String shown = NotificationJobsTest.allText(a.getWindow().getDecorView());
		assertTrue(shown, shown.contains("How satisfied were you with the trip?") && shown.contains("Was the train on time?"));
		// the more questions, for its train (texts.txt): an Ex has a dining car
		StubApp.tap(a.findViewById(R.id.btn_detail_toggle));
		String more = NotificationJobsTest.allText(a.findViewById(R.id.root_questions_optional));
		assertTrue(more, more.contains("How was the service in the dining car?") && !more.contains("How clean was the train?"));
		assertFalse(send.isEnabled()); // the required questions are not answered yet

		// One rating and the first radio option in the required block are enough to enable
		// sending, and the optional questions stay unanswered.
		View required = a.findViewById(R.id.root_questions_required);
		StubApp.views(required, RatingBar.class).get(0).setRating(4);
		StubApp.tap(StubApp.views(required, RadioButton.class).get(0));
		assertTrue(send.isEnabled());
		StubApp.tap(send);
		// Once the screen finishes after sending, no reminder for ticket 1000006 may remain.
		waitUntil(a::isFinishing);
		for (NotificationsDb.NotifCustSatis r : surveyReminders())
			assertNotEquals(NotificationsDb.NotifCustSatis.getTargetId("1000006"), r.getTargetId());
	}
}
