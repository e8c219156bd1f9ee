/*
 * Syncs products for one identifier with MapPhone and, after a successful sync, sends a pending
 * Firebase push token when the common database says one must be sent.
 */
package com.bellenor.cd.app.common;

import android.text.TextUtils;

import com.bellenor.cd.api.base.FirebaseUtils;
import com.bellenor.liban.task.TaskInterfaces$ITask;

import cz.solretra.mapphonelib.api.MapPhone;
import cz.solretra.mapphonelib.api.MapPhoneStatus;

public class MapPhoneTasks$MpSyncProductsParam extends MapPhoneTasks$MpParam {
	public final String idk;

	public MapPhoneTasks$MpSyncProductsParam(String idk) {
		super();
		this.idk = idk;
	}

	@Override
	public MapPhoneStatus createResult(GlobalContext ctx, TaskInterfaces$ITask caller) {
		MapPhoneStatus mpStatus = MapPhone.getInstance().syncProducts(idk);
		// The token is tried only after an OK sync. The task returns the sync status either way,
		// so a failed token update never fails the task.
		if (mpStatus == MapPhoneStatus.OK && ctx.getCommonDb().getMustSendFirebaseToken()) {
			String firebaseToken = FirebaseUtils.getFirebaseTokenSynchronously();
			if (!TextUtils.isEmpty(firebaseToken)) {
				if (MapPhone.getInstance().updatePushDeviceID(firebaseToken) == MapPhoneStatus.OK) {
					// The flag is cleared only on an OK update, so an empty token or a failed
					// update is retried after the next successful sync.
					ctx.getCommonDb().setMustSendFirebaseToken(false);
				}
			}
		}
		return mpStatus;
	}
}
