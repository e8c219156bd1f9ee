/*
 * After the device boots, re-registers expiry alarms for the products of every account, because
 * alarm-manager alarms are cleared by a reboot. It reads two integer resources and walks the
 * passports and then the tickets of each account. For each product whose validity span exceeds the
 * minimum, it schedules a notification at validTo minus the advance length. An account whose
 * products cannot be loaded is logged and skipped, so the remaining accounts are still processed.
 */
package cz.solretra.mapphonelib.alarms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cz.solretra.mapphonelib.R;
import cz.solretra.mapphonelib.api.MapPhone;
import cz.solretra.mapphonelib.api.MapPhoneAccountInfo;
import cz.solretra.mapphonelib.api.MapPhoneException;
import cz.solretra.mapphonelib.api.MapPhonePassport;
import cz.solretra.mapphonelib.api.MapPhoneProductList;
import cz.solretra.mapphonelib.api.MapPhoneTicket;

import java.util.Calendar;
import java.util.Date;

public class AlarmRescheduleReceiver extends BroadcastReceiver {

	private static final String INTENT = "android.intent.action.BOOT_COMPLETED";

	@Override
	public void onReceive(Context context, Intent intent) {

		if (INTENT.equals(intent.getAction())) {
			Log.i("MapPhone", "Boot completed - time for rescheduling MAP Phone alarms...");
			MapPhone mapPhone = MapPhone.getInstance();

			// Both resource values are narrowed to int and then used as millisecond counts by the
			// helpers below.
			long minProductDayLength = context.getResources().getInteger(R.integer.min_product_notification_day_length);

			long productDayAdvanceLength = context.getResources().getInteger(
					R.integer.product_notification_day_advance_length);

			for (MapPhoneAccountInfo acc : mapPhone.getAccounts()) {
				try {
					MapPhoneProductList productList = mapPhone.getProducts(acc.username);
					for (MapPhonePassport passport : productList.getPassports()) {

						//debug
						Log.d("MapPhone", "Reschedule " + passport.description + "?");

						// Only products valid for longer than the minimum get an alarm: validFrom
						// 10:00 and validTo 12:00 differ by 7,200,000 ms, so with a minimum of
						// 3,600,000 the product is scheduled.
						if (isIntervalLongerThan(passport.validFrom, passport.validTo, (int) minProductDayLength)) {

							//debug
							Log.d("MapPhone", "YES");

							// The alarm fires productDayAdvanceLength milliseconds before validTo.
							// The product description becomes the header, and every alarm shares
							// the same resource message.
							MapPhoneAlarmManager.setupAlarmNotification(context, dateMinusMillis(passport.validTo,
									(int) productDayAdvanceLength), passport.description,
									context.getString(R.string.validity_end_message));
						} else {
							//debug
							Log.d("MapPhone", "NO");
						}
					}
					for (MapPhoneTicket ticket : productList.getTickets()) {

						//debug
						Log.d("MapPhone", "Reschedule " + ticket.description + "?");

						if (isIntervalLongerThan(ticket.validFrom, ticket.validTo, (int) minProductDayLength)) {

							//debug
							Log.d("MapPhone", "YES");

							MapPhoneAlarmManager.setupAlarmNotification(context, dateMinusMillis(ticket.validTo,
									(int) productDayAdvanceLength), ticket.description,
									context.getString(R.string.validity_end_message));
						} else {
							//debug
							Log.d("MapPhone", "NO");
						}
					}
				} catch (MapPhoneException e) {
					// Only logged; the loop goes on with the next account.
					Log.e("MapPhone", "alarmReschedule onReceive: ", e);
				}
			}
		}

	}

	/**
	 * True only when b is later than a by strictly more than span milliseconds; an exact match
	 * returns false, and both dates must be non-null.
	 */
	public static boolean isIntervalLongerThan(Date a, Date b, int span) {
		return (b.getTime() - a.getTime() > span);
	}

	/**
	 * Shifts the date back through a Calendar, so 12:00:00 minus 60,000 gives 11:59:00; the int
	 * parameter limits the shift to about 24.8 days.
	 */
	public static Date dateMinusMillis(Date date, int milliseconds) {
		Calendar temp = Calendar.getInstance();
		temp.setTime(date);
		temp.add(Calendar.MILLISECOND, -milliseconds);
		return temp.getTime();
	}

}
