/*
 * Refreshes the ticket list in the background as a WorkManager job and, when needed, follows up
 * with shared-ticket checks. A run is a chain of server tasks. onStartWorkExt starts the ticket
 * download. Each completion in onTaskCompletedExt then either starts the next task or ends the run
 * with finishWork: after the download comes the shared-ticket state check, and after that the base
 * shared tickets when the lowest flag bit is set. Results go into the tickets database reached
 * through the global context, and notifications follow the input flags set at enqueue time. A
 * static refreshing flag and a local broadcast let screens show progress and the last error.
 */
package com.bellenor.cd.app.work;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.WorkerParameters;

import com.bellenor.cd.api.ipws.IpwsCommon$IIpwsContext;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsParamSessionSimple;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResultSession;
import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsUserAccountIK;
import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsUserAccountIKList;
import com.bellenor.cd.api.ipws.IpwsSharedTickets$IpwsBaseSharedTicketResult;
import com.bellenor.cd.api.ipws.IpwsSharedTickets$IpwsCheckSharedTicketStateResult;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsGetTicketsParam;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTicketRecord;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTicketsHistory;
import com.bellenor.cd.app.activity.MainActivity;
import com.bellenor.cd.app.activity.TicketsCurrentActivity;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.common.MP;
import com.bellenor.cd.app.utils.NotificationUtils;
import com.bellenor.liban.base.BaseBroadcastReceivers$BaseLocalReceiverProt;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskWorker;
import com.bellenor.liban.utils.JSONUtils;
import com.bellenor.liban.utils.LogUtils;

