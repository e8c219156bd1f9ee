/*
 * Keeps the app's ticket records and the bookkeeping tied to them in memory, and persists all of
 * it through FileUtils to Tickets.obj, which the constructor reads once. setTicketsHistory merges
 * a server history into a new immutable ticket list. It then prunes the notified-ticket sets and
 * the seen-update markers, may post a change notification, and calls onTicketsChanged, which
 * broadcasts, refreshes widgets, schedules a write and can trim stored files. Readers such as
 * generateTicketsByType, createSynchronizeTicketsParam and generateMapTrainIdToTickets work on the
 * current list under the instance monitor, which is also the lock given to the file info.
 */
package com.bellenor.cd.app.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.bellenor.cd.api.cmn.CmnCommon$FileIdent;
import com.bellenor.cd.api.cmn.CmnCommon$ITrainIdDepArr;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjTrain;
import com.bellenor.cd.api.ipws.IpwsSharedTickets$IpwsBaseSharedTicket;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTicketRecord;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsSynchronizeTicketsParam;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTicketRecordData;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTicketsHistory;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTrainData;
import com.bellenor.cd.app.activity.MainActivity;
import com.bellenor.cd.app.activity.TicketsCurrentActivity;
import com.bellenor.cd.app.receiver.IkAppWidgetProvider;
import com.bellenor.cd.app.receiver.TicketAppWidgetProvider;
import com.bellenor.cd.app.utils.NotificationUtils;
import com.bellenor.cd.app.work.TicketsSyncWorker;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.BaseBroadcastReceivers$BaseLocalReceiverProt;
import com.bellenor.liban.utils.EqualsUtils;
import com.bellenor.liban.utils.FileUtils;
import com.bellenor.liban.utils.FileUtils.FileObjsStaticInfo;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import cz.cd.mujvlak.an.R;
import cz.solretra.mapphonelib.api.MapPhoneAccountInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class TicketsDb {
	
	/**
	 * Key pairing a ticket transCode with a triggerId, stored in transCodesWtCustSatisNotified;
	 * value-based equals and hashCode let the HashSet drop duplicate pairs and let a freshly built
	 * key find a stored one.
	 */
	private static class CustSatisNotifId extends ApiBase$ApiParcelable {

		public final String transCode, triggerId;
		public CustSatisNotifId(String transCode, String triggerId) {
			this.transCode = transCode;
			this.triggerId = triggerId;
		}
		
		//region Overrides of ApiParcelable
		@Override
		public void save(ApiDataIO$ApiDataOutput out, int appBoundType) {
			// Field order here must match the reading constructor below, since the stream carries
			// no field names.
			out.write(this.transCode);
			out.write(this.triggerId);
		}
		//endregion
	
		@Override
		public int hashCode() {
			int hash = 17;
			hash = 29 * hash + EqualsUtils.hashCodeCheckNull(this.transCode);
			hash = 29 * hash + EqualsUtils.hashCodeCheckNull(this.triggerId);
			return hash;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (!(obj instanceof CustSatisNotifId))
				return false;

			final CustSatisNotifId other = (CustSatisNotifId)obj;
			return EqualsUtils.equalsCheckNull(this.transCode, other.transCode) && EqualsUtils.equalsCheckNull(this.triggerId, other.triggerId);
		}

		/**
		 * Used by readImmutableList in readObjects to rebuild instances from the file.
		 */
		public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
			public CustSatisNotifId create(ApiDataIO$ApiDataInput in) {return new CustSatisNotifId(in);}
			public CustSatisNotifId[] newArray(int size) {return new CustSatisNotifId[size];}
		};
		public CustSatisNotifId(ApiDataIO$ApiDataInput in) {
			this.transCode = in.readString();
			this.triggerId = in.readString();
		}
	}
	

	/**
	 * Local broadcast receiver; subclasses get onTicketsChanged each time TicketsDb sends its
	 * broadcast from onTicketsChanged(boolean, boolean).
	 */
	public static abstract class OnTicketsChangedReceiver extends BaseBroadcastReceivers$BaseLocalReceiverProt {

		/**
		 * Built from the class name, so the sender and the receivers use the same action string.
		 */
		private static final String ACTION = OnTicketsChangedReceiver.class.getName() + ".ACTION";

		public OnTicketsChangedReceiver() {
			super(ACTION);
		}
		
		/**
		 * Returns false and skips the callback when the base registration fails; with
		 * invokeImmediately the callback runs once right away, so the caller can show the current
		 * state without waiting for a broadcast.
		 */
		public boolean register(Context context, boolean invokeImmediately) {
			if(super.register(context)) {
				if(invokeImmediately) onTicketsChanged();
				return true;
			}
			return false;
		}
		
		public abstract void onTicketsChanged();
		
		//region Overrides of BaseLocalReceiverProt
		@Override
		public void onReceiveRegistered(Context context, Intent intent) {
			onTicketsChanged();
		}
		//endregion

		public static void sendBroadcast(Context context) {
			sendBroadcast(context, new Intent(ACTION));
		}
	}
	
	
	/**
	 * Pairs the server's last transCode with the login email it was received for, so
	 * createSynchronizeTicketsParam can tell whether the stored value belongs to the account now
	 * logged in.
	 */
	private static class TransCodeLastWrp extends ApiBase$ApiParcelable {

		public final String transCodeLast, loginEmail;
		public TransCodeLastWrp(String transCodeLast, String loginEmail) {
			this.transCodeLast = transCodeLast;
			this.loginEmail = loginEmail;
		}
		
		//region Overrides of ApiParcelable
		@Override
		public void save(ApiDataIO$ApiDataOutput out, int appBoundType) {
			// Same order as the reading constructor below.
			out.write(this.transCodeLast);
			out.write(this.loginEmail);
		}
		//endregion
	
		@Override
		public int hashCode() {
			int hash = 17;
			hash = 29 * hash + EqualsUtils.hashCodeCheckNull(this.transCodeLast);
			hash = 29 * hash + EqualsUtils.hashCodeCheckNull(this.loginEmail);
			return hash;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (!(obj instanceof TransCodeLastWrp))
				return false;

			final TransCodeLastWrp other = (TransCodeLastWrp)obj;
			return EqualsUtils.equalsCheckNull(this.transCodeLast, other.transCodeLast) && EqualsUtils.equalsCheckNull(this.loginEmail, other.loginEmail);
		}

		public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
			public TransCodeLastWrp create(ApiDataIO$ApiDataInput in) {return new TransCodeLastWrp(in);}
			public TransCodeLastWrp[] newArray(int size) {return new TransCodeLastWrp[size];}
		};
		public TransCodeLastWrp(ApiDataIO$ApiDataInput in) {
			this.transCodeLast = in.readString();
			this.loginEmail = in.readString();
		}
	}
	
	
	private final GlobalContext gct;
	private final Context context;
	private final NotificationManager notifManager;

	/**
	 * Describes Tickets.obj and how its fields are defaulted, read and written; it is given the
	 * same monitor that the synchronized methods hold.
	 */
	private final FileObjsStaticInfo info = new FileObjsStaticInfo(getLock(), "Tickets.obj", 21) {

		@Override
		public void setDefaults() {
			// Resets every persisted field; the two sets are final, so they are cleared in place
			// rather than replaced.
			tickets = ImmutableList.of();
			transCodeLastWrp = null;
			transCodesWtSeenUpdates = ImmutableMap.of();
			transCodesWtCustSatisNotified.clear();
			vlakPlusTransCodesNotified.clear();
			sharedTicketFlags = 0;
			baseSharedTickets = ImmutableList.of();
		}

		@Override
		public void readObjects(ApiDataIO$ApiDataInput in) {
			// Fields are read in the order writeObjects writes them, but each field added later is
			// read only when the data's app version code is high enough, otherwise it gets its
			// default. For data from version 200, the ticket list, transCodeLastWrp and the
			// seen-updates map are read, while both notified sets stay empty and sharedTicketFlags
			// becomes 0.
			tickets = in.readImmutableList(IpwsTickets$IpwsTicketRecord.CREATOR);
			// The skipped object must still be consumed so that the following fields start at the
			// right stream position.
			if(in.getDataAppVersionCode() >= 26 && in.getDataAppVersionCode() <= 99) in.readOptObject(IpwsTickets$IpwsTicketRecord.CREATOR); // obsolete object, skipped
			if(in.getDataAppVersionCode() <= 77) {
				flushAsync(); // rewrite the file in the current format
			}
			if(in.getDataAppVersionCode() <= 117) { // transCodeLastWrp
				transCodeLastWrp = null;
			}
			else {
				transCodeLastWrp = (TransCodeLastWrp)in.readOptObject(TransCodeLastWrp.CREATOR);
			}
			if(in.getDataAppVersionCode() <= 184) { // transCodesWtSeenUpdates
				transCodesWtSeenUpdates = ImmutableMap.of();
			}
			else {
				// Stored as a count followed by key and value string pairs, mirroring
				// writeObjects.
				final int c = in.readInt();
				final HashMap<String,String> map = new HashMap<>();
				for(int i = 0; i < c; i++) {
					map.put(in.readString(), in.readString());
				}
				transCodesWtSeenUpdates = ImmutableMap.copyOf(map);
			}
			if(in.getDataAppVersionCode() <= 206) { // transCodesWtCustSatisNotified
				transCodesWtCustSatisNotified.clear();
			}
			else {
				// Added into the existing final set instead of replacing the field.
				transCodesWtCustSatisNotified.addAll(in.readImmutableList(CustSatisNotifId.CREATOR));
			}
			if(in.getDataAppVersionCode() <= 242) { // vlakPlusTransCodesNotified
				vlakPlusTransCodesNotified.clear();
			}
			else {
				vlakPlusTransCodesNotified.addAll(in.readStrings());
			}
			// Both shared-ticket fields exist only in data newer than 258, so older data gets 0
			// and an empty list.
			sharedTicketFlags = in.getDataAppVersionCode() > 258 ? in.readInt() : 0;
			baseSharedTickets = in.getDataAppVersionCode() > 258 ? in.readImmutableList(IpwsSharedTickets$IpwsBaseSharedTicket.CREATOR) : ImmutableList.of();
		}

		@Override
		public void writeObjects(ApiDataIO$ApiDataOutput out) {
			// Writes every field unconditionally in the newest layout, so a file rewritten by
			// flushAsync is read back through the newest branches of readObjects.
			out.write(tickets, 0);
			out.writeOpt(transCodeLastWrp, 0);
			// Count first, then the pairs, as readObjects expects.
			out.write(transCodesWtSeenUpdates.size());
			for(Map.Entry<String,String> item : transCodesWtSeenUpdates.entrySet()) {
				out.write(item.getKey());
				out.write(item.getValue());
			}
			out.write(transCodesWtCustSatisNotified, 0);
			out.writeStrings(vlakPlusTransCodesNotified);
			out.write(sharedTicketFlags);
			out.write(baseSharedTickets, 0);
		}
		
		@Override
		public int	resolveAppVersionCodeLegacy(int dataVersion) {
			// Maps a legacy data version to the app version code that readObjects branches on;
			// dataVersion 8 gives 26, so the obsolete object is skipped and the file is rewritten
			// because 26 is at most 77.
			if(dataVersion < 5) return 0;
			else if(dataVersion < 7) return 21;
			else if(dataVersion < 9) return 26;
			else if(dataVersion < 10) return 37;
			else return 39;
		}
	};
	
	/**
	 * Replaced as a whole and never mutated, so a list handed out by getTickets stays unchanged
	 * after later merges.
	 */
	private ImmutableList<IpwsTickets$IpwsTicketRecord> tickets = ImmutableList.of();
	/**
	 * Null when the last history lacked sTransCodeLast or a login email, and after logout.
	 */
	private TransCodeLastWrp transCodeLastWrp;
	/**
	 * Maps a transCode to the sLastChange the user has seen; a ticket counts as having unseen
	 * updates while its current sLastChange differs from this entry.
	 */
	private ImmutableMap<String,String> transCodesWtSeenUpdates = ImmutableMap.of();
	/**
	 * Pairs recorded by setTicketCustSatisNotified; setTicketsHistory drops pairs whose ticket
	 * left the list.
	 */
	private final HashSet<CustSatisNotifId> transCodesWtCustSatisNotified = new HashSet<>();
	/**
	 * transCodes recorded by setTicketVlakPlusNotified, pruned the same way.
	 */
	private final HashSet<String> vlakPlusTransCodesNotified = new HashSet<>();
	/**
	 * When bit value 1 is unset, setSharedTicketFlags empties baseSharedTickets.
	 */
	private int sharedTicketFlags = 0;
	private ImmutableList<IpwsSharedTickets$IpwsBaseSharedTicket> baseSharedTickets = ImmutableList.of();

	
	/**
	 * Returns the instance itself, so the file info and the synchronized methods share one
	 * monitor.
	 */
	public Object getLock() {
		return this;
	}
	
	/**
	 * Loads persisted state synchronously; all field initializers have run by now, so the sets
	 * that readObjects fills already exist.
	 */
	public TicketsDb(GlobalContext gct) {
		this.gct = gct;
		this.context = gct.getAndroidContext();
		notifManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		FileUtils.readObjsFromFile(context, info);
	}
	
	/**
	 * Schedules a write of the whole state that info describes.
	 */
	private void flushAsync() {
		FileUtils.writeObjsToFileAsync(info);
	}
	
	public synchronized ImmutableList<IpwsTickets$IpwsTicketRecord> getTickets() {
		return this.tickets;
	}
	
	/**
	 * Only type 0 tickets are checked, the same rule getTicketsWtUnseenUpdates uses.
	 */
	public synchronized boolean hasTicketsWtChangesOnWay() {
		for(IpwsTickets$IpwsTicketRecord item : tickets) {
			if(item.getType() == 0 && item.hasChangesOnWay()) return true;
		}
		return false;
	}
	
	public synchronized ArrayList<IpwsTickets$IpwsTicketRecord> generateTicketsByType(int type) {
		return generateTicketsByType(type, 0, 0);
	}
	
	/**
	 * commuterMode 1 keeps tickets for which canBeUsedForCommuterIdentity is true, commuterMode 2
	 * keeps those with a non-empty sSharedBaseTransCode, and a nonzero vlakPlusActionIdFilter
	 * keeps only an equal iVlakPlusActionId; any other mode and a zero filter keep everything.
	 */
	public synchronized ArrayList<IpwsTickets$IpwsTicketRecord> generateTicketsByType(int type, int commuterMode, int vlakPlusActionIdFilter) {
		final ArrayList<IpwsTickets$IpwsTicketRecord> newList = new ArrayList<>();
		for(IpwsTickets$IpwsTicketRecord item : tickets) {
			if(item.getType() == type) {
				if((commuterMode != 1 || item.canBeUsedForCommuterIdentity()) && (commuterMode != 2 || !TextUtils.isEmpty(item.sSharedBaseTransCode)) && (vlakPlusActionIdFilter == 0 || item.iVlakPlusActionId == vlakPlusActionIdFilter)) newList.add(item);
			}
		}
		
		// A ticket-order preference of 1 sorts by purchase time; any other value sorts by
		// departure time.
		final boolean sortByPurchase = gct.getSharedPrefDb().getTicketsOrder() == 1;
		// Departure order is ascending for type 0 and reversed for other types; the multiplier is
		// not applied to purchase order.
		final int sortMul = type == 0 ? 1 : -1;
		Collections.sort(newList, (t1, t2) -> {
			// Type 0 tickets are first grouped by descending iCommuterType, e.g. 2 before 1 before
			// 0.
			if(type == 0) {
				if(t1.iCommuterType != t2.iCommuterType) {
					return t1.iCommuterType > t2.iCommuterType ? -1 : 1;
				}
			}
			int res = sortByPurchase ? t1.compareByPurchaseTimeTo(t2) : sortMul * t1.compareByDepartureTimeTo(t2);
			if(res != 0) return res;
			// On a tie, non-returned tickets come before returned ones.
			if(t1.getBReturned() == t2.getBReturned()) return 0;
			else if(!t1.getBReturned()) return -1;
			else return 1;
		});
		return newList;
	}
	
	public synchronized boolean containsTicketByType(int type) {
		for(IpwsTickets$IpwsTicketRecord item : tickets) {
			if(item.getType() == type) return true;
		}
		return false;
	}
	
	/**
	 * Linear scan that returns the first record with that transCode, or null when none matches.
	 */
	public synchronized IpwsTickets$IpwsTicketRecord tryFindTicket(String sTransCode) {
		for(IpwsTickets$IpwsTicketRecord item : tickets) {
			if(EqualsUtils.equalsCheckNull(item.sTransCode, sTransCode)) return item;
		}
		return null;
	}
	
	public synchronized IpwsTickets$IpwsSynchronizeTicketsParam createSynchronizeTicketsParam() {
		
		final HashSet<String> transCodes = new HashSet<>();
		final ArrayList<String> transCodesList = new ArrayList<>();
		final ArrayList<String> lastChangesList = new ArrayList<>();
		final HashSet<String> returnedTransCodes = new HashSet<>();
		final HashSet<String> hasCompensationTransCodes = new HashSet<>();
		final HashSet<String> lfgCodesSet = new HashSet<>();
		for(IpwsTickets$IpwsTicketRecord item : tickets) {
			// Only the first record for each transCode is used, so the transCode and sLastChange
			// lists stay parallel and free of duplicates.
			if(!transCodes.contains(item.sTransCode)) {
				transCodes.add(item.sTransCode);
				transCodesList.add(item.sTransCode);
				lastChangesList.add(item.sLastChange);
				if(item.getBReturned()) returnedTransCodes.add(item.sTransCode);
				// Tickets with bit 0x20 set in iFlags are reported in the compensation set.
				if((item.iFlags & 0x20) != 0) hasCompensationTransCodes.add(item.sTransCode);
				final String lfgCode = item.getLiftagoCodeIfCanUse();
				if(!TextUtils.isEmpty(lfgCode)) lfgCodesSet.add(lfgCode);
			}
		}
		
		final CommonDb.LoginInfo  loginInfo = gct.getCommonDb().getLoginInfo();
		// Null when nobody is logged in; "-1" when nothing is stored or the stored value was
		// received under another email; otherwise the stored transCode. Stored under account A
		// while B is logged in, for example, gives "-1".
		final String transCodeLast = loginInfo == null ? null : (transCodeLastWrp == null || !EqualsUtils.equalsCheckNull(loginInfo.getEmail(), transCodeLastWrp.loginEmail))  ? "-1" : transCodeLastWrp.transCodeLast;

		return new IpwsTickets$IpwsSynchronizeTicketsParam(ImmutableList.copyOf(transCodesList), ImmutableList.copyOf(lastChangesList), ImmutableList.copyOf(returnedTransCodes), ImmutableList.copyOf(hasCompensationTransCodes), transCodeLast, ImmutableList.copyOf(lfgCodesSet));
	}
	
	/**
	 * Maps each train id found in a ticket's aoThere and aoBack lists to the tickets that use it.
	 */
	public synchronized HashMap generateMapTrainIdToTickets() {
		final HashMap trainsMap = new HashMap();
		for(IpwsTickets$IpwsTicketRecord item : tickets) {
			for(IpwsTickets$IpwsTrainData trainData : item.aoThere) {
				addTicketToTrainMap(trainsMap, item, trainData.getTrainId());
			}
			for(IpwsTickets$IpwsTrainData trainData : item.aoBack) {
				addTicketToTrainMap(trainsMap, item, trainData.getTrainId());
			}
		}
		return trainsMap;
	}
	
	/**
	 * Starts from the first train's tickets and keeps only those also listed for every later
	 * train. With X mapped to {T1, T2} and Y to {T2}, the journey X, Y gives {T2}; if Y has no
	 * entry the result is empty. An empty journey, or no entry for the first train, also gives an
	 * empty list.
	 */
	public static ImmutableList getTicketsByJourney(HashMap ticketsByTrain, List<CmnFindJourneys$FjTrain> journeyTrains, boolean excludeReturned) {
		if(journeyTrains.size() > 0) {
			// get tickets of first train
			final ArrayList<IpwsTickets$IpwsTicketRecord> itemTickets = (ArrayList<IpwsTickets$IpwsTicketRecord>)ticketsByTrain.get(journeyTrains.get(0).getTrainId().getId());
			if(itemTickets != null) {
				ArrayList<IpwsTickets$IpwsTicketRecord> partialRes = new ArrayList<IpwsTickets$IpwsTicketRecord>(itemTickets);
				// each further train keeps only the common tickets
				for(int i = 1; i < journeyTrains.size() && partialRes.size() > 0; i++) {
					final ArrayList<IpwsTickets$IpwsTicketRecord> tics2 = (ArrayList<IpwsTickets$IpwsTicketRecord>)ticketsByTrain.get(journeyTrains.get(i).getTrainId().getId());
					if(tics2 == null) {
						partialRes.clear();
						break;
					}
					for(ListIterator<IpwsTickets$IpwsTicketRecord> li = partialRes.listIterator(); li.hasNext();) {
						// contains compares with equals, while addTicketToTrainMap deduplicates by
						// identity.
						if(!tics2.contains(li.next())) {
							li.remove();
						}
					}
				}

				// Returned tickets still take part in the intersection and are removed only from
				// the result.
				if(excludeReturned) {
					for(ListIterator<IpwsTickets$IpwsTicketRecord> li = partialRes.listIterator(); li.hasNext();) {
						if(li.next().getBReturned()) {
							li.remove();
						}
					}
				}
				return partialRes.size() > 0 ? ImmutableList.copyOf(partialRes) : ImmutableList.of();
			}
		}
		return ImmutableList.of();
	}
	
	/**
	 * A new key finds a stored one because CustSatisNotifId compares by value.
	 */
	public synchronized boolean wasTicketCustSatisNotified(String transCode, String triggerId) {
		return transCodesWtCustSatisNotified.contains(new CustSatisNotifId(transCode, triggerId));
	}
	
	public synchronized boolean wasVlakPlusNotified(String transCode) {
		return vlakPlusTransCodesNotified.contains(transCode);
	}
	
	public synchronized int getSharedTicketFlags() {
		return this.sharedTicketFlags;
	}
	
	public synchronized ImmutableList<IpwsSharedTickets$IpwsBaseSharedTicket> getBaseSharedTickets() {
		return this.baseSharedTickets;
	}
	
	public synchronized void setTicketsHistory(IpwsTickets$IpwsTicketsHistory history, String loginEmail, boolean allowSendAck) {
		
		gct.getCommonDb().setCheckTicketHistory(false);
		
		if(!TextUtils.isEmpty(history.sConfirmationCartId)) {
			gct.getCommonDb().setConfirmationCartId(history.sConfirmationCartId);
		}
		
		// The wrapper is kept only when both the server's last transCode and the login email are
		// present; otherwise it is cleared, and createSynchronizeTicketsParam then sends "-1"
		// while someone is logged in.
		final TransCodeLastWrp newTransCodeLastWrp = !TextUtils.isEmpty(history.sTransCodeLast) && !TextUtils.isEmpty(loginEmail) ? new TransCodeLastWrp(history.sTransCodeLast, loginEmail) : null;
		// Persisted here separately because the rest of the method does nothing for an empty
		// history without activation changes.
		if(!EqualsUtils.equalsCheckNull(transCodeLastWrp, newTransCodeLastWrp)) {
			transCodeLastWrp = newTransCodeLastWrp;
			flushAsync();
		}
		
		boolean commuterActivationsChange = false;
		// Checks whether any local ticket's activations differ from the matching entry of the
		// parallel asCommuterActivations list, so that an otherwise empty history still triggers a
		// rebuild.
		if(history.asCommuterActivationsTransCodes.size() > 0) {
			for(IpwsTickets$IpwsTicketRecord item : tickets) {
				final int x = history.asCommuterActivationsTransCodes.indexOf(item.sTransCode);
				if(x >= 0 && !EqualsUtils.equalsCheckNull(history.asCommuterActivations.get(x), item.sCommuterActivations)) {
					commuterActivationsChange = true;
					break;
				}
			}
		}
		
		if(!history.isEmpty() || commuterActivationsChange) {
		
			final HashMap<String, Integer> transCodeToindexMap = new HashMap();
			final ArrayList newTickets = new ArrayList();
			
			// addTicket keeps the first record per transCode, giving the precedence updated,
			// created, restored, user, then the existing local copy; a ticket present both in
			// aoUpdated and locally keeps the aoUpdated version.
			for(IpwsTickets$IpwsTicketRecord item : history.aoUpdated) addTicket(transCodeToindexMap, newTickets, item, false);
			for(IpwsTickets$IpwsTicketRecord item : history.aoCreated) addTicket(transCodeToindexMap, newTickets, item, false);
			for(IpwsTickets$IpwsTicketRecord item : history.aoRestored) addTicket(transCodeToindexMap, newTickets, item, false);
			// Only the user list and the local tickets pass checkRemoved, so very old records
			// among them are dropped, while updated, created and restored ones are kept regardless
			// of age.
			for(IpwsTickets$IpwsTicketRecord item : history.aoUser) addTicket(transCodeToindexMap, newTickets, item, true);
			
			for(IpwsTickets$IpwsTicketRecord item : tickets) {
				// A local ticket whose code the server lists as invalid is kept as a clone without
				// it.
				if(!TextUtils.isEmpty(item.sLiftagoCode) && history.asInvalidLiftagoCodes.contains(item.sLiftagoCode)) item = item.cloneWithoutLiftagoPromoCode();
				addTicket(transCodeToindexMap, newTickets, item, true);
			}
			
			// Returned states are changed after all records are placed; asNotRet runs last, so a
			// transCode found in a returned list and in asNotRet ends up not returned.
			for(String transCode : history.asRetCreated) changeTicketReturned(transCodeToindexMap, newTickets, transCode, true);
			for(String transCode : history.asRetRestored) changeTicketReturned(transCodeToindexMap, newTickets, transCode, true);
			for(String transCode : history.asRetUser) changeTicketReturned(transCodeToindexMap, newTickets, transCode, true);
			for(String transCode : history.asNotRet) changeTicketReturned(transCodeToindexMap, newTickets, transCode, false);
			
			// Same ordering rule: asNotHasCompensation wins over asHasCompensation.
			for(String transCode : history.asHasCompensation) changeTicketHasCompensation(transCodeToindexMap, newTickets, transCode, true);
			for(String transCode : history.asNotHasCompensation) changeTicketHasCompensation(transCodeToindexMap, newTickets, transCode, false);
			
			// Index i pairs asCommuterActivationsTransCodes with asCommuterActivations; transCodes
			// that were not kept in the merge are ignored.
			for(int i = 0; i < history.asCommuterActivationsTransCodes.size(); i++) {
				final Integer newTicketIndex = transCodeToindexMap.get(history.asCommuterActivationsTransCodes.get(i));
				if(newTicketIndex != null && newTicketIndex >= 0) {
					final IpwsTickets$IpwsTicketRecord newTicket = (IpwsTickets$IpwsTicketRecord)newTickets.get(newTicketIndex);
					final String commuterActivations = history.asCommuterActivations.get(i);
					if(!EqualsUtils.equalsCheckNull(newTicket.sCommuterActivations, commuterActivations)) {
						newTickets.set(newTicketIndex, newTicket.cloneWithCommuterActivations(commuterActivations));
					}
				}
			}
			
			// Captured before the list is replaced, so the comparison below sees the previous
			// unseen set.
			final ArrayList<IpwsTickets$IpwsTicketRecord> oldTicketsWtUnseenUpdates = getTicketsWtUnseenUpdates();
			tickets = ImmutableList.copyOf(newTickets);
			
			// transCodeToindexMap holds exactly the transCodes kept in the merge, so it serves as
			// the membership test for the new list.
			for(Iterator<CustSatisNotifId> i = transCodesWtCustSatisNotified.iterator(); i.hasNext(); ) {
				final CustSatisNotifId item = i.next();
				if(!transCodeToindexMap.containsKey(item.transCode)) i.remove(); // ticket no longer present
			}
			
			for(Iterator<String> i = vlakPlusTransCodesNotified.iterator(); i.hasNext(); ) {
				final String item = i.next();
				if(!transCodeToindexMap.containsKey(item)) i.remove(); // ticket no longer present
			}
			
			
			// Seen markers survive only for tickets still having changes on the way, so a ticket
			// whose changes disappear and later reappear is reported again.
			if(transCodesWtSeenUpdates.size() > 0) {
				final HashSet<String> wtChangesOnWayTransCodes = new HashSet<>();
				for(IpwsTickets$IpwsTicketRecord item : tickets) {
					if(item.getType() == 0 && item.hasChangesOnWay()) wtChangesOnWayTransCodes.add(item.sTransCode);
				}
				final HashMap<String,String> newTransCodesWtSeenUpdates = new HashMap<>(transCodesWtSeenUpdates);
				for(Map.Entry<String,String> entry : this.transCodesWtSeenUpdates.entrySet()) {
					if(!wtChangesOnWayTransCodes.contains(entry.getKey())) {
						newTransCodesWtSeenUpdates.remove(entry.getKey());
					}
				}
				// Entries are only removed above, so a size difference means something was
				// dropped.
				if(newTransCodesWtSeenUpdates.size() != transCodesWtSeenUpdates.size()) {
					transCodesWtSeenUpdates = ImmutableMap.copyOf(newTransCodesWtSeenUpdates);
				}
			}
	
			
			final ArrayList<IpwsTickets$IpwsTicketRecord> curTicketsWtUnseenUpdates = getTicketsWtUnseenUpdates();
			// No unseen updates remain, so notification 1026 is withdrawn.
			if(curTicketsWtUnseenUpdates.size() == 0) {
				notifManager.cancel(1026);
			}
			else {
				
				// Notifies when the unseen set grew or holds a transCode not in the old set. Old
				// {A, B} and new {B, C} have equal size, but C is new, so it notifies; new {A}
				// alone does not notify and leaves any shown notification in place.
				boolean notify = curTicketsWtUnseenUpdates.size() > oldTicketsWtUnseenUpdates.size();
				if(!notify) {
					for(IpwsTickets$IpwsTicketRecord item1 : curTicketsWtUnseenUpdates) {
						boolean containsInOld = false;
						for(IpwsTickets$IpwsTicketRecord item2 : oldTicketsWtUnseenUpdates) {
							if(EqualsUtils.equalsCheckNull(item1.sTransCode, item2.sTransCode)) {
								containsInOld = true;
								break;
							}
						}
						if(!containsInOld) {
							notify = true;
							break;
						}
					}
				}
				
				if(notify) {
					
					final boolean singleTicket = curTicketsWtUnseenUpdates.size() == 1;
					
					final StringBuilder sb = new StringBuilder();
					for(IpwsTickets$IpwsTicketRecord item : curTicketsWtUnseenUpdates) {
						if(sb.length() > 0) sb.append(", ");
						sb.append(item.sTransCode);
					}
		
					// The ^d^ placeholder in the string resource is replaced with the
					// comma-separated transCodes.
					final String title = context.getString(singleTicket ? R.string.tickets_notif_single_ticket_updated : R.string.tickets_notif_mult_tickets_updated).replace("^d^", sb.toString());
				    TaskStackBuilder resultStack = TaskStackBuilder.create(context);
				    // A single ticket opens MainActivity for that ticket; several tickets build a
				    // back stack with TicketsCurrentActivity on top of MainActivity.
				    if(singleTicket) {
				        resultStack.addNextIntent(MainActivity.createIntent(context, 4, 0, curTicketsWtUnseenUpdates));
				    }
				    else {
				        resultStack.addNextIntent(MainActivity.createIntent(context, 4));
				        resultStack.addNextIntent(TicketsCurrentActivity.createIntent(context, 4));
				    }

					final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationUtils.createChannel(context, "TicketChange", R.string.notif_channel_important, true));
					builder.setSmallIcon(R.drawable.stat_sys_logo)
							.setLights(context.getResources().getColor(R.color.primary_normal),1000,10000)
							.setVibrate(new long[]{ 0, 600 })
							.setSound(GlobalContext.get().getSharedPrefDb().getOptNotifSoundUri())
				      	    .setTicker(title)
				      	    .setContentTitle(context.getString(R.string.changes_on_way_title))
				      	    .setContentText(title);

					int mNotificationId = 1026;
					final int sdk = Build.VERSION.SDK_INT;
					// FLAG_UPDATE_CURRENT lets a later notification replace the extras of an
					// existing pending intent for this stack.
					final Notification notif = builder.setContentIntent(resultStack.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
							.setAutoCancel(true)
							.setStyle(new NotificationCompat.BigTextStyle()
									.bigText(title))
							.build();
					// From API 33 on, posting is skipped while the app's notifications are
					// disabled.
					if(sdk < 33 || notifManager.areNotificationsEnabled()) {
						notifManager.notify(mNotificationId, notif);
					}
				}
			}
			
			// Runs for every merge that got this far: broadcast, widget refresh, write and file
			// trimming.
			onTicketsChanged(true, true);
			// An acknowledgement sync is queued only when the caller allows it and the history
			// asks for one.
			if(allowSendAck && history.shouldAckToIpws()) TicketsSyncWorker.enqueueWorkIfCan(false, false, true, false, false);
		}
	}

	/**
	 * Stores the sLastChange the user has seen, so getTicketsWtUnseenUpdates skips the ticket
	 * until its sLastChange changes again; widgets are not refreshed and files are not trimmed.
	 */
	public synchronized void setChangesOnWaySeen(IpwsTickets$IpwsTicketRecord item) {
		if(!EqualsUtils.equalsCheckNull(item.sLastChange, transCodesWtSeenUpdates.get(item.sTransCode))) {
			final HashMap<String,String> newTransCodesWtSeenUpdates = new HashMap<>(transCodesWtSeenUpdates);
			newTransCodesWtSeenUpdates.put(item.sTransCode, item.sLastChange);
			transCodesWtSeenUpdates = ImmutableMap.copyOf(newTransCodesWtSeenUpdates);
			onTicketsChanged(false, false);
		}
	}
	
	/**
	 * Drops login-bound state: the last-transCode wrapper, tickets that have a non-empty sAzakID
	 * and were not created in this app, and both shared-ticket fields.
	 */
	public synchronized void processTicketsAfterLogout() {
		
		if(transCodeLastWrp != null) {
			transCodeLastWrp = null;
			flushAsync();
		}
		
		if(tickets.size() > 0) {
			final ImmutableList.Builder newList = ImmutableList.builder();
			for(Object item : tickets) {
				if(((IpwsTickets$IpwsTicketRecord)item).wasCreatedInThisApp || TextUtils.isEmpty(((IpwsTickets$IpwsTicketRecord)item).sAzakID)) newList.add((IpwsTickets$IpwsTicketRecord)item);
			}
			final ImmutableList newListIml = newList.build();
			// onTicketsChanged runs only when at least one ticket was removed.
			if(newListIml.size() != tickets.size()) {
				tickets = newListIml;
				onTicketsChanged(true, true);
			}
		}
		sharedTicketFlags = 0;
		baseSharedTickets = ImmutableList.of();
	}
	
	/**
	 * Writes a type 1 record with the account's additionalInfo as UTF-8, then a type 0 record for
	 * each ticket data item that is currently usable.
	 */
	public synchronized byte[] createMapPhoneAdditionalData(MapPhoneAccountInfo mapPhoneAccInfo) {
		
		final ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			{
				final byte[] additionalData = mapPhoneAccInfo.identityPack.additionalInfo.getBytes("UTF-8");

				// each record: type byte, then its bytes
				os.write(1);
				os.write(new byte[]{ });
				os.write(additionalData);
			}
			for(Object item : tickets) {
				final IpwsTickets$IpwsTicketRecord ticket = (IpwsTickets$IpwsTicketRecord)item;
				// A ticket qualifies when it is not returned and was created within the last 60
				// minutes; one created at 10:00 is included at 10:30 but not at 11:01.
				if(!ticket.getBReturned() && ticket.dtCreatedDate.isBeforeNow() && ticket.dtCreatedDate.plusMinutes(60).isAfterNow()) {
					for(Object item2 : ticket.aoData) {
						final IpwsTickets$IpwsTicketRecordData data = (IpwsTickets$IpwsTicketRecordData)item2;
						// Each data item needs non-empty bytes and the current time inside its
						// validity window widened by 5 minutes on each side.
						if(data.sData.length > 0 && data.dtValidFrom.minusMinutes(5).isBeforeNow() && data.dtValidTo.plusMinutes(5).isAfterNow()) {
							os.write(0);
							os.write(new byte[]{ });
							os.write(data.sData);
						}
					}
				}
			}
		}
		catch(IOException ex) {
			// The stream is in memory; the checked exceptions declared by getBytes and
			// write(byte[]) are rethrown unchecked.
			throw new RuntimeException(ex);
		}
		return os.toByteArray();
	}
	
	
	/**
	 * Writes only for a new pair; repeated calls change nothing.
	 */
	public synchronized void setTicketCustSatisNotified(String transCode, String triggerId) {
		final CustSatisNotifId item = new CustSatisNotifId(transCode, triggerId);
		if(!transCodesWtCustSatisNotified.contains(item)) {
			transCodesWtCustSatisNotified.add(item);
			flushAsync();
		}
	}

	/**
	 * Writes only for a new transCode; repeated calls change nothing.
	 */
	public synchronized void setTicketVlakPlusNotified(String transCode) {
		if(!vlakPlusTransCodesNotified.contains(transCode)) {
			vlakPlusTransCodesNotified.add(transCode);
			flushAsync();
		}
	}
	
	/**
	 * A changed value clears baseSharedTickets when bit value 1 is unset, then persists and
	 * broadcasts without trimming files.
	 */
	public synchronized void setSharedTicketFlags(int sharedTicketFlags) {
		if(this.sharedTicketFlags != sharedTicketFlags) {
			this.sharedTicketFlags = sharedTicketFlags;
			if(baseSharedTickets.size() > 0 && (sharedTicketFlags & 1) == 0) {
				baseSharedTickets = ImmutableList.of();
			}
			flushAsync();
			onTicketsChanged(true, false);
		}
	}
	
	public synchronized void setBaseSharedTickets(ImmutableList baseSharedTickets) {
		// Nothing is written or broadcast when EqualsUtils.itemsEqual reports the lists equal.
		if(!EqualsUtils.itemsEqual(this.baseSharedTickets, baseSharedTickets)) {
			this.baseSharedTickets = baseSharedTickets;
			flushAsync();
			onTicketsChanged(true, false);
		}
	}
	
	
	/**
	 * Shared tail of every change: notify receivers, optionally refresh both widgets, write the
	 * file, optionally trim FilesDb to the file idents of the current tickets and the ticket file
	 * types, then let both notification helpers re-check the new state. Callers pass slow as true
	 * where the ticket list itself may have changed.
	 */
	private void onTicketsChanged(boolean refreshWidgets, boolean slow) {
		OnTicketsChangedReceiver.sendBroadcast(context);
		if(refreshWidgets) {
			TicketAppWidgetProvider.refreshGui(context);
			IkAppWidgetProvider.refreshGui(context);
		}
		flushAsync();
		if(slow) {
			final HashSet<CmnCommon$FileIdent> fileIdentsSet = new HashSet<>();
			final HashSet<Integer> fileTypeSet = new HashSet<>();
			for(Object item : tickets) ((IpwsTickets$IpwsTicketRecord)item).addFileIdents(fileIdentsSet);
			IpwsTickets$IpwsTicketRecord.addFileTypes(fileTypeSet);
			gct.getFilesDb().trimDb(fileIdentsSet, fileTypeSet);
		}
		CustomerSatisNotifications.processCustomerSatisNotifs(context);
		VlakPlusNotifications.processVlakPlusNotifs(context);
	}
	
	
	/**
	 * A ticket has unseen updates when it is type 0, has changes on the way, and its sLastChange
	 * differs from the stored seen marker.
	 */
	private ArrayList<IpwsTickets$IpwsTicketRecord> getTicketsWtUnseenUpdates() {
		final ArrayList<IpwsTickets$IpwsTicketRecord> res = new ArrayList<>();
		for(IpwsTickets$IpwsTicketRecord item : tickets) {
			if(item.getType() == 0 && item.hasChangesOnWay() && !EqualsUtils.equalsCheckNull(item.sLastChange, transCodesWtSeenUpdates.get(item.sTransCode))) {
				res.add(item);
			}
		}
		return res;
	}

	
	/**
	 * Appends the ticket and records its index unless its transCode is already present; with
	 * checkRemoved, very old tickets are skipped as well.
	 */
	private static void addTicket(HashMap transCodeToindexMap, ArrayList ticketList, IpwsTickets$IpwsTicketRecord newTicket, boolean checkRemoved) {
		
		if(!transCodeToindexMap.containsKey(newTicket.sTransCode) && (!checkRemoved || !newTicket.isVeryOld())) {
			transCodeToindexMap.put(newTicket.sTransCode, ticketList.size());
			ticketList.add(newTicket);
		}
	}
	
	/**
	 * Swaps in a clone with the new returned state; stored indices stay valid because the list is
	 * changed only with set. Marking a ticket returned also removes its NotificationsDb entry by
	 * target id.
	 */
	private void changeTicketReturned(HashMap transCodeToindexMap, ArrayList ticketList, String transCode, boolean bReturned) {
		
		final Integer idx = (Integer)transCodeToindexMap.get(transCode);
		if(idx != null) {
			final IpwsTickets$IpwsTicketRecord curTicket = (IpwsTickets$IpwsTicketRecord)ticketList.get(idx);
			if(curTicket.getBReturned() != bReturned) {
				ticketList.set(idx, curTicket.cloneWithReturned(bReturned));
				if(bReturned) {
					gct.getNotificationsDb().removeByTargetId(NotificationsDb.NotifCustSatis.getTargetId(curTicket.sTransCode));
				}
			}
		}
	}

	/**
	 * Swaps in a clone with the new compensation state; transCodes missing from the map are
	 * ignored.
	 */
	private static void changeTicketHasCompensation(HashMap transCodeToindexMap, ArrayList ticketList, String transCode, boolean hasCompensation) {
		
		final Integer idx = (Integer)transCodeToindexMap.get(transCode);
		if(idx != null) {
			final IpwsTickets$IpwsTicketRecord curTicket = (IpwsTickets$IpwsTicketRecord)ticketList.get(idx);
			if(curTicket.getHasCompensation() != hasCompensation) {
				ticketList.set(idx, curTicket.cloneWithHasCompensation(hasCompensation));
			}
		}
	}
	
	/**
	 * Compares by identity, so a ticket listing the same train id in both aoThere and aoBack
	 * appears once under that id.
	 */
	private static void addTicketToTrainMap(HashMap trainsMap, IpwsTickets$IpwsTicketRecord item, CmnCommon$ITrainIdDepArr trainId) {
		ArrayList curList = (ArrayList)trainsMap.get(trainId);
		if(curList == null) {
			curList = new ArrayList();
			trainsMap.put(trainId, curList);
		}
		boolean found = false;
		for(Object curItem : curList) {
			if(curItem == item) {
				found = true;
				break;
			}
		}
		if(!found) curList.add(item);
	}
}
