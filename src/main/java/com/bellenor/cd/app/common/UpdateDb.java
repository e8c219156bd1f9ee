/*
 * Keeps a small persisted store of update-related state: the set of pending update identifiers, an
 * offline flag, the server's current version code, the last received alerts list and the alerts
 * the user has confirmed. The constructor loads it all from a file through the FileObjsStaticInfo
 * callbacks. Each setter that sees a real change schedules an asynchronous write, and most of them
 * also send a local broadcast so that registered MobileAppInfoChangedReceiver instances refresh.
 * Every public method is synchronized on the instance, which is also the lock object handed to the
 * file helper.
 */
package com.bellenor.cd.app.common;

import android.content.Context;
import android.content.Intent;

import com.bellenor.cd.api.ipws.IpwsOthers$AlertsList;
import com.bellenor.cd.api.ipws.IpwsOthers$IpwsAlert;
import com.bellenor.cd.api.ipws.IpwsOthers$IpwsAlertKey;
import com.bellenor.cd.api.ipws.IpwsOthers$IpwsMobileAppInfo;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.BaseBroadcastReceivers$BaseLocalReceiverProt;
import com.bellenor.liban.utils.FileUtils;
import com.bellenor.liban.utils.LogUtils;
import com.google.common.collect.ImmutableSet;

import java.util.HashMap;
import java.util.HashSet;

public class UpdateDb
{
	private static final String TAG = UpdateDb.class.getSimpleName();

	private final GlobalContext gct;
	private final Context context;

	/**
	 * Serialization callbacks for the UpdateDb.obj file; the lock passed is this instance, the
	 * same monitor the synchronized methods use.
	 */
	private final FileUtils.FileObjsStaticInfo info = new FileUtils.FileObjsStaticInfo(getLock(), "UpdateDb.obj") {
		@Override
		public void setDefaults() {
			// Mirrors the field initializers below, so a reset gives the same state as a fresh
			// instance.
			pendingUpdateIdents = ImmutableSet.of();
			canUseOfflineForOthersThanAc = false;
			versionCodeOnServer = -1;
			lastReceivedAlertsList = IpwsOthers$AlertsList.DEFAULT;
			confirmedAlerts.clear();
		}

		@Override
		public void readObjects(ApiDataIO$ApiDataInput in) {
			// Files written by app version code 99 or lower hold an extra long before the
			// identifiers; it is read and dropped to keep the stream aligned.
			if(in.getDataAppVersionCode() <= 99) in.readLong(); // skip obsolete value
			pendingUpdateIdents = ImmutableSet.copyOf(in.readStrings());
			if(in.getDataAppVersionCode() <= 99) in.readBoolean(); // skip obsolete value
			canUseOfflineForOthersThanAc = in.readBoolean();
			// Files from version 56 or lower stored no version code, so it falls back to the
			// default -1.
			versionCodeOnServer = in.getDataAppVersionCode() <= 56 ? -1 : in.readInt();
			confirmedAlerts.clear();
			// Files from version 143 or lower have no alerts section, so they leave the list at
			// DEFAULT and no confirmations.
			if(in.getDataAppVersionCode() <= 143) {
				lastReceivedAlertsList = IpwsOthers$AlertsList.DEFAULT;
			} else {
				lastReceivedAlertsList = in.readObject(IpwsOthers$AlertsList.CREATOR);
				// Confirmed alerts are stored as a count followed by that many alert objects,
				// rebuilt into the map by each alert's key.
				int size = in.readInt();
				for(int i = 0; i < size; i++) {
					IpwsOthers$IpwsAlert alert = in.readObject(IpwsOthers$IpwsAlert.CREATOR);
					confirmedAlerts.put(alert.key, alert);
				}
			}
		}

		@Override
		public void writeObjects(ApiDataIO$ApiDataOutput out) {
			// Written in the order readObjects reads the newest format, without the obsolete
			// fields.
			out.writeStrings(pendingUpdateIdents);
			out.write(canUseOfflineForOthersThanAc);
			out.write(versionCodeOnServer);
			out.write(lastReceivedAlertsList, 0);
			out.write(confirmedAlerts.values(), 0);
		}
	};