import cz.cd.mujvlak.an.R;
import cz.solretra.mapphonelib.api.MapPhoneAccountInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketsSyncWorker extends TaskWorker {
	private static final String TAG = TicketsSyncWorker.class.getSimpleName();

	/**
	 * Global context fetched at the start of each run; every completion branch reaches the
	 * databases and analytics through it, so it must be set before the first executeTask.
	 */
	private GlobalContext gct;


	/**
	 * Process-wide flag, set true when a run starts its download and false once the download
	 * result arrives or the run finishes; screens read it through getIsRefreshingTickets.
	 */
	private static boolean isRefreshingTickets = false;
	public static boolean getIsRefreshingTickets() {
		return isRefreshingTickets;
	}

	/**
	 * Elapsed-realtime value of the last accepted enqueue, used only for throttling; zero means no
	 * enqueue yet.
	 */
	private static long enqueueTimestamp = 0;
	/**
	 * Passes null for the custom title, text and transaction id, so requests made this way never
	 * raise the custom-text notification.
	 */
	public static synchronized void enqueueWorkIfCan(boolean showNotifIfAnyNewOrFail, boolean showNotifTicketChangeIfFail, boolean ack, boolean throttle, boolean shouldCheckSharedTickets) {
		enqueueWorkIfCan(showNotifIfAnyNewOrFail, showNotifTicketChangeIfFail, ack, throttle, shouldCheckSharedTickets, null, null, null);
	}

	public static synchronized void enqueueWorkIfCan(boolean showNotifIfAnyNewOrFail, boolean showNotifTicketChangeIfFail, boolean ack, boolean throttle, boolean shouldCheckSharedTickets, String notifTitle, String notifText, String transId) {
		// A throttled call is dropped within 3000 ms of the last accepted enqueue: last at 10,000
		// ms and now 12,500 ms gives 2,500 and returns, while at 13,001 ms it goes through.
		// Unthrottled calls also move the timestamp, so they hold off throttled calls that follow
		// them.
		if (throttle && Math.abs(SystemClock.elapsedRealtime()-enqueueTimestamp) <= 3000) return;
		enqueueTimestamp = SystemClock.elapsedRealtime();

		// The job waits for a connected network, and every caller choice travels in the input
		// data, because WorkManager builds the worker and it reads them back through getInputData.
		WorkRequest.Builder builder = new OneTimeWorkRequest.Builder(TicketsSyncWorker.class)
				.setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
				.setInputData(new Data.Builder()
						.putBoolean(Keys.BUNDLE_SHOW_NOTIF_IF_ANY_NEW_OR_FAIL, showNotifIfAnyNewOrFail)
						.putBoolean(Keys.BUNDLE_SHOW_NOTIF_TICKET_CHANGE_IF_FAIL, showNotifTicketChangeIfFail)
						.putBoolean(Keys.BUNDLE_ACK, ack)
						.putString(Keys.NotifTitle, notifTitle)
						.putString(Keys.NotifText, notifText)
						.putString(Keys.TransId, transId)
						.putBoolean(Keys.BUNDLE_SHOULD_CHECK_SHARED_TICKETS, shouldCheckSharedTickets)
						.build()
				);
		WorkManager.getInstance().enqueue(builder.build());
	}

	public TicketsSyncWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
		super(context, workerParams);
	}

	@Override
	protected void onStartWorkExt() {
		LogUtils.d(TAG, "onStartWorkExt");
		gct = GlobalContext.get();

		// The flag and an empty-message broadcast tell listeners that a refresh is under way
		// before the download task starts.
		isRefreshingTickets = true;
		OnTicketsServiceProgressReceiver.sendBroadcast(getApplicationContext(), "");

		// Request parameters are built from the local ticket store, so the server answers relative
		// to what the device already holds.
		IpwsTickets$IpwsGetTicketsParam param2 = new IpwsTickets$IpwsGetTicketsParam(gct.getTicketsDb().createSynchronizeTicketsParam());

		// The start time rides in the task bundle so the completion handler can report the load
		// duration to analytics.
		Bundle bundle = new Bundle();
		bundle.putLong("loadTimeStamp", SystemClock.elapsedRealtime());
		executeTask(TASK_GET_TICKETS, param2, bundle, false);
	}

	private static final String TASK_GET_TICKETS = "TASK_GET_TICKETS";
	private static final String TASK_CHECK_SHARED_TICKET_STATE = "TASK_CHECK_SHARED_TICKET_STATE";
	private static final String TASK_GET_BASE_SHARED_TICKETS = "TASK_GET_BASE_SHARED_TICKETS";
	/**
	 * Receives each finished task by name. Every known branch ends either by starting the next
	 * task or by calling finishWork, and an unknown name throws.
	 */
	@Override
	protected void onTaskCompletedExt(String taskName, TaskInterfaces$ITaskResult taskResult, Bundle bundle) {
		if (taskName.equals(TASK_GET_TICKETS)) {
			IpwsCommon$IpwsResultSession result = (IpwsCommon$IpwsResultSession)taskResult;
			// The value is read before validity is checked; below it is only used where the result
			// is valid or where a short-circuit keeps it from being touched.
			IpwsTickets$IpwsTicketsHistory ticketsHistory = (IpwsTickets$IpwsTicketsHistory)result.getValue();

			gct.getAnalytics().sendTimingIfCan("Tickets", "online", bundle.getLong("loadTimeStamp"));

			isRefreshingTickets = false;
			Context context = getApplicationContext();
			// Listeners get the server error text on failure and an empty string on success.
			OnTicketsServiceProgressReceiver.sendBroadcast(context, result.isValidResult() ? "" : result.getError().getMsg(gct));

			boolean restoredAny = false;
			if (result.isValidResult()) {
				// Stores the downloaded history under the login email; the third argument is the
				// inverse of the ack input flag.
				gct.getTicketsDb().setTicketsHistory(ticketsHistory, result.loginEmail, !getInputData().getBoolean(Keys.BUNDLE_ACK, false));
				// Restored tickets force the new-tickets notification below even when the caller
				// did not ask for it, and this can only happen on a valid result.
				restoredAny = !ticketsHistory.aoRestored.isEmpty();
			} else {
				LogUtils.e(TAG, "onTaskCompleted: TASK_GET_TICKETS: invalid result: errMessage: " + result.getError().getMsg(gct));
			}

			// Shown when requested or when something was restored, and then only on failure or
			// with at least one new ticket; on failure the second clause is already true, so the
			// history is never read. Example: flag false, nothing restored and 3 new tickets gives
			// no notification.
			if ((getInputData().getBoolean(Keys.BUNDLE_SHOW_NOTIF_IF_ANY_NEW_OR_FAIL, false) || restoredAny) && (!result.isValidResult() || ticketsHistory.getNewTicketsCount() > 0)) {
				final TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
				// The back stack opens the main screen, and adds the current-tickets screen only
				// when the stored account list holds a VIK or OIK entry.
				stackBuilder.addNextIntent(MainActivity.createIntent(context, 4));
				if (gct.getCommonDb().getIkList() != null && gct.getCommonDb().getIkList().tryFindVikOrOik() != null) {
					stackBuilder.addNextIntent(TicketsCurrentActivity.createIntent(context, 4));
				}
				final PendingIntent resultPendingIntent;

				int sdk = android.os.Build.VERSION.SDK_INT;
				// FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so
				// a tap opens the newest stack; all three notifications here use that same request
				// code.
				if (sdk >= Build.VERSION_CODES.HONEYCOMB) resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				else resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT);

				// Icon, ticker and title switch between success and failure, and between one and
				// several new tickets, where a count above 1 picks the plural texts.
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, NotificationUtils.createChannel(context, "NewTickets", R.string.notif_channel_new_tickets, true))
						.setSmallIcon(result.isValidResult() ? R.drawable.stat_sys_logo : R.drawable.stat_sys_sync_failed)
						.setTicker(context.getString(result.isValidResult() ? (ticketsHistory.getNewTicketsCount() > 1 ? R.string.tickets_notif_gcm_succ_ticker_mult : R.string.tickets_notif_gcm_succ_ticker_single) : R.string.tickets_notif_gcm_failed_ticker))
						.setContentTitle(context.getString(result.isValidResult() ? (ticketsHistory.getNewTicketsCount() > 1 ? R.string.tickets_notif_gcm_succ_title_mult : R.string.tickets_notif_gcm_succ_title_single) : R.string.tickets_notif_gcm_failed_title))
						.setContentText(context.getString(result.isValidResult() ? R.string.tickets_notif_gcm_succ_text : R.string.tickets_notif_gcm_failed_text))
						.setAutoCancel(true)
						.setContentIntent(resultPendingIntent)
						.setLights(context.getResources().getColor(R.color.primary_normal), 1000, 10000)
						.setSound(gct.getSharedPrefDb().getOptNotifSoundUri())
						.setVibrate(new long[] { 0, 600 });

				NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				// From API 33 (Tiramisu) the notification is posted only when the app's
				// notifications are enabled.
				if (sdk < Build.VERSION_CODES.TIRAMISU || mNotificationManager.areNotificationsEnabled()) {
					mNotificationManager.notify(Keys.NOTIF_ID_NEW_TICKETS_SERVICE, mBuilder.build());
				}
			}

			// Failure notice for refreshes triggered by a ticket change. It uses the same id as
			// the new-tickets notification, so when both fire it replaces that one.
			if (getInputData().getBoolean(Keys.BUNDLE_SHOW_NOTIF_TICKET_CHANGE_IF_FAIL, false) && !result.isValidResult()) {
				final TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
				stackBuilder.addNextIntent(MainActivity.createIntent(context, 4));
				if (gct.getCommonDb().getIkList() != null && gct.getCommonDb().getIkList().tryFindVikOrOik() != null) {
					stackBuilder.addNextIntent(TicketsCurrentActivity.createIntent(context, 4));
				}
				final PendingIntent resultPendingIntent;

				int sdk = android.os.Build.VERSION.SDK_INT;
				if (sdk >= Build.VERSION_CODES.HONEYCOMB) resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				else resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT);

				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, NotificationUtils.createChannel(context, "TicketChange", R.string.notif_channel_important, true))
						.setSmallIcon(R.drawable.stat_sys_sync_failed)
						.setTicker(context.getString(R.string.tickets_notif_change_gcm_failed_ticker))
						.setContentTitle(context.getString(R.string.tickets_notif_change_gcm_failed_title))
						.setContentText(context.getString(result.isValidResult() ? R.string.tickets_notif_gcm_succ_text : R.string.tickets_notif_gcm_failed_text))
						.setAutoCancel(true)
						.setContentIntent(resultPendingIntent)
						.setLights(context.getResources().getColor(R.color.primary_normal), 1000, 10000)
						.setSound(gct.getSharedPrefDb().getOptNotifSoundUri())
						.setVibrate(new long[] { 0, 600 });

				NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				if (sdk < Build.VERSION_CODES.TIRAMISU || mNotificationManager.areNotificationsEnabled()) {
					mNotificationManager.notify(Keys.NOTIF_ID_NEW_TICKETS_SERVICE, mBuilder.build());
				}
			}

			// Title and text supplied by the caller at enqueue; absent or empty text skips this
			// notification.
			if (!TextUtils.isEmpty(getInputData().getString(Keys.NotifText))) {
				String notifTitle = getInputData().getString(Keys.NotifTitle);
				String notifText = getInputData().getString(Keys.NotifText);
				String transId = getInputData().getString(Keys.TransId);

				// The ticket is looked up by transaction id after the new history has been stored,
				// so a ticket that arrived in this download can be found.
				IpwsTickets$IpwsTicketRecord ticketOrNull =  !TextUtils.isEmpty(transId) ? gct.getTicketsDb().tryFindTicket(transId) : null;

				TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
				// With a found ticket and a valid download, a tap opens the main screen scrolled
				// to that ticket; otherwise it opens the main screen with the current-tickets
				// screen on top.
				if (ticketOrNull != null && result.isValidResult()) {
					ArrayList<IpwsTickets$IpwsTicketRecord> ticketRecordsToScroll = new ArrayList<>();
					ticketRecordsToScroll.add(ticketOrNull);
					stackBuilder.addNextIntent(MainActivity.createIntent(context, 4, 0, ticketRecordsToScroll));
				} else {
					stackBuilder.addNextIntent(MainActivity.createIntent(context, 4));
					stackBuilder.addNextIntent(TicketsCurrentActivity.createIntent(context, 4));
				}

				int sdk = android.os.Build.VERSION.SDK_INT;
				PendingIntent resultPendingIntent;
				if (sdk >= Build.VERSION_CODES.HONEYCOMB) resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				else resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT);

				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, NotificationUtils.createChannel(context, "TicketChange", R.string.notif_channel_important, true))
						.setSmallIcon(R.drawable.stat_sys_logo)
						.setContentTitle(notifTitle)
						.setContentText(notifText)
						.setAutoCancel(true)
						.setContentIntent(resultPendingIntent)
						.setLights(context.getResources().getColor(R.color.primary_normal), 1000, 10000)
						.setSound(gct.getSharedPrefDb().getOptNotifSoundUri())
						.setStyle(new NotificationCompat.BigTextStyle().bigText(notifText))
						.setVibrate(new long[] { 0, 600 });

				NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				if (sdk < Build.VERSION_CODES.TIRAMISU || mNotificationManager.areNotificationsEnabled()) {
					// Uses its own id, so it stands beside the new-tickets notification instead of
					// replacing it.
					mNotificationManager.notify(Keys.NOTIF_ID_NEW_TICKET_CHANGE_SERVICE, mBuilder.build());
				}
			}


			// The shared-ticket follow-up runs only after a valid download; a failed download ends
			// the run as a failure.
			if (taskResult.isValidResult()) {
				boolean shouldCheckSharedTickets = getInputData().getBoolean(Keys.BUNDLE_SHOULD_CHECK_SHARED_TICKETS, false);
				// The check is forced when the caller asked for it, when the store already holds
				// base shared tickets, or when the stored shared flags are nonzero. Failing these,
				// any ticket with a nonzero shared type or a non-empty base transaction code
				// triggers it.
				if (!shouldCheckSharedTickets && (gct.getTicketsDb().getBaseSharedTickets().size() > 0 || gct.getTicketsDb().getSharedTicketFlags() != 0))
					shouldCheckSharedTickets = true;
				if (!shouldCheckSharedTickets) {
					for (IpwsTickets$IpwsTicketRecord ticketRecord : gct.getTicketsDb().getTickets()) {
						if (ticketRecord.iSharedType != 0 || (!TextUtils.isEmpty(ticketRecord.sSharedBaseTransCode))) {
							shouldCheckSharedTickets = true;
							break;
						}
					}
				}

				if (shouldCheckSharedTickets) {
					try {
						IpwsSessionAndLogin$IpwsUserAccountIKList ikList = gct.getCommonDb().getIkList();
						JSONObject data = new JSONObject();

						IpwsSessionAndLogin$IpwsUserAccountIK vik = null;
						MapPhoneAccountInfo accountInfo = null;
						// hasVIK is true only if login info exists, the account list has a VIK,
						// the phone-account lookup finds that card number, and the account has an
						// identity pack and status ACTIVE_BOUND. The assignments inside the chain
						// stop at the first test that fails.
						boolean hasVik = gct.getCommonDb().getLoginInfo() != null && ikList != null
								&& (vik = ikList.tryFindVikOnly()) != null
								&& (accountInfo = MP.tryFindAccount(vik.sCardNum)) != null
								&& accountInfo.identityPack != null
								&& accountInfo.status == MapPhoneAccountInfo.Status.ACTIVE_BOUND;

						data.put("hasVIK", hasVik);

						// The reply is parsed from its "d" object, and its completion comes back
						// through this same method under the check-state task name.
						executeTask(TASK_CHECK_SHARED_TICKET_STATE, new IpwsCommon$IpwsParamSessionSimple(0, "CheckSharedTicketState", data) {
							@Override
							protected Object parseResultJson(IpwsCommon$IIpwsContext apiContext, @NonNull TaskInterfaces$ITask task, JSONObject json) {
								return new IpwsSharedTickets$IpwsCheckSharedTicketStateResult(JSONUtils.optJSONObjectNotNull(json, "d"));
							}
						}, null, false);

					} catch (JSONException e) {
						throw new RuntimeException(e);
					}
				} else {
					// Nothing shared to check, so the run ends successfully here.
					finishWork(Result.success());
				}
			} else {
				finishWork(Result.failure());
			}

		} else if (taskName.equals(TASK_CHECK_SHARED_TICKET_STATE)) {
			if (taskResult.isValidResult()) {
				IpwsSharedTickets$IpwsCheckSharedTicketStateResult result = (IpwsSharedTickets$IpwsCheckSharedTicketStateResult)((IpwsCommon$IpwsResultSession)taskResult).getValue();
				// Flags are stored even when zero, which switches off the stored-flags trigger for
				// later runs.
				gct.getTicketsDb().setSharedTicketFlags(result.iFlags);
				// The lowest flag bit asks for the base shared tickets: flags 1 or 3 fetch them,
				// while flags 0 or 2 finish the run now.
				if ((result.iFlags & 1) != 0) {
					executeTask(TASK_GET_BASE_SHARED_TICKETS, new IpwsCommon$IpwsParamSessionSimple(0, "GetBaseSharedTickets", new JSONObject()) {
						@Override
						protected Object parseResultJson(IpwsCommon$IIpwsContext apiContext, @NonNull TaskInterfaces$ITask task, JSONObject json) throws JSONException {
							return new IpwsSharedTickets$IpwsBaseSharedTicketResult(JSONUtils.optJSONObjectNotNull(json, "d"));
						}
					}, null, false);
				} else {
					finishWork(Result.success());
				}
			} else {
				LogUtils.e(TAG, "onTaskCompleted: TASK_CHECK_SHARED_TICKET_STATE: invalid result: errMessage: " + taskResult.getError().getMsg(gct));
				finishWork(Result.failure());
			}

		} else if (taskName.equals(TASK_GET_BASE_SHARED_TICKETS)) {
			if (taskResult.isValidResult()) {
				IpwsSharedTickets$IpwsBaseSharedTicketResult result = (IpwsSharedTickets$IpwsBaseSharedTicketResult)((IpwsCommon$IpwsResultSession)taskResult).getValue();
				// Replaces the stored base shared tickets with the server list; a non-empty list
				// makes later runs check the shared state again.
				gct.getTicketsDb().setBaseSharedTickets(result.aoBaseTickets);
				finishWork(Result.success());
			} else {
				LogUtils.e(TAG, "onTaskCompleted: TASK_GET_BASE_SHARED_TICKETS: invalid result: errMessage: " + taskResult.getError().getMsg(gct));
				finishWork(Result.failure());
			}

		} else {
			throw new Exceptions$NotImplementedException();
		}
	}

	@Override
	protected void onFinishWorkExt() {
		super.onFinishWorkExt();
		LogUtils.d(TAG, "onFinishWorkExt");
		// Clears the flag on every finish path, including the shared-ticket steps, and broadcasts
		// an empty message so listeners see the refresh end.
		isRefreshingTickets = false;
		OnTicketsServiceProgressReceiver.sendBroadcast(getApplicationContext(), "");
	}

	/**
	 * Local broadcast receiver for refresh progress; subclasses implement
	 * onTicketsServiceProgress, and an empty message means no error.
	 */
	public static abstract class OnTicketsServiceProgressReceiver extends BaseBroadcastReceivers$BaseLocalReceiverProt {
		/**
		 * The action string is built from the class name, so senders and receivers share one
		 * value.
		 */
		private static final String ACTION = OnTicketsServiceProgressReceiver.class.getName()+".ACTION";
		public OnTicketsServiceProgressReceiver() { super(ACTION); }
		/**
		 * With sendInitial, a successful registration at once calls the callback with an empty
		 * message, so a screen can set its state without waiting for the next broadcast.
		 */
		public boolean register(Context context, boolean sendInitial) {
			if (super.register(context)) {
				if (sendInitial)
					onTicketsServiceProgress("");
				return true;
			} else
				return false;
		}

		public static void sendBroadcast(Context context, String optErrMsg) {
			Intent intent = new Intent(ACTION);
			intent.putExtra("optErrMsg", optErrMsg);
			BaseBroadcastReceivers$BaseLocalReceiverProt.sendBroadcast(context, intent);
		}

		@Override
		public void onReceiveRegistered(Context context, Intent intent) {
			onTicketsServiceProgress(intent.getStringExtra("optErrMsg"));
		}
		public abstract void onTicketsServiceProgress(String optErrMsg);
	}

	/**
	 * Input-data keys shared by enqueueWorkIfCan and the completion handler, plus the two
	 * notification ids.
	 */
	private static class Keys {
		public static final String BUNDLE_SHOW_NOTIF_IF_ANY_NEW_OR_FAIL = "BUNDLE_SHOW_NOTIF_IF_ANY_NEW_OR_FAIL";
		public static final String BUNDLE_SHOW_NOTIF_TICKET_CHANGE_IF_FAIL = "BUNDLE_SHOW_NOTIF_TICKET_CHANGE_IF_FAIL";
		public static final String BUNDLE_ACK = "BUNDLE_ACK";
		public static final String NotifTitle = "NotifTitle";
		public static final String NotifText = "NotifText";
		public static final String TransId = "TransId";
		public static final String BUNDLE_SHOULD_CHECK_SHARED_TICKETS = "BUNDLE_SHOULD_CHECK_SHARED_TICKETS";
		public static final int NOTIF_ID_NEW_TICKETS_SERVICE = 1011;
		public static final int NOTIF_ID_NEW_TICKET_CHANGE_SERVICE = 1028;
	}
}
