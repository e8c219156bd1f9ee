/*
 * Registers Android notification channels under an id with ".v2" appended and returns that id for
 * posting notifications. createChannel builds a channel that either alerts with lights, vibration
 * and a sound taken from shared preferences, or is fully silent. It then deletes the channel
 * registered under the id without the suffix and registers the new one. setupIkNotificationChannel
 * applies this to one channel whose id and name come from string resources.
 */
package com.bellenor.cd.app.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.bellenor.cd.app.common.GlobalContext;

import cz.cd.mujvlak.an.R;

public abstract class NotificationUtils
{
    public static String createChannel(Context context, String channelId, int channelNameRid, boolean playAlarm)
    {
        // The ".v2" id is returned on every API level, even below Android O where no channel is
        // created, so callers can always use the result.
        String channelId2 = channelId + ".v2";

        // Notification channels exist only from API 26; on older levels the method just computes
        // the id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel channel = new NotificationChannel(channelId2, context.getString(channelNameRid), NotificationManager.IMPORTANCE_DEFAULT);

            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            if(playAlarm)
            {
                channel.setLightColor(ContextCompat.getColor(context, R.color.primary_normal));
                channel.enableLights(true);

                channel.enableVibration(true);
                // Pattern {0, 600}: start at once and vibrate for 600 ms.
                channel.setVibrationPattern(new long[]{0, 600});
                // The sound URI is read when the channel is created. Android keeps a channel's
                // sound once the channel exists, so later changes to the preference do not reach
                // it.
                channel.setSound(GlobalContext.get().getSharedPrefDb().getNotifSoundUriDefault(), new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build()
                );
            }
            else
            {
                channel.enableLights(false);

                channel.enableVibration(false);

                // A null sound makes the channel play nothing.
                channel.setSound(null, null);
            }

            // replace the channel stored under the old (unversioned) id
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists does not change its sound or vibration,
            // which is why these settings go to a new id.
            mNotificationManager.deleteNotificationChannel(channelId);
            mNotificationManager.createNotificationChannel(channel);
        }

        return channelId2;
    }

    public static void setupIkNotificationChannel(Context context)
    {
        // Uses the alerting settings and discards the returned ".v2" id, so this call only
        // registers the channel.
        createChannel(context, context.getString(R.string.notif_channel_inkarta_id), R.string.notif_channel_inkarta, true);
    }
}
