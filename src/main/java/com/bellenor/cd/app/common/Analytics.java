/*
 * Reports app usage to Firebase Analytics: screen views, elapsed timings, generic events and
 * ticket purchases. The constructor tags the user once with a device-type property and an install
 * id read from the common database, so later events carry them. Screen reporting records each
 * screen start in a local database but logs a view event only when the screen differs from the
 * previous one, held in lastScreenName. A purchase is sent as one event per item followed by a
 * summary purchase event carrying all item bundles, with ECommerceDataWrp supplying trip details
 * alongside the order data.
 */
package com.bellenor.cd.app.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.bellenor.cd.api.ipws.IpwsTickets$IpwsECommerceData;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsECommerceItem;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.liban.utils.EqualsUtils;
import com.bellenor.liban.utils.LogUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import org.joda.time.DateMidnight;

public class Analytics {

	private static final String TAG = "Analytics";
	
	/**
	 * Decided once in the constructor and never changed afterwards.
	 */
	private final boolean isCompanyDevice;
	private final GlobalContext gct;
	private final FirebaseAnalytics analytics;
	
	/**
	 * Sent as the previous screen with each view event; the placeholder start means the first real
	 * screen is logged unless it carries exactly this name.
	 */
	private String lastScreenName = "Nothing";

	public Analytics(final GlobalContext gct) {
		final Context context = gct.getAndroidContext();
		this.gct = gct;
		analytics = FirebaseAnalytics.getInstance(context);
		
		// the device counts as a company device when the company app is installed
		boolean isCompanyDevice_;
		// Only whether getPackageInfo throws matters; the returned info is discarded.
		try {
			final PackageManager pm = context.getPackageManager();
			pm.getPackageInfo("cz.solretra.cma", PackageManager.GET_ACTIVITIES);
			isCompanyDevice_ = true;			
		} catch (PackageManager.NameNotFoundException e) {
			isCompanyDevice_ = false;
		}
		isCompanyDevice = isCompanyDevice_;
		LogUtils.i(TAG, "isCompanyDevice: " + isCompanyDevice);
		Log.i(TAG, "isCompanyDevice: " + isCompanyDevice);
				
		analytics.setUserProperty("mv_company_device", isCompanyDevice ? "company" : "end_user");
		// The same install id serves as a user property and as the Firebase user id, so events can
		// be grouped per installation.
		final String installId = gct.getCommonDb().getInstallId();
		analytics.setUserProperty("mv_install_id", installId);
		analytics.setUserId(installId);
	}
	
	public boolean getIsCompanyDevice() {
		return isCompanyDevice;
	}
	public void sendScreenNameIfAny(final Activity activity, final String screenName) { sendScreenNameIfAny(activity, screenName, null); }
	public void sendScreenNameIfAny(final Activity activity, final String screenName, final String dataJson) {
		// Null or empty names are ignored entirely, so nothing is stored locally or sent.
		if (!TextUtils.isEmpty(screenName)) {
            final String screenClass = null;
            analytics.setCurrentScreen(activity, screenName, screenClass);
			// Stored on every call, including repeats of the same screen, whereas the event below
			// fires only on a change.
			gct.getWasDb().addScreenStart(screenName, dataJson);
			// Example: calls with A, A, B store three local starts but log two view events,
			// Nothing→A and A→B.
			if (!EqualsUtils.equalsCheckNull(lastScreenName, screenName)) {
                final Bundle out = new Bundle();
                out.putString("mv_screen_name", screenName);
                out.putString("mv_prev_screen_name", lastScreenName);
                analytics.logEvent("mv_screen_view", out);
                lastScreenName = screenName;
            }
		}
	}
	
