/*
 * Handles Firebase Cloud Messaging callbacks for a refreshed push token and for incoming messages.
 * On a new token it clears the stored IPWS registration, queues re-registration when the user's
 * notification switch is on, and, if an account from the IK list is found by MP, sends the token
 * through MapPhone; a must-send flag stays set unless that call succeeds. Messages with a
 * notification payload flag IK state for sync and post a fixed-id notification that opens
 * MainActivity. Data-only messages are routed by their "cl" field to store a notification record,
 * enqueue ticket sync, or post an alert notification. Two static helpers turn missing data keys
 * into "" or false, so the values they return are never null.
 */
package com.bellenor.cd.app.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.bellenor.cd.api.ipws.IpwsOthers$IpwsAlertKey;
import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsUserAccountIK;
import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsUserAccountIKList;
import com.bellenor.cd.api.ipws.IpwsUtils;
import com.bellenor.cd.app.activity.AlertActivity;
import com.bellenor.cd.app.activity.MainActivity;
import com.bellenor.cd.app.activity.NotifManagerActivity;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.common.MP;
import com.bellenor.cd.app.common.MapPhoneTasks$MpParam;
import com.bellenor.cd.app.common.MapPhoneTasks$MpResult;
import com.bellenor.cd.app.common.NotificationsDb.NotifLiftago;
import com.bellenor.cd.app.common.NotificationsDb.NotifRecordSmsTicket;
import com.bellenor.cd.app.common.NotificationsDb.NotifRecordTrain;
import com.bellenor.cd.app.download.CheckUpdatesWorker;
import com.bellenor.cd.app.utils.NotificationUtils;
import com.bellenor.cd.app.work.NotifRegisterWorker;
import com.bellenor.cd.app.work.TicketsSyncWorker;
import com.bellenor.liban.task.TaskCommon$TaskParam;
import com.bellenor.liban.task.TaskCommon$TaskResultBase;
import com.bellenor.liban.task.TaskCommon$TaskSimple;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.utils.LogUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import cz.cd.mujvlak.an.R;
import cz.solretra.mapphonelib.api.MapPhone;
import cz.solretra.mapphonelib.api.MapPhoneStatus;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();


    @Override
    public void onNewToken(String refreshedToken) {
        super.onNewToken(refreshedToken);
        LogUtils.d(TAG, "Refreshed token received");

        // The switch is read before the stored registration is cleared, and the value decides
        // whether a new registration is queued.
        GlobalContext gctx = GlobalContext.get();
        boolean notifsEnabled = gctx.getSharedPrefDb().getNotifSwitch();

        // Token has to be registered at IPWS again (if notifications switch is enabled)
        gctx.setFirebaseTokenRegisteredAtIpws("");

        // Only when the switch is on is the registration worker enqueued; otherwise the cleared
        // marker stays empty and the token remains unregistered at IPWS.
        if (notifsEnabled)
            NotifRegisterWorker.enqueueWork(null);

        // Send the new push token to the MP server
        IpwsSessionAndLogin$IpwsUserAccountIKList ikList = gctx.getCommonDb().getIkList();

        // A null IK list gives no account, so the MapPhone update below is skipped entirely.
        IpwsSessionAndLogin$IpwsUserAccountIK vikOik = (ikList != null) ? ikList.tryFindVikOrOik() : null;
        if (vikOik != null && MP.tryFindAccount(vikOik.sCardNum) != null) {
            // The flag is raised before the attempt, so it stays true unless the update below
            // succeeds.
            gctx.getCommonDb().setMustSendFirebaseToken(true);

            // Anonymous parameter whose createResult sends the new token to MapPhone via
            // updatePushDeviceID and returns the resulting status.
            TaskCommon$TaskParam taskSt = new MapPhoneTasks$MpParam() {

                @Override
                public MapPhoneStatus createResult(GlobalContext gCtx, TaskInterfaces$ITask task) {
                    return MapPhone.getInstance().updatePushDeviceID(refreshedToken);
                }
            };
            // createResult is called directly on the current thread with a TaskSimple wrapping the
            // parameter, so the network call finishes before this method returns.
            TaskCommon$TaskResultBase res = (MapPhoneTasks$MpResult) taskSt.createResult(GlobalContext.get(), new TaskCommon$TaskSimple(taskSt, null));
            // On success the must-send flag is cleared; on failure only the error text is logged
            // and the flag stays true.
            if (res.isValidResult()) {
                GlobalContext.get().getCommonDb().setMustSendFirebaseToken(false);
            } else {
                LogUtils.e(TAG, "Error while trying to send firebase token to MP server: " + res.getError().getMsg(GlobalContext.get()));
            }
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        LogUtils.d(TAG, "From: " + remoteMessage.getFrom());


        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            LogUtils.d(TAG, remoteMessage.getNotification().getTitle() + ": " + remoteMessage.getNotification().getBody());
            // IK state is marked as needing sync before the notification is built, so this happens
            // even when posting is later skipped.
            GlobalContext.get().getCommonDb().setIkMustSyncState(true, true, false);

            // The username and event extras are copied from the data map; a missing key puts a
            // null extra.
            Intent intent = MainActivity.createIntent(this, 1);
            intent.putExtra("username", remoteMessage.getData().get("username"));
            intent.putExtra("event", remoteMessage.getData().get("event"));


            // Request code 0 with FLAG_UPDATE_CURRENT makes each such message reuse one
            // PendingIntent and overwrite its extras with the latest username and event.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // The channel is created or looked up through NotificationUtils with the inkarta
            // channel id, and its id is passed to the builder.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this,
                    NotificationUtils.createChannel(this, getString(R.string.notif_channel_inkarta_id), R.string.notif_channel_inkarta, true))
                    .setSmallIcon(R.drawable.stat_sys_logo)
                    .setColor(getResources().getColor(R.color.primary_normal))
                    .setLights(getResources().getColor(R.color.primary_normal), 1000, 10000)
                    .setVibrate(new long[]{0, 600})
                    .setSound(GlobalContext.get().getSharedPrefDb().getOptNotifSoundUri())
                    .setContentTitle(remoteMessage.getNotification().getTitle())
                    .setContentText(remoteMessage.getNotification().getBody());

            builder.setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(remoteMessage.getNotification().getBody()));
            Notification notif = builder.build();

            // A fixed id means each new notification-payload message replaces the previous one
            // instead of stacking.
            int notifyID = 1014;

            NotificationManager mNotificationManager;
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // From Android 13 (TIRAMISU) the notification is posted only when
            // areNotificationsEnabled is true; on older versions notify is always called.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || mNotificationManager.areNotificationsEnabled())
                mNotificationManager.notify(notifyID, notif);
        } else {
            // Data-only messages carry everything in the data map, and "cl" selects how they are
            // handled.
            RemoteMessage msg = remoteMessage;

            Map<String, String> data = msg.getData();
            String sClass = data.get("cl");

            // Outside production mode every key and value is logged, one pair per line, for
            // example "cl: 3" then "title: ...".
            if (!GlobalContext.get().getAppIsInProductionMode()) {
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, String> it : data.entrySet()) {
                    sb.append(it.getKey());
                    sb.append(": ");
                    sb.append(it.getValue());
                    sb.append("\n");
                }
                LogUtils.d(TAG, sb.toString());
            }

            // A missing or empty "cl" means the message is silently ignored.
            if (!TextUtils.isEmpty(sClass)) {
                int classNum = Integer.parseInt(sClass);
                switch (classNum) {
                    case 2:
                    // Classes 1 and 2 share one record type and differ only in the log label and
                    // the classNum stored in the record; "trO" is parsed by getBoolean.
                    case 1:
                        LogUtils.i(TAG, "Received message: " + (classNum == 2 ? "Train" : "Connection"));
                        // Missing "time" reaches convertJSONToDateTime as an empty string, because
                        // getStringNotNull never returns null.
                        NotifRecordTrain notifRecord = new NotifRecordTrain(
                                getStringNotNull(data, "ticker"),
                                getStringNotNull(data, "title"),
                                getStringNotNull(data, "text"),
                                IpwsUtils.convertJSONToDateTime(getStringNotNull(data, "time")),
                                classNum,
                                true,
                                getStringNotNull(data, "trId"),
                                getBoolean(data, "trO")
                        );
                        GlobalContext.get().getNotificationsDb().addNotifRecord(notifRecord);
                        break;
                    case 3:
                        LogUtils.i(TAG, "Received message: SMS Ticket");
                        // Class 3 stores an SMS ticket record whose extra field comes from "cId".
                        NotifRecordSmsTicket smsTicketRecord = new NotifRecordSmsTicket(
                                getStringNotNull(data, "ticker"),
                                getStringNotNull(data, "title"),
                                getStringNotNull(data, "text"),
                                IpwsUtils.convertJSONToDateTime(getStringNotNull(data, "time")),
                                classNum,
                                true,
                                getStringNotNull(data, "cId")
                        );
                        GlobalContext.get().getNotificationsDb().addNotifRecord(smsTicketRecord);
                        break;
                    case 4:
                        // The ticket id appears only in the log; the sync worker is not given it.
                        String id = getStringNotNull(data, "tId");
                        LogUtils.i(TAG, "Received message: Ticket updated: " + id);
                        TicketsSyncWorker.enqueueWorkIfCan(false, true, false, false, true);
                        break;
                    case 5:
                        String compensationTicketId = getStringNotNull(data, "tId");
                        LogUtils.i(TAG, "Received message: Ticket delay compensation: " + compensationTicketId);
                        // Class 5 also enqueues ticket sync but with a different flag set, passing
                        // the title, text and ticket id for the worker to use.
                        TicketsSyncWorker.enqueueWorkIfCan(false, false, false, false, true,
                                getStringNotNull(data, "title"),
                                getStringNotNull(data, "text"),
                                compensationTicketId);
                        break;
                    case 6:
                        // Class 6 stores a third record type whose id is read from "cId", the same
                        // key class 3 uses.
                        String jayneID = getStringNotNull(data, "cId");
                        LogUtils.i(TAG, "Received message: Liftago: " + jayneID);
                        NotifLiftago liftagoRecord = new NotifLiftago(
                                getStringNotNull(data, "ticker"),
                                getStringNotNull(data, "title"),
                                getStringNotNull(data, "text"),
                                IpwsUtils.convertJSONToDateTime(getStringNotNull(data, "time")),
                                classNum,
                                true,
                                jayneID
                        );
                        GlobalContext.get().getNotificationsDb().addNotifRecord(liftagoRecord);
                        break;
                    case 0:
                        LogUtils.i(TAG, "Received message: new ticket");
                        // Class 0 enqueues ticket sync with the first flag set, unlike classes 4
                        // and 5.
                        TicketsSyncWorker.enqueueWorkIfCan(true, false, false, false, true);
                        break;
                    case 10:
                        LogUtils.i(TAG, "Received message: Mass");
                        // massId stays 0 when the key is missing (parsing "" throws and is caught)
                        // or is not a number.
                        int ipwsMassId = 0;
                        try {
                            ipwsMassId = Integer.parseInt(getStringNotNull(data, "massId"));
                        } catch (Exception e) {
                        }

                        // The back stack puts MainActivity under AlertActivity, so leaving the
                        // alert returns to the main screen.
                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                        stackBuilder.addNextIntent(MainActivity.createIntent(this, 1));
                        stackBuilder.addNextIntent(AlertActivity.createIntentForAlert(this, new IpwsOthers$IpwsAlertKey(0, ipwsMassId)));

                        String alertText = getStringNotNull(data, "text");

                        // Channel id "Mass" with the important-channel name is shared with classes
                        // 20 and 21.
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,
                                NotificationUtils.createChannel(this, "Mass", R.string.notif_channel_important, true))
                                .setSmallIcon(R.drawable.stat_sys_logo)
                                .setLights(getResources().getColor(R.color.primary_normal), 1000, 10000)
                                .setVibrate(new long[]{0, 600})
                                .setSound(GlobalContext.get().getSharedPrefDb().getOptNotifSoundUri())
                                .setWhen(IpwsUtils.convertJSONToDateTime(getStringNotNull(data, "time")).getMillis())
                                .setTicker(getStringNotNull(data, "ticker"))
                                .setContentTitle(getStringNotNull(data, "title"))
                                .setContentText(alertText);

                        builder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE))
                                .setAutoCancel(true)
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(alertText));
                        Notification notif = builder.build();

                        // The Android notification id is obtained from CommonDb for this massId,
                        // rather than a fixed constant as in the other branches.
                        int vikId = GlobalContext.get().getCommonDb().assignAndroidNotifIdForIpwsMassId(ipwsMassId);

                        NotificationManager mNotificationManager;
                        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || mNotificationManager.areNotificationsEnabled()) {
                            // Cancelling first removes any notification already shown under this
                            // id, so the new one is posted afresh rather than updated in place.
                            mNotificationManager.cancel(vikId);
                            mNotificationManager.notify(vikId, notif);
                        }

                        // Every mass alert also enqueues the periodic update check.
                        CheckUpdatesWorker.enqueuePeriodicWork();

                        break;
                    case 21:
                    // alertText, stackBuilder, builder, notif and mNotificationManager are
                    // declared in case 10 but scoped to the whole switch block, so these cases
                    // only assign them; adding braces to case 10 or moving it below would stop
                    // this compiling.
                    case 20:
                        LogUtils.i(TAG, "Received message: " + (classNum == 21 ? "RegularNotOperating" : "RegularRemoved"));
                        alertText = getStringNotNull(data, "text");

                        stackBuilder = TaskStackBuilder.create(this);
                        // Opening the notification starts the launcher intent with
                        // NotifManagerActivity on top of it.
                        stackBuilder.addNextIntent(MainActivity.createIntentLauncher(this));
                        stackBuilder.addNextIntent(NotifManagerActivity.createIntent(this));

                        builder = new NotificationCompat.Builder(this,
                                NotificationUtils.createChannel(this, "Mass", R.string.notif_channel_important, true))
                                .setSmallIcon(R.drawable.stat_sys_logo)
                                .setLights(getResources().getColor(R.color.primary_normal), 1000, 10000)
                                .setVibrate(new long[]{0, 600})
                                .setSound(GlobalContext.get().getSharedPrefDb().getOptNotifSoundUri())
                                .setWhen(IpwsUtils.convertJSONToDateTime(getStringNotNull(data, "time")).getMillis())
                                .setTicker(getStringNotNull(data, "ticker"))
                                .setContentTitle(getStringNotNull(data, "title"))
                                .setContentText(alertText);

                        builder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                                .setAutoCancel(true)
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(alertText));
                        notif = builder.build();

                        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || mNotificationManager.areNotificationsEnabled())
                            mNotificationManager.notify(1013, notif);
                        break;
                    default:
                        // Unrecognised classes are only logged; nothing is stored or shown.
                        LogUtils.e(TAG, "Unknown notification class: " + classNum);
                        break;
                }
            }
        }
    }

    /**
     * Returns the value for key, or "" when the key is absent or maps to null, so callers can pass
     * it straight to record constructors and builders.
     */
    private static String getStringNotNull(Map<String, String> data, String key) {
        String res = data.get(key);
        return res != null ? res : "";
    }

    /**
     * Compares case-insensitively with "true": "TRUE" gives true, while "1", "yes" or a missing
     * key give false.
     */
    private static boolean getBoolean(Map<String, String> data, String key) {
        String val = data.get(key);
        return val != null ? val.toLowerCase().equals("true") : false;
    }

}