	private ImmutableSet pendingUpdateIdents = ImmutableSet.of();
	private boolean canUseOfflineForOthersThanAc = false;
	private int versionCodeOnServer = -1;
	private IpwsOthers$AlertsList lastReceivedAlertsList = IpwsOthers$AlertsList.DEFAULT;
	/**
	 * The stored value is the alert as it was when confirmed, so setMobileAppInfo can compare it
	 * with fresh content.
	 */
	private final HashMap<IpwsOthers$IpwsAlertKey, IpwsOthers$IpwsAlert> confirmedAlerts = new HashMap<>();
	// when pending updates change, canSuppressTtUpdatesBadge may return true for a short while
	private long pendingUpdatesChangedTimestamp = 0;
	/**
	 * Set when pending identifiers change to or from empty; canSuppressTtUpdatesBadge honors it
	 * only within 10 seconds of the last change.
	 */
	private boolean canHideTtUpdatesBadge = false;

	public UpdateDb(GlobalContext gct) {
		this.gct = gct;
		this.context = gct.getAndroidContext();
		// Loads the persisted state synchronously before any other method can run.
		FileUtils.readObjsFromFile(context, info);
	}

	private void flushAsync() {
		FileUtils.writeObjsToFileAsync(info);
	}

	public synchronized ImmutableSet getPendingUpdateIdents() {
		return pendingUpdateIdents;
	}

	public synchronized boolean canSuppressTtUpdatesBadge() {
		// Math.abs also accepts a clock set back within 10 s; once the window passes the flag is
		// cleared. Example: a change from empty to 3 identifiers at t=0 gives true at 4 s, then
		// false at 12 s and on every later call until the next qualifying change.
		if(canHideTtUpdatesBadge && Math.abs(System.currentTimeMillis() - pendingUpdatesChangedTimestamp) < 10000L) {
			return true;
		} else {
			canHideTtUpdatesBadge = false;
			return false;
		}
	}

	public synchronized boolean getCanUseOfflineForOthersThanAc() {
		return canUseOfflineForOthersThanAc;
	}

	public synchronized int getVersionCodeOnServer() {
		return versionCodeOnServer;
	}

	public synchronized int getNewAlertsCount() {
		// Relies on every confirmed alert being in the current list, which setMobileAppInfo keeps
		// by pruning; 5 received and 2 confirmed gives 3.
		return lastReceivedAlertsList.alerts.size() - confirmedAlerts.size();
	}

	public synchronized boolean isAlertConfirmed(IpwsOthers$IpwsAlertKey key) {
		return confirmedAlerts.get(key) != null;
	}

	public synchronized IpwsOthers$IpwsAlert getCustomerNoticeForAlertPanelIfAny() {
		// Returns the first unconfirmed alert with a non-zero type, in list order, or null.
		for(IpwsOthers$IpwsAlert alert : lastReceivedAlertsList.alerts) if(alert.key.iType != 0 && !confirmedAlerts.containsKey(alert.key)) return alert;
		return null;
	}

	public synchronized void setPendingUpdateIdents(ImmutableSet pendingUpdateIdents) {
		LogUtils.d(TAG, "setPendingUpdateIdents: pendingUpdateIdents.size() = "+pendingUpdateIdents.size());
		int prevSize = this.pendingUpdateIdents.size();
		// Sets differ if sizes differ or if some new identifier is missing from the current set;
		// equal sizes with all identifiers present means the same set.
		boolean changed = this.pendingUpdateIdents.size() != pendingUpdateIdents.size();
		if(!changed) {
			for(Object str : pendingUpdateIdents) {
				if(!this.pendingUpdateIdents.contains(str)) {
					changed = true;
					break;
				}
			}
		}
		if(changed) {
			this.pendingUpdateIdents = pendingUpdateIdents;
			// To or from empty allows hiding; a non-empty change more than 10 s after the previous
			// one disallows it; one within 10 s keeps the earlier decision. The timestamp is then
			// reset, so a burst of changes keeps extending the window.
			if(prevSize == 0 || pendingUpdateIdents.size() == 0) {
				// changed from zero or to zero -> can block
				canHideTtUpdatesBadge = true;
			} else if(Math.abs(System.currentTimeMillis() - pendingUpdatesChangedTimestamp) >= 10000L) {
				// changed to non-zero and current timestamp is too old -> can't block
				canHideTtUpdatesBadge = false;
			}
			// otherwise -> keep prev
			pendingUpdatesChangedTimestamp = System.currentTimeMillis();
			flushAsync();
			MobileAppInfoChangedReceiver.sendBroadcast(context);
		}
	}

