/*
 * Schedules one-shot wake-up alarms. Each alarm delivers the product-alarm broadcast, carrying
 * header and message extras, to the notification receiver at a given wall-clock time. Every call
 * uses a new pending-intent request code, so alarms accumulate instead of replacing one another.
 */
package cz.solretra.mapphonelib.alarms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

public class MapPhoneAlarmManager {

  /**
   * Seeded with the low 32 bits of the current time and incremented atomically, so calls in one
   * process, even from several threads, get distinct codes.
   */
  private static final AtomicInteger sRequestCode = new AtomicInteger((int) System.currentTimeMillis());

  public static void setupAlarmNotification(Context context, Date time, String header, String message) {

    Log.i("MapPhone", "Setting alarm: " + header + " - " + message + " for " + time);

    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

    Intent intent = new Intent(context, AlarmReceiver.class);

    intent.setAction(AlarmReceiver.INTENT);

    intent.putExtra(AlarmReceiver.EXTRA_HEADER, header);
    intent.putExtra(AlarmReceiver.EXTRA_MESSAGE, message);

    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 
		// a distinct request code keeps earlier pending alarms from being replaced
        sRequestCode.getAndIncrement(), 
        intent, 0);

    // RTC_WAKEUP interprets the time as wall-clock milliseconds and wakes the device; a time
    // already in the past fires right away.
    alarmManager.set(AlarmManager.RTC_WAKEUP, time.getTime(), pendingIntent);

  }

}
