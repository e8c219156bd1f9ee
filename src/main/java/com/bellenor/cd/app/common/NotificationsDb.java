/*
 * Keeps a file-backed list of app notification records and mirrors the records still marked new
 * into one system notification. Records are immutable. Each change builds a fresh ImmutableList
 * and swaps it in while holding the instance lock. onNotificationsDbChanged then reposts or
 * cancels the system notification, schedules an asynchronous file write and sends a local
 * broadcast that OnNotificationsDbChangedReceiver subclasses receive. Records older than 24 hours
 * are dropped on load, on add and on write. Dismissing the system notification reaches
 * OnNotificationsDeleteReceiver, which marks every record old.
 */
package com.bellenor.cd.app.common;

import static com.bellenor.liban.utils.EqualsUtils.equalsCheckNull;
import static com.bellenor.liban.utils.EqualsUtils.hashCodeCheckNull;
import static com.bellenor.liban.utils.FileUtils.readObjsFromFile;
import static com.bellenor.liban.utils.FileUtils.writeObjsToFileAsync;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.bellenor.cd.api.cmn.CmnTrains$GetTrainDetailParamFromNotif;
import com.bellenor.cd.api.cmn.CmnTrains$TrainStopArrId;
import com.bellenor.cd.app.activity.CustSatisActivity;
import com.bellenor.cd.app.activity.MainActivity;
import com.bellenor.cd.app.activity.NotificationsActivity;
import com.bellenor.cd.app.activity.SmsTicketsActivity;
import com.bellenor.cd.app.activity.TdActivity;
import com.bellenor.cd.app.utils.NotificationUtils;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.BaseBroadcastReceivers$BaseLocalReceiverProt;
import com.bellenor.liban.utils.FileUtils.FileObjsStaticInfo;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableList.Builder;

import cz.cd.mujvlak.an.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;

public class NotificationsDb {
	
	/**
	 * Local receiver for the broadcast that onNotificationsDbChanged sends after every change;
	 * subclasses refresh their view in onNotificationsDbChanged.
	 */
	public static abstract class OnNotificationsDbChangedReceiver extends BaseBroadcastReceivers$BaseLocalReceiverProt {
		/**
		 * The action is derived from the class name, so the sender and all receivers share it
		 * without a separate constant.
		 */
		private static final String ACTION = OnNotificationsDbChangedReceiver.class.getName() + ".ACTION";
		public OnNotificationsDbChangedReceiver() {
			super(ACTION);
		}
		/**
		 * When registration succeeds and iHateJava is true, the callback runs at once so the
		 * caller starts in sync with the current records. If registration fails, no callback runs
		 * and false is returned.
		 */
		public boolean register(Context context, boolean iHateJava) {
			if (super.register(context)) {
				if (iHateJava) onNotificationsDbChanged();
				return true;
			} else {
				return false;	
			}
		}
		public static void sendBroadcast(Context context) {
			BaseBroadcastReceivers$BaseLocalReceiverProt.sendBroadcast(context, new Intent(ACTION));
		}
		@Override
		public void onReceiveRegistered(Context context, Intent intent) {
			onNotificationsDbChanged();
		}
		public abstract void onNotificationsDbChanged();
	}
	/**
	 * Set as the delete intent of the system notification. When the user dismisses it, all records
	 * become old. If any were new, the change path runs again and, with no new records left,
	 * cancels the notification.
	 */
	public static class OnNotificationsDeleteReceiver extends BroadcastReceiver {
		public static Intent createIntent(Context context) {
			return new Intent(context, OnNotificationsDeleteReceiver.class);
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			// A receiver has no reference to this instance, so it reaches the database through the
			// global singleton.
			NotificationsDb db = GlobalContext.get().getNotificationsDb();
			db.setAllOld();
		}
	}

	/**
	 * Immutable base record, ordered newest first. Subclasses append their own fields after
	 * super.save, and their stream constructors read the six base fields first. Write order and
	 * read order must stay aligned, or files written earlier will no longer load.
	 */
	public static abstract class NotifRecord extends ApiBase$ApiParcelable implements Comparable {
		private final String ticker;
		private final String title;
		private final String text;
		private final DateTime when;
		private final int notifClass;
		private final boolean isNew;

