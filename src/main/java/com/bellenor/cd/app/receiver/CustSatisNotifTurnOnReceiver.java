/*
 * Broadcast receiver that turns on the customer-satisfaction notification preference and then
 * removes the notification posted under id 1027.
 */
package com.bellenor.cd.app.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bellenor.cd.app.common.GlobalContext;

public class CustSatisNotifTurnOnReceiver extends BroadcastReceiver {

	/**
	 * Builds the broadcast PendingIntent that targets this receiver, with request code 0.
	 */
	public static PendingIntent createPendingIntent(Context context) {
		Intent intent = new Intent(context, CustSatisNotifTurnOnReceiver.class);
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// The preference is saved before the notification is cancelled.
		GlobalContext.get().getSharedPrefDb().setNotifCustSatis(true);
		
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(1027);
	}

}
