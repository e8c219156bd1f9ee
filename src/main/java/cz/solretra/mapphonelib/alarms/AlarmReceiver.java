/*
 * Turns alarm broadcasts into status-bar notifications. When an intent with the product-alarm
 * action arrives, it reads the header and message extras and builds a notification that cancels
 * itself on tap and uses the default sound and vibration. It then posts the notification under a
 * fresh ID. The icon is a static setting that every later notification uses.
 */
package cz.solretra.mapphonelib.alarms;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

public class AlarmReceiver extends BroadcastReceiver {

	public static final String INTENT = "cz.solretra.mapphonelib.PRODUCT_ALARM";

	public final static String EXTRA_HEADER = "header";
	public final static String EXTRA_MESSAGE = "message";

	/**
	 * Static, so a call to setIcon changes the icon of every notification posted afterwards in
	 * this process.
	 */
	private static int icon = android.R.drawable.sym_def_app_icon;

	/**
	 * Incremented after each post so successive notifications get distinct IDs and do not replace
	 * one another; it starts again from 1 in a new process.
	 */
	private static int notificationID = 1;

	public static void setIcon(int icon) {
		AlarmReceiver.icon = icon;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// Broadcasts with any other action are ignored.
		if (INTENT.equals(intent.getAction())) {

			String header = intent.getStringExtra(EXTRA_HEADER);
			String message = intent.getStringExtra(EXTRA_MESSAGE);

			Notification notification = new NotificationCompat.Builder(context).setSmallIcon(icon)
					.setContentTitle(header).setContentText(message).build();

			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;

			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			notificationManager.notify(notificationID++, notification);
		}

	}
}