		public NotifRecord(String ticker, String title, String text, DateTime when, int notifClass, boolean isNew) {
			this.ticker = ticker;
			this.title = title;
			this.text = text;
			this.when = when;
			this.notifClass = notifClass;
			this.isNew = isNew;
		}
		/**
		 * Reads the fields in exactly the order that save writes them.
		 */
		public NotifRecord(ApiDataIO$ApiDataInput in) {
			this(in.readString(), in.readString(), in.readString(), in.readDateTime(), in.readInt(), in.readBoolean());
		}
		@Override
		public void save(ApiDataIO$ApiDataOutput out, int flags) {
			out.write(ticker);
			out.write(title);
			out.write(text);
			out.write(when);
			out.write(notifClass);
			out.write(isNew);
		}
		
		public String getTicker() {
			return ticker;
		}
		public String getTitle() {
			return title;
		}
		public String getText() {
			return text;
		}
		public DateTime getWhen() {
			return when;
		}
		public int getNotifClass() {
			return notifClass;
		}
		public boolean getIsNew() {
			return isNew;
		}
		
		/**
		 * Uses the usual 17/29 combination. isNew is included, so a record and its cloneOld copy
		 * hash differently.
		 */
		@Override
		public int hashCode() {
			int result = 17;
		    result = 29 * result + hashCodeCheckNull(ticker);
			result = 29 * result + hashCodeCheckNull(title);
			result = 29 * result + hashCodeCheckNull(text);
			result = 29 * result + hashCodeCheckNull(when);
			result = 29 * result + notifClass;
			result = 29 * result + (isNew ? 1 : 0);
		    return result;
		}
		/**
		 * Compares all six base fields, using the null-checking helper for the object fields.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof NotifRecord)) return false;
			final NotifRecord other = (NotifRecord)o;
		    return (
		    		equalsCheckNull(this.ticker, other.ticker) &&
		    		equalsCheckNull(this.title, other.title) &&
		    		equalsCheckNull(this.text, other.text) &&
		    		equalsCheckNull(this.when, other.when) &&
		    		this.notifClass == other.notifClass &&
		    		this.isNew == other.isNew
		    		);
		}
		/**
		 * Comparable is raw here, so this overload casts. Passing anything other than a
		 * NotifRecord throws ClassCastException, and Collections.sort in addNotifRecord goes
		 * through this path.
		 */
		@Override
		public int compareTo(Object another) {
			return compareTo((NotifRecord)another);
		}
		/**
		 * Negation reverses the order. For a record at 10:00 against one at 09:00, when.compareTo
		 * gives a positive value, and times -1 that becomes negative, so 10:00 sorts first. when
		 * must not be null.
		 */
		public int compareTo(NotifRecord another) {
			// sort old notif to last place
			return when.compareTo(another.when) * (-1);
		}
		
		// ------------------------------------------------------------------

		public abstract String getTargetId();
		/**
		 * getTargetId groups records for setOldByTargetId and removeByTargetId.
		 * createPendingIntent becomes the tap action when exactly one record is new. cloneOld must
		 * copy every field with isNew set to false.
		 */
		public abstract Intent createIntent(Context context);
		public abstract PendingIntent createPendingIntent(Context context);
		public abstract NotifRecord cloneOld();
	}
	/**
	 * Adds trainId and jumpToTrainOrdering, which are written after the base fields.
	 */
	public static class NotifRecordTrain extends NotifRecord {
		private final String trainId;
		private final boolean jumpToTrainOrdering;
		
		public NotifRecordTrain(String ticker, String title, String text, DateTime when, int notifClass, boolean isNew, String trainId, boolean jumpToTrainOrdering) {
			super(ticker, title, text, when, notifClass, isNew);
			this.trainId = trainId;
			this.jumpToTrainOrdering = jumpToTrainOrdering;
		}
		/**
		 * Reads the six base fields, then trainId, then jumpToTrainOrdering, matching save.
		 */
		public NotifRecordTrain(ApiDataIO$ApiDataInput in) {
			this(in.readString(), in.readString(), in.readString(), in.readDateTime(), in.readInt(), in.readBoolean(), in.readString(), in.readBoolean());
		}
		@Override
		public void save(ApiDataIO$ApiDataOutput out, int flags) {
			super.save(out, flags);
			out.write(trainId);
			out.write(jumpToTrainOrdering);
		}
		
