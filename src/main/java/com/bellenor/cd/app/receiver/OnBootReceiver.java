/*
 * On any broadcast it receives, without checking the intent's action, logs and re-arms the widget
 * alarm through AppWidgetAlarmReceiver.resetAlarm with the flags false, true, true.
 */
package com.bellenor.cd.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bellenor.liban.utils.LogUtils;

public class OnBootReceiver extends BroadcastReceiver {
    private static final String TAG = "OnBootReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.d(TAG, "onReceive triggered");

        AppWidgetAlarmReceiver.resetAlarm(context, false, true, true);
    }
}