	public synchronized void removePendingUpdateIdent(String updateIdent) {
		LogUtils.d(TAG, "removePendingUpdateIdent: "+updateIdent);
		if(pendingUpdateIdents.contains(updateIdent)) {
			// ImmutableSet cannot be edited, so it is copied, then passed through
			// setPendingUpdateIdents so badge timing, saving and the broadcast stay in one place.
			HashSet<String> newSet = new HashSet<>(pendingUpdateIdents);
			newSet.remove(updateIdent);
			setPendingUpdateIdents(ImmutableSet.copyOf(newSet));
		}
	}

	public synchronized void setCanUseOfflineForOthersThanAc(boolean canUseOfflineForOthersThanAc) {
		// This flag is only saved; no broadcast is sent for it.
		if (this.canUseOfflineForOthersThanAc != canUseOfflineForOthersThanAc) {
			this.canUseOfflineForOthersThanAc = canUseOfflineForOthersThanAc;
			flushAsync();
		}
	}

	public synchronized void setMobileAppInfo(IpwsOthers$IpwsMobileAppInfo mobileAppInfo) {
		boolean hasChanged = false;
		if(versionCodeOnServer != mobileAppInfo.iCurrentVersionCode) {
			hasChanged = true;
			versionCodeOnServer = mobileAppInfo.iCurrentVersionCode;
		}
		// The list counts as unchanged only when both its size and its hashCode field match; then
		// confirmations are left untouched.
		if(!(lastReceivedAlertsList.alerts.size() == mobileAppInfo.alertsList.alerts.size() && lastReceivedAlertsList.hashCode == mobileAppInfo.alertsList.hashCode)) {
			hasChanged = true;
			lastReceivedAlertsList = mobileAppInfo.alertsList;

			// clear confirmed alerts whose content has changed, so the user has to read them again
			for(IpwsOthers$IpwsAlert alert : lastReceivedAlertsList.alerts) {
				IpwsOthers$IpwsAlert alertOld = confirmedAlerts.get(alert.key);
				// A confirmed alert whose content now differs by equals is dropped, so it counts
				// as new again.
				if(alertOld != null && !alertOld.equals(alert)) confirmedAlerts.remove(alert.key);
			}
			// clear old confirmedAlerts
			confirmedAlerts.entrySet().removeIf(entry -> mobileAppInfo.alertsList.findAlertByKey(entry.getKey()) == null);
		}

		if(hasChanged) {
			flushAsync();
			MobileAppInfoChangedReceiver.sendBroadcast(context);
		}
	}

	public synchronized void setAlertConfirmed(IpwsOthers$IpwsAlertKey key) {
		// Confirming an already confirmed key, or a key missing from the last received list, does
		// nothing.
		if(confirmedAlerts.get(key) == null) {
			IpwsOthers$IpwsAlert alert = lastReceivedAlertsList.findAlertByKey(key);
			if(alert != null) {
				confirmedAlerts.put(alert.key, alert);
				// For type 0 keys the related Android notification is also removed through the
				// common database, using the key's id.
				if(key.iType == 0) {
					gct.getCommonDb().removeAndroidNotifByIpwsMassId(key.iId);
				}
				flushAsync();
				MobileAppInfoChangedReceiver.sendBroadcast(context);
			}
		}
	}

	/**
	 * Returns the instance, matching the monitor of the synchronized methods.
	 */
	private Object getLock() {
		return this;
	}

	/******************* ******************* DYNAMIC RECEIVERS ******************* ******************* ******************/

	public static abstract class MobileAppInfoChangedReceiver extends BaseBroadcastReceivers$BaseLocalReceiverProt
	{
		/**
		 * Built from the class name; shared by sendBroadcast and the registration in the
		 * constructor.
		 */
		private static final String ACTION = MobileAppInfoChangedReceiver.class.getName()+".ACTION";

		public abstract void onPendingUpdateIdentsChanged();

		public MobileAppInfoChangedReceiver() {
			super(ACTION);
		}

		/**
		 * If registration succeeds and notifyIfChanged is true, the callback runs at once instead
		 * of waiting for the next broadcast.
		 */
		public boolean register(Context context, boolean notifyIfChanged) {
			if(super.register(context)) {
				if(notifyIfChanged) onPendingUpdateIdentsChanged();
				return true;
			} else {
				return false;
			}
		}

		public static void sendBroadcast(Context context) {
			sendBroadcast(context, new Intent(ACTION));
		}

		@Override
		public void onReceiveRegistered(Context context, Intent intent) {
			// Each broadcast from this class, whatever changed, ends in this one callback.
			onPendingUpdateIdentsChanged();
		}
	}
}
