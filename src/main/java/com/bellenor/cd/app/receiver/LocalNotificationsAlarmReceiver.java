/*
 * On every broadcast it receives, runs three notification checks in a fixed order:
 * MP.processMpExpireNotifications, then customer-satisfaction, then VlakPlus notifications, each
 * given the receiver's context.
 */
package com.bellenor.cd.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bellenor.cd.app.common.CustomerSatisNotifications;
import com.bellenor.cd.app.common.MP;
import com.bellenor.cd.app.common.VlakPlusNotifications;

public class LocalNotificationsAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        MP.processMpExpireNotifications(context);
        CustomerSatisNotifications.processCustomerSatisNotifs(context);
        VlakPlusNotifications.processVlakPlusNotifs(context);
    }
}
