/*
 * Asks the MapPhone library for information about one identifier and returns a result that carries
 * an MpError and, on success, an MpIkInfo snapshot stamped with the current UTC time. It replaces
 * the base createMpResult, so the status-only createResult path is not used here and throws if
 * called.
 */
package com.bellenor.cd.app.common;

import com.bellenor.liban.task.TaskErrors$TaskErrorDebugInfo;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskContext;

import cz.solretra.mapphonelib.api.MapPhone;
import cz.solretra.mapphonelib.api.MapPhoneException;
import cz.solretra.mapphonelib.api.MapPhoneIkInfo;
import cz.solretra.mapphonelib.api.MapPhoneStatus;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class MapPhoneTasks$MpIkGetInfoParam extends MapPhoneTasks$MpParam {
	public final String idk;

	public MapPhoneTasks$MpIkGetInfoParam(String idk) {
		super();
		this.idk = idk;
	}

	@Override
	public MapPhoneTasks$MpResult createMpResult(TaskInterfaces$ITaskContext commonCtx, TaskInterfaces$ITask caller) throws MapPhoneException {
		// A MapPhoneException thrown here propagates to MpParam.createResultUncached, which turns
		// it into an error result.
		final MapPhoneIkInfo ikInfo = MapPhone.getInstance().ikGetInfo(idk);

		if (MapPhoneTasks$MpError.isOk(ikInfo.status)) {
			return new MapPhoneTasks$MpIkGetInfoResult(this,
					new MapPhoneTasks$MpError(TaskErrors$TaskErrorDebugInfo.createOk(this, caller), ikInfo.status),
					new MapPhoneTasks$MpIkInfo(idk, ikInfo.transferToVIKAllowed, ikInfo.hasEP,
							ikInfo.hasZP, ikInfo.hasISIC, DateTime.now(DateTimeZone.UTC)));
		} else {
			// On failure no info is attached, and a null status becomes UNKNOWN so the error
			// always has a status that save can write.
			return new MapPhoneTasks$MpIkGetInfoResult(this,
					new MapPhoneTasks$MpError(TaskErrors$TaskErrorDebugInfo.createErr(this, caller), ikInfo.status != null
							? ikInfo.status : MapPhoneStatus.UNKNOWN), null);
		}
	}

	@Override
	public MapPhoneStatus createResult(GlobalContext ctx, TaskInterfaces$ITask caller) {
		throw new IllegalStateException();
	}
}