		@Override
		public int hashCode() {
			int result = super.hashCode();
		    result = 29 * result + hashCodeCheckNull(trainId);
		    result = 29 * result + (jumpToTrainOrdering ? 1 : 0);
		    return result;
		}
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof NotifRecordTrain)) return false;
			final NotifRecordTrain other = (NotifRecordTrain)o;
		    return (
		    		super.equals(other) &&
		    		equalsCheckNull(this.trainId, other.trainId) &&
		    		this.jumpToTrainOrdering == other.jumpToTrainOrdering
		    		);
		}
		
		@Override
		public String getTargetId() {
			// A null trainId yields the id "train:null".
			return "train:" + trainId;
		}
		@Override
		public Intent createIntent(Context context) {
			// The detail parameter gets true only when notifClass is 1. The activity mode is
			// chosen from gtdp.isTrainFromConnection(), and the last argument is 3 when
			// jumpToTrainOrdering is set, otherwise -1.
			CmnTrains$GetTrainDetailParamFromNotif gtdp = new CmnTrains$GetTrainDetailParamFromNotif(trainId, getNotifClass() == 1, CmnTrains$TrainStopArrId.INVALID, -1, 2);
			return TdActivity.createIntent(context, gtdp, !gtdp.isTrainFromConnection() ? 2 : 1, null, (jumpToTrainOrdering ? 3 : -1) );
		}
		@Override
		public PendingIntent createPendingIntent(Context context) {
			Intent intent = createIntent(context);
			// addParentStack places TdActivity's declared parent activities under the target, so
			// Back from the notification walks up the app instead of leaving it.
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
			stackBuilder.addParentStack(TdActivity.class);
			stackBuilder.addNextIntent(intent);
			// With request code 0 and FLAG_UPDATE_CURRENT, a matching existing pending intent gets
			// its extras replaced rather than duplicated. FLAG_IMMUTABLE satisfies the explicit
			// mutability flag that newer Android versions require.
			return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		}
		
		@Override
		public NotifRecordTrain cloneOld() {
			// Same data with isNew false, so setAllOld and setOldByTargetId can swap it in place
			// of the original.
			return new NotifRecordTrain(getTicker(), getTitle(), getText(), getWhen(), getNotifClass(), false, trainId, jumpToTrainOrdering);
		}
		
		/**
		 * Rebuilds instances from the stream through the stream constructor.
		 */
		public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
			@Override public NotifRecordTrain create(ApiDataIO$ApiDataInput in) {
				return new NotifRecordTrain(in);
			}
			@Override public NotifRecordTrain[] newArray(int size) {
				return new NotifRecordTrain[size];
			}
		};
	}
	/**
	 * Record keyed by transCode, which is written after the base fields.
	 */
	public static class NotifCustSatis extends NotifRecord {
		private final String transCode;
		
		public NotifCustSatis(String ticker, String title, String text, DateTime when, int notifClass, boolean isNew,
				String transCode) {
			super(ticker, title, text, when, notifClass, isNew);
			this.transCode = transCode;
		}
		public NotifCustSatis(ApiDataIO$ApiDataInput in) {
			this(in.readString(), in.readString(), in.readString(), in.readDateTime(), in.readInt(), in.readBoolean(), 
					in.readString());
		}
		@Override
		public void save(ApiDataIO$ApiDataOutput out, int flags) {
			super.save(out, flags);
			out.write(transCode);
		}

		@Override
		public String getTargetId() {
			// Delegates to the static form, so callers can build the same id from a bare transCode
			// without having a record.
			return getTargetId(this.transCode);
		}
		@Override
		public Intent createIntent(Context context) {
			return CustSatisActivity.createIntent(context, transCode);
		}
		@Override
		public PendingIntent createPendingIntent(Context context) {
			Intent intent = createIntent(context);
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
			stackBuilder.addParentStack(CustSatisActivity.class);
			stackBuilder.addNextIntent(intent);
			return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		}
		
		@Override
		public NotifRecord cloneOld() {
			return new NotifCustSatis(getTicker(), getTitle(), getText(), getWhen(), getNotifClass(), false, transCode);
		}
		
		/**
		 * For example, transCode "ABC" gives "customSatis:ABC", which setOldByTargetId and
		 * removeByTargetId can match.
		 */
		public static String getTargetId(String transCode) {
			return "customSatis:" + transCode;
		}

		public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
			@Override public NotifCustSatis create(ApiDataIO$ApiDataInput in) {
				return new NotifCustSatis(in);
			}
			@Override public NotifCustSatis[] newArray(int size) {
				return new NotifCustSatis[size];
			}
		};
	}
	/**
	 * Record keyed by cityId, which is written after the base fields and included in equals and
	 * hashCode.
	 */
	public static class NotifRecordSmsTicket extends NotifRecord {
		private final String cityId;
		
		public NotifRecordSmsTicket(String ticker, String title, String text, DateTime when,
				int notifClass, boolean isNew, String cityId) {
			super(ticker, title, text, when, notifClass, isNew);
			this.cityId = cityId;
		}
		public NotifRecordSmsTicket(ApiDataIO$ApiDataInput in) {
			this(in.readString(), in.readString(), in.readString(), in.readDateTime(), in.readInt(), in.readBoolean(),
					in.readString());
		}
		@Override
		public void save(ApiDataIO$ApiDataOutput out, int flags) {
			super.save(out, flags);
			out.write(cityId);
		}
		
		@Override
		public int hashCode() {
			int result = super.hashCode();
		    result = 29 * result + hashCodeCheckNull(cityId);
		    return result;
		}
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof NotifRecordSmsTicket)) return false;
			final NotifRecordSmsTicket other = (NotifRecordSmsTicket)o;
		    return (
		    		super.equals(other) &&
		    		equalsCheckNull(this.cityId, other.cityId)
		    		);
		}
		
		@Override
		public String getTargetId() {
			// A null cityId yields "smsTicket:null".
			return "smsTicket:" + cityId;
		}
		@Override
		public Intent createIntent(Context context) {
			return SmsTicketsActivity.createIntent(context, cityId);
		}
		@Override
		public PendingIntent createPendingIntent(Context context) {
			Intent intent = createIntent(context);
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
			stackBuilder.addParentStack(SmsTicketsActivity.class);
			stackBuilder.addNextIntent(intent);
			return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		}
		
		@Override
		public NotifRecordSmsTicket cloneOld() {
			return new NotifRecordSmsTicket(getTicker(), getTitle(), getText(), getWhen(), getNotifClass(), false, cityId);
		}
		
		public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
			@Override public NotifRecordSmsTicket create(ApiDataIO$ApiDataInput in) {
				return new NotifRecordSmsTicket(in);
			}
			@Override public NotifRecordSmsTicket[] newArray(int size) {
				return new NotifRecordSmsTicket[size];
			}
		};
	}
	/**
	 * Record keyed by transCode under the "liftago:" prefix. Tapping it opens MainActivity with 4.
	 */
	public static class NotifLiftago extends NotifRecord {
		private final String transCode;
		
		public NotifLiftago(String ticker, String title, String text, DateTime when, int notifClass, boolean isNew,
				String transCode) {
			super(ticker, title, text, when, notifClass, isNew);
			this.transCode = transCode;
		}
		public NotifLiftago(ApiDataIO$ApiDataInput in) {
			this(in.readString(), in.readString(), in.readString(), in.readDateTime(), in.readInt(), in.readBoolean(), 
					in.readString());
		}
		@Override
		public void save(ApiDataIO$ApiDataOutput out, int flags) {
			super.save(out, flags);
			out.write(transCode);
		}
		
		@Override
		public int hashCode() {
			int result = super.hashCode();
		    result = 29 * result + hashCodeCheckNull(transCode);
		    return result;
		}
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof NotifLiftago)) return false;
			final NotifLiftago other = (NotifLiftago)o;
		    return (
		    		super.equals(other) &&
		    		equalsCheckNull(this.transCode, other.transCode)
		    		);
		}
		
		@Override
		public String getTargetId() {
			return "liftago:" + transCode;
		}
		@Override
		public Intent createIntent(Context context) {
			return MainActivity.createIntent(context, 4);
		}
		@Override
		public PendingIntent createPendingIntent(Context context) {
			Intent intent = createIntent(context);
			// No parent stack is added, so the built task holds only the MainActivity intent.
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
			stackBuilder.addNextIntent(intent);
			return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		}
		
		@Override
		public NotifLiftago cloneOld() {
			return new NotifLiftago(getTicker(), getTitle(), getText(), getWhen(), getNotifClass(), false, transCode);
		}
		
		public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
			@Override public NotifLiftago create(ApiDataIO$ApiDataInput in) {
				return new NotifLiftago(in);
			}
			@Override public NotifLiftago[] newArray(int size) {
				return new NotifLiftago[size];
			}
		};
	}

	
	/**
	 * Java runs the field initializers (info, and notifRecords at 455) before this body, whatever
	 * their position in the file. The value loaded by readObjsFromFile is therefore not
	 * overwritten by the empty initializer.
	 */
	public NotificationsDb(GlobalContext globalContext) {
		context = globalContext.getAndroidContext();
		notifManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		 
		readObjsFromFile(context, info);
	}
	
	/**
	 * Persistence callbacks for the single file. They share getLock(), which already returns this
	 * while fields are still being initialized.
	 */
	private final FileObjsStaticInfo info = new FileObjsStaticInfo(getLock(), "NotificationsDb.obj") {

		@Override
		public void setDefaults() {
			notifRecords = ImmutableList.of();
		}
		@Override
		public void readObjects(ApiDataIO$ApiDataInput in) {
			if (in.getDataAppVersionCode() <= 174) { // data saved by older app versions is discarded
				notifRecords = ImmutableList.of();
			} else {
				// Filtering on load means a stale file never shows records older than 24 hours.
				notifRecords = removeExpiredRecords(in.<NotifRecord>readImmutableListWithNames());
			}
		}
		@Override
		public void writeObjects(ApiDataIO$ApiDataOutput out) {
			// Filters again at write time, so the file holds nothing already expired when it is
			// written.
			out.writeWithNames(removeExpiredRecords(notifRecords), 0);
		}};

	/**
	 * Schedules the write without blocking the caller. It is run after every change from
	 * onNotificationsDbChanged.
	 */
	private void flushAsync() {
		writeObjsToFileAsync(info);
	}
	
	/**
	 * Replaced as a whole, never mutated, so getNotifRecords can return it directly.
	 */
	private ImmutableList<NotifRecord> notifRecords = ImmutableList.of();
	private final Context context;
	private final NotificationManager notifManager;


	public synchronized ImmutableList<NotifRecord> getNotifRecords() {
		return notifRecords;
	}
	

	/**
	 * Copies the list, appends, sorts newest first and drops expired records. Equal records are
	 * not merged, so adding the same record twice keeps both. first is true, so the system
	 * notification shows a ticker and alerts again.
	 */
	public synchronized void addNotifRecord(NotifRecord notifRecord) {
		ArrayList<NotifRecord> newList = new ArrayList<NotifRecord>(notifRecords);
		newList.add(notifRecord);
		Collections.sort(newList);
		notifRecords = removeExpiredRecords(newList);
		onNotificationsDbChanged(true);
	}
	/**
	 * Replaces each record whose target id matches with its old clone and keeps the order. If
	 * nothing matches, the list, the notification and the file stay untouched and no broadcast is
	 * sent.
	 */
	public synchronized void setOldByTargetId(String targetId) {
		Builder<NotifRecord> newList = ImmutableList.builder();
		boolean value = false;
		for (NotifRecord nr : notifRecords) {
			if (equalsCheckNull(nr.getTargetId(), targetId)) {
				newList.add(nr.cloneOld());
				value = true;
			} else {
				newList.add(nr);
			}
		}
		if (value) {
			notifRecords = newList.build();
			onNotificationsDbChanged(false);
		}
	}
	/**
	 * Clones only records that are still new. With none new, it returns without side effects.
	 */
	public synchronized void setAllOld() {
		Builder<NotifRecord> newList = ImmutableList.builder();
		boolean value = false;
		for (NotifRecord nr : notifRecords) {
			if (nr.getIsNew()) {
				newList.add(nr.cloneOld());
				value = true;
			} else {
				newList.add(nr);
			}
		}
		if (value) {
			notifRecords = newList.build();
			onNotificationsDbChanged(false);
		}
	}
	/**
	 * Drops every record whose target id matches. If none match, nothing changes and nothing is
	 * broadcast.
	 */
	public synchronized void removeByTargetId(String targetId) {
		Builder<NotifRecord> newList = ImmutableList.builder();
		boolean value = false;
		for (NotifRecord nr : notifRecords) {
			if (!equalsCheckNull(nr.getTargetId(), targetId)) {
				newList.add(nr);
			} else {
				value = true;
			}
		}
		if (value) {
			notifRecords = newList.build();
			onNotificationsDbChanged(false);
		}
	}

	/**
	 * Runs while the mutators hold the lock. It collects the new records in list order, which
	 * addNotifRecord keeps newest first, so index 0 is the most recent new record.
	 */
	private void onNotificationsDbChanged(boolean first) {
		ArrayList<NotifRecord> newNotifRecords = new ArrayList<NotifRecord>();
		for (NotifRecord nr : notifRecords) {
			if (nr.getIsNew()) newNotifRecords.add(nr);
		}
		
		if (newNotifRecords.size() > 0) {
			Intent delIntent = OnNotificationsDeleteReceiver.createIntent(context);
			// Dismissing the notification broadcasts to OnNotificationsDeleteReceiver.
			PendingIntent delPendingIntent = PendingIntent.getBroadcast(context, 0, delIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				
			NotificationCompat.Builder not =  
				    new NotificationCompat.Builder(context, NotificationUtils.createChannel(context, "Journey", R.string.notif_channel_journeys, true))
				    	.setSmallIcon(R.drawable.stat_sys_logo)
				    	.setLights(context.getResources().getColor(R.color.primary_normal), 1000, 10000)
				    	.setVibrate(new long[] {0, 600})    
			            .setDeleteIntent(delPendingIntent);

			not.setSound(GlobalContext.get().getSharedPrefDb().getOptNotifSoundUri());
			
			// Time and ticker come from the newest new record. The ticker is set only on add.
			// setOnlyAlertOnce(!first) keeps the set-old and remove updates silent; for example, 3
			// new records with one removed shows the number 2 without sound or vibration.
			not.setWhen(newNotifRecords.get(0).getWhen().getMillis())
				.setTicker(first ? newNotifRecords.get(0).getTicker() : null)
				.setNumber(newNotifRecords.size())
				.setOnlyAlertOnce(!first)
				;
			
			// One new record gives its own title, text and tap target, with auto-cancel. Several
			// give a plural title with the count, open NotificationsActivity and are not
			// auto-cancelled.
			if (newNotifRecords.size() == 1) {
				NotifRecord nr = newNotifRecords.get(0);
		        not.setContentTitle(nr.getTitle())
		        	.setContentText(nr.getText())
		        	.setContentIntent(nr.createPendingIntent(context))
		        	.setAutoCancel(true)
		        	.setStyle(new NotificationCompat.BigTextStyle()
			                .bigText(nr.getText()))
		        	;
			} else {
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, NotificationsActivity.createIntent(context), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				
				not.setContentTitle(context.getResources().getQuantityString(R.plurals.notifs_db_notif_title_mult, newNotifRecords.size(), newNotifRecords.size()))
					.setContentText(context.getString(R.string.notifs_db_notif_text_mult))
					.setContentIntent(pendingIntent)
					.setAutoCancel(false)
					.setStyle(null)
					;
			}
	        // The fixed id 1010 makes every post replace the one existing notification rather than
	        // stacking new ones.
	        Notification notif = not.build();
	        // Using the same id for created notification allows apps to update the existing notification in this case
		    if (Build.VERSION.SDK_INT < 33 || notifManager.areNotificationsEnabled()) {
		    	notifManager.notify(1010, notif); 
		    }
		} else {
			// With no new records, the same fixed id is cancelled.
			notifManager.cancel(1010);
		}
		
		// Runs on both branches, so every change is saved and broadcast.
		flushAsync();
		OnNotificationsDbChangedReceiver.sendBroadcast(context);
	}
	
	/**
	 * The cutoff is now minus 86,400,000 ms, which is 24 hours. Only records strictly after it are
	 * kept, in their original order. With now at 12:00 on day 2, a record at 11:59 on day 1 is
	 * dropped and one at 12:01 on day 1 is kept. An empty input gives an empty list, and a null
	 * when throws.
	 */
	private static ImmutableList<NotifRecord> removeExpiredRecords(List<NotifRecord> notifRecords) {
		DateTime olderThanWhen = new DateTime().minus(24*60*60*1000);
		Builder<NotifRecord> newNotifRecords = ImmutableList.builder();
		for (NotifRecord nr : notifRecords) {
			if (nr.getWhen().isAfter(olderThanWhen)) newNotifRecords.add(nr);
		}
		return newNotifRecords.build();
	}
	
	/**
	 * The persistence callbacks and the synchronized methods share this one monitor.
	 */
	public Object getLock() {
		return this;
	}
}
