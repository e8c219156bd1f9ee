/*
 * Shows due customer-satisfaction notifications for stored tickets and schedules an alarm for the
 * next one. Each trigger of each non-returned ticket is moved into its allowed daily time window.
 * If that time has passed, a notification record is added (when the user preference allows it) and
 * the trigger is marked as notified. Otherwise the time becomes a candidate for the earliest
 * pending trigger. An alarm is set for the earliest candidate only when it falls within the next
 * three days.
 */
package com.bellenor.cd.app.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.bellenor.cd.api.ipws.IpwsCustomerSatisfaction$IpwsCustomerSatisfactionNotificationTrigger;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTicketRecord;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.receiver.LocalNotificationsAlarmReceiver;
import com.bellenor.liban.utils.LogUtils;

import cz.cd.mujvlak.an.R;

import org.joda.time.DateTime;

public abstract class CustomerSatisNotifications {

    private static final String TAG = CustomerSatisNotifications.class.getSimpleName();

    /**
     * A trigger is considered only while its dtShowMax lies in the future, it is not yet marked as
     * notified for this ticket's sTransCode and trigger id, and the ticket is not returned.
     */
    public static void processCustomerSatisNotifs(Context context) {
        GlobalContext gctx = GlobalContext.get();

        try {
            final TicketsDb ticketsDb = gctx.getTicketsDb();

            // Starts at the maximum sentinel so that any future trigger time replaces it; if no
            // trigger replaces it, the three-day check below fails and no alarm is set.
            DateTime nextTicketShowDtMin = TimeAndDistanceUtils.MAX_VALUE_DATE_TIME_UTC;

            // check all tickets: show notifications that are already due and find the earliest future one
            for (IpwsTickets$IpwsTicketRecord tr : ticketsDb.getTickets()) {
                for (IpwsCustomerSatisfaction$IpwsCustomerSatisfactionNotificationTrigger nt : tr.aoTriggers) {
                    if (nt.dtShowMax.isAfterNow() && !ticketsDb.wasTicketCustSatisNotified(tr.sTransCode, nt.sId) &&
                            !tr.getBReturned()) {
                        DateTime time = nt.dtShow;

                        time = fixNotificationTime(time, nt.iDayMinutesFrom, nt.iDayMinutesTo);
                        if (time.isAfterNow()) {
                            if (time.isBefore(nextTicketShowDtMin)) {
                                nextTicketShowDtMin = time;
                            }
                        }
                        else {
                            if (gctx.getSharedPrefDb().getNotifCustSatis()) {
                                gctx.getNotificationsDb().addNotifRecord(new NotificationsDb.NotifCustSatis("", context.getString(R.string.cust_satis_notif_title),
                                        nt.sNotificationText, DateTime.now(), -1, true, tr.sTransCode));
                            }
                            ticketsDb.setTicketCustSatisNotified(tr.sTransCode, nt.sId);
                        }
                    }

                }
            }

            // Only an earliest time within the next three days sets an alarm; later times set none
            // during this call.
            if (nextTicketShowDtMin.isAfterNow() && nextTicketShowDtMin.isBefore(DateTime.now().plusDays(3))) {
                Intent intent = new Intent(context, LocalNotificationsAlarmReceiver.class);
                // Request code 0 together with FLAG_UPDATE_CURRENT reuses one PendingIntent, so
                // each call replaces the single scheduled alarm instead of adding another.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmMgr.set(AlarmManager.RTC, nextTicketShowDtMin.getMillis(), pendingIntent);
                LogUtils.d("MP", "processCustomerSatisNotifs: alarm set for: " + nextTicketShowDtMin.toString());
            }

        }
        catch (Exception e) {
            LogUtils.e(TAG, "Exception throw while executing processCustomerSatisNotifs", e);
            gctx.logExceptionToCrashlytics(e);
        }
    }

    /**
     * A past time is clamped to now, then fitted into the window [from, to) in minutes of the day.
     * With from=480 and to=1200: 06:00 (minute 360) becomes 08:00 the same day, 21:30 (minute
     * 1290) becomes 08:00 the next day, and 12:00 is left unchanged. A clamped time inside the
     * window equals now, so the caller treats it as due.
     */
    private static DateTime fixNotificationTime(DateTime time, int dayMinutesFrom, int dayMinutesTo) {
        time = time.isBeforeNow() ? new DateTime() : time;
        if (time.getMinuteOfDay() < dayMinutesFrom)
            return time.withTime(dayMinutesFrom / 60, dayMinutesFrom % 60, 0, 0); // set "from" time of this current day
        else if (time.getMinuteOfDay() >= dayMinutesTo)
            return time.plusDays(1).withTime(dayMinutesFrom / 60, dayMinutesFrom % 60, 0, 0); // set "from" time of the next day
        else
            return time;

    }

}
