/*
 * Posts due notifications for tickets tied to a VlakPlus action and schedules an alarm for the
 * earliest one still ahead. Each eligible ticket uses its own trigger window or, if it has none,
 * one from three hours before its first train departure up to the departure. Tickets whose window
 * has closed or that were already notified are skipped; those whose show time is still ahead only
 * move the next alarm earlier; the rest get a notification that opens MainActivity and are marked
 * as notified in TicketsDb. Any exception is logged and reported, not rethrown.
 */
package com.bellenor.cd.app.common;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTicketRecord;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsVlakPlusNotificationTrigger;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.activity.MainActivity;
import com.bellenor.cd.app.receiver.LocalNotificationsAlarmReceiver;
import com.bellenor.cd.app.utils.NotificationUtils;
import com.bellenor.liban.utils.LogUtils;

import cz.cd.mujvlak.an.R;

import java.util.ArrayList;

import org.joda.time.DateTime;

public abstract class VlakPlusNotifications
{
	private static final String TAG = VlakPlusNotifications.class.getSimpleName();

	public static void processVlakPlusNotifs(Context context) {
		GlobalContext gct = GlobalContext.get();

		try {
			TicketsDb ticketsDb = gct.getTicketsDb();
			// Starts at the maximum date, so any future show time replaces it; if none does, the
			// check after the loop schedules nothing.
			DateTime nextAlarm = TimeAndDistanceUtils.MAX_VALUE_DATE_TIME_UTC;

			for(IpwsTickets$IpwsTicketRecord tr : ticketsDb.getTickets()) {
				// Skips tickets with no positive action id, returned tickets and tickets without a
				// train departure.
				if(tr.iVlakPlusActionId <= 0) continue;
				if(tr.getBReturned()) continue;
				if(tr.getFirstTrainDepartureIfAny() == null) continue;

				IpwsTickets$IpwsVlakPlusNotificationTrigger trigger = tr.oVlakPlusTrigger;
				// Default window: e.g. a 14:00 departure is shown from 11:00 until 14:00, with the
				// default text.
				if(trigger == null) {
					trigger = new IpwsTickets$IpwsVlakPlusNotificationTrigger(tr.getFirstTrainDepartureIfAny().dtTime.plusHours(-3), tr.getFirstTrainDepartureIfAny().dtTime, context.getString(R.string.vlak_plus_notif_default_text));
				}
				
				// A dtShowMax not after now means the window has closed; the notified flag keeps
				// each ticket from being shown twice.
				if(!trigger.dtShowMax.isAfterNow() || ticketsDb.wasVlakPlusNotified(tr.sTransCode)) continue;
				
				// Show time still ahead: only track the earliest one for the alarm.
				if(trigger.dtShow.isAfterNow()) {
					if(trigger.dtShow.isBefore(nextAlarm)) nextAlarm = trigger.dtShow;
				} else {
					TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
					ArrayList<IpwsTickets$IpwsTicketRecord> ipwsTickets = new ArrayList<IpwsTickets$IpwsTicketRecord>();
					ipwsTickets.add(tr);
					stackBuilder.addNextIntent(MainActivity.createIntent(context, 4, 0, ipwsTickets));
					PendingIntent resultPendingIntent;
					// FLAG_IMMUTABLE exists only from API 23, so older versions pass
					// FLAG_UPDATE_CURRENT alone.
					resultPendingIntent = stackBuilder.getPendingIntent(0, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? (PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT) : PendingIntent.FLAG_UPDATE_CURRENT);

					NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationUtils.createChannel(context, "TicketChange", R.string.notif_channel_important, true))
							.setSmallIcon(R.drawable.stat_sys_logo)
							.setContentText(trigger.sNotificationText)
							.setAutoCancel(true)
							.setContentIntent(resultPendingIntent)
							.setLights(context.getResources().getColor(R.color.primary_normal), 1000, 10000)
							.setSound(gct.getSharedPrefDb().getOptNotifSoundUri())
							.setStyle(new NotificationCompat.BigTextStyle().bigText(trigger.sNotificationText))
							.setVibrate(new long[]{ 0, 600 })
							;

					NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
					// On API 33 and above with notifications disabled nothing is posted, but the
					// ticket is still marked as notified below.
					if(Build.VERSION.SDK_INT >= 33 && !mNotificationManager.areNotificationsEnabled()) {
						// no notifications can be sent, do nothing
					} else {
						// The id is fixed, so a later notification from here replaces one still on
						// screen.
						mNotificationManager.notify(1029, builder.build());
					}

					ticketsDb.setTicketVlakPlusNotified(tr.sTransCode);
				}
			}

			// An alarm is set only for a time ahead and less than three days away; request code 0
			// with FLAG_UPDATE_CURRENT makes it replace any earlier alarm set here.
			if(nextAlarm.isAfterNow() && nextAlarm.isBefore(DateTime.now().plusDays(3))) {
				PendingIntent rcvPendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, LocalNotificationsAlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT|(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
				AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
				// RTC does not wake the device, so the receiver may run only once the device is
				// awake.
				alarmMgr.set(AlarmManager.RTC, nextAlarm.getMillis(), rcvPendingIntent);
				LogUtils.d("MP", "processVlakPlusNotifs: alarm set for: "+nextAlarm.toString());
			}

		} catch (Exception e) {
			LogUtils.e(TAG, "Exception throw while executing processVlakPlusNotifs", e);
			gct.logExceptionToCrashlytics(e);
		}
	}
}