	/**
	 * The start must come from SystemClock.elapsedRealtime(); zero means no start and is skipped,
	 * as is a negative span, which a start taken before a reboot can produce.
	 */
	public void sendTimingIfCan(final String category, final String value, final long startElapsedTimestamp) {
		final long nowElapsedTimestamp = SystemClock.elapsedRealtime();
		if (startElapsedTimestamp != 0 && nowElapsedTimestamp - startElapsedTimestamp >= 0) {
			final long time = nowElapsedTimestamp - startElapsedTimestamp;
			final Bundle out = new Bundle();
			out.putString("item_category", category);
			out.putString("content_type", value);
			// Duration in milliseconds, sent under a custom key and the standard value param;
			// start 10000 and now 12500 give 2500.
			out.putLong("mv_time", time);
			out.putLong(FirebaseAnalytics.Param.VALUE, time);
			analytics.logEvent("mv_timing", out);
		}
	}
	/**
	 * The category becomes the event name itself; value is sent both as a number and as its
	 * decimal string in item_variant.
	 */
	public void sendEvent(final String itemCategory, final String action, final String itemId, final long value) {
		final Bundle out = new Bundle();
		out.putString("mv_action", action);
		if (!TextUtils.isEmpty(itemId)) out.putString("content", itemId);
		out.putLong(FirebaseAnalytics.Param.VALUE, value);
		out.putString("item_variant", String.valueOf(value));

		analytics.logEvent(itemCategory, out);
	}
	public void sendECommerceData(final ECommerceDataWrp dataWrp) {
		final IpwsTickets$IpwsECommerceData data = dataWrp.data;
		// The install id goes out as mv_user_id on every item and on the summary.
		final String userIdHash = gct.getCommonDb().getInstallId();
		final String sUserTypeLong = data.bLoggedUser ? "prihlaseny" : "neprihlaseny";
		final ArrayList<Bundle> items = new ArrayList<>();
		// Each item is logged at once and also kept for the summary; an order without items still
		// logs the purchase event with an empty list.
		for (IpwsTickets$IpwsECommerceItem item : dataWrp.data.aoItems) {
			// Train numbers are joined with commas and no trailing comma, so ["1","2"] gives
			// "1,2"; no trains give an empty string, which putOptStringToBundle drops.
			final StringBuilder trainNumbers = new StringBuilder();
			for (String sVlak1 : item.asTrains) {
				if (trainNumbers.length() > 0) trainNumbers.append(',');
				trainNumbers.append(sVlak1);
			}
			final Bundle itemBundle = new Bundle();
			itemBundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(item.iTransNum));
			itemBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, item.sName);
			itemBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, data.sUserType);

			itemBundle.putDouble(FirebaseAnalytics.Param.PRICE, item.iPrice);
			itemBundle.putString(FirebaseAnalytics.Param.CURRENCY, "CZK");
			itemBundle.putLong(FirebaseAnalytics.Param.QUANTITY, item.iCount);

			itemBundle.putLong("mv_time_to_departure", item.iPresale);
			itemBundle.putString("mv_user_id", userIdHash);
			itemBundle.putLong("number_of_passengers", item.iPersons);

			// Optional values leave the key out entirely when null or empty, instead of sending an
			// empty string.
			putOptStringToBundle(itemBundle, FirebaseAnalytics.Param.TRAVEL_CLASS, item.sClass);
			putOptStringToBundle(itemBundle, "mv_user_type", sUserTypeLong);

			putOptStringToBundle(itemBundle, "mv_inkarta", item.sIK);
			putOptStringToBundle(itemBundle, "content", trainNumbers.toString());
			itemBundle.putString("transaction_id", data.sOrderID);
			items.add(itemBundle);

			analytics.logEvent("mv_ecommerce_purchase_item", itemBundle);
		}

        final Bundle purchaseOut = new Bundle();
        purchaseOut.putParcelableArrayList(FirebaseAnalytics.Param.ITEMS, items);
        purchaseOut.putString(FirebaseAnalytics.Param.TRANSACTION_ID, data.sOrderID);
        purchaseOut.putString(FirebaseAnalytics.Param.AFFILIATION, data.sPaymentMethod);
        purchaseOut.putDouble(FirebaseAnalytics.Param.VALUE, data.iPrice);
        purchaseOut.putString(FirebaseAnalytics.Param.CURRENCY, "CZK");
        purchaseOut.putString("mv_user_id", userIdHash);
        purchaseOut.putLong("number_of_passengers", data.iPersons);
        purchaseOut.putString("mv_user_type", sUserTypeLong);
        putOptStringToBundle(purchaseOut, FirebaseAnalytics.Param.ORIGIN, dataWrp.origin);
        putOptStringToBundle(purchaseOut, FirebaseAnalytics.Param.DESTINATION, dataWrp.destination);
        putOptStringToBundle(purchaseOut, FirebaseAnalytics.Param.TRAVEL_CLASS, dataWrp.travelClass);
        // A date equal to the minimum-value sentinel counts as unset and is omitted; otherwise it
        // is formatted as year-month-day with dashes.
        if (!EqualsUtils.equalsCheckNull(dataWrp.startDate, TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC)) {
            purchaseOut.putString(FirebaseAnalytics.Param.START_DATE, dataWrp.startDate.toString("yyyy-MM-dd"));
        }
        if (!EqualsUtils.equalsCheckNull(dataWrp.endDate, TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC)) {
            purchaseOut.putString(FirebaseAnalytics.Param.END_DATE, dataWrp.endDate.toString("yyyy-MM-dd"));
        }
        analytics.logEvent(FirebaseAnalytics.Event.PURCHASE, purchaseOut);
	}

	/**
	 * Keeps empty strings out of bundles so optional keys are absent rather than blank.
	 */
	private static void putOptStringToBundle(Bundle out, String key, String val) {
		if(!TextUtils.isEmpty(val)) out.putString(key, val);
	}
	
	/**
	 * Immutable holder pairing the order data with trip details used only by the summary purchase
	 * event.
	 */
	public static class ECommerceDataWrp {
		public final IpwsTickets$IpwsECommerceData data;
		public final String docName;
        public final String origin;
        public final String destination;
        public final DateMidnight startDate;
        public final DateMidnight endDate;
        public final String travelClass;

        public ECommerceDataWrp(IpwsTickets$IpwsECommerceData data, String docName, String origin, String destination, DateMidnight startDate, DateMidnight endDate, String travelClass) {
			this.data = data;
			this.docName = docName;
            this.origin = origin;
            this.destination = destination;
            this.startDate = startDate;
            this.endDate = endDate;
            this.travelClass = travelClass;
        }
	}

}
