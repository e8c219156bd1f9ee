/*
 * Describes one GetTrainDataInfo2 request, which identifies a train by handle, connection ID and
 * connection train rather than by timetable index. The values set in the constructor are copied
 * into the session JSON body. The "d" reply is parsed into an IpwsTrains$IpwsTrainDataInfo with
 * change-station data kept, and an empty route list becomes a task error.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.task.TaskErrors$BaseError;
import com.bellenor.liban.task.TaskErrors$TaskErrorDebugInfo;
import com.bellenor.liban.task.TaskErrors$TaskException;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IpwsTrains$IpwsGetTrainDataInfo2Param extends IpwsCommon$IpwsParamSession  {
	public final int iHandle;
	public final int iConnID;
	public final int iConnTrain;
	/**
	 * This field is a String, so it is written to the body as a JSON string, not a number.
	 */
	public final String iTrain;
	public final int iOrderingStationIndexDefaultZero;
	public final int iFlags;
	
	public IpwsTrains$IpwsGetTrainDataInfo2Param(int iSession, int iHandle, int iConnID, int iConnTrain, String iTrain, int iOrderingStationIndexDefaultZero, int iFlags) {
		super(iSession);
		
		this.iHandle = iHandle;
		this.iConnID = iConnID;
		this.iConnTrain = iConnTrain;
		this.iTrain = iTrain;
		this.iOrderingStationIndexDefaultZero = iOrderingStationIndexDefaultZero;
		this.iFlags = iFlags;
	}

	@Override
	protected String getSubPath() {
		return "GetTrainDataInfo2";
	}
	@Override
	protected JSONObject getPostContentSession(IpwsCommon$IIpwsContext oContext, TaskInterfaces$ITask oTask, JSONObject oParams) throws JSONException {
		oParams.put("iHandle", this.iHandle);
		oParams.put("iConnID", this.iConnID);
		oParams.put("iConnTrain", this.iConnTrain);
		oParams.put("iTrain", this.iTrain);
		oParams.put("iOrderingStationIndexDefaultZero", this.iOrderingStationIndexDefaultZero);
		oParams.put("iFlags", this.iFlags);
		
		return oParams;
	}
	@Override
	protected IpwsTrains$IpwsTrainDataInfo parseResultJson(IpwsCommon$IIpwsContext oContext, TaskInterfaces$ITask oTask, JSONObject oResult) throws JSONException {
		IpwsTrains$IpwsTrainDataInfo oRes = new IpwsTrains$IpwsTrainDataInfo(JSONUtils.optJSONObjectNotNull(oResult, "d"), false);
		// This is the same empty-route check as in the other train-data requests. The "(2)" suffix
		// in the debug message shows which request produced it.
		if (oRes.aoRoute.size() == 0)
			throw sneakyThrow(new TaskErrors$TaskException(TaskErrors$BaseError.createUnknown(TaskErrors$TaskErrorDebugInfo.createErr(this, oTask, null, "AoRoute is empty (2)"))));
		return oRes;
	}
	
	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Because of erasure the cast does nothing at runtime, so the checked TaskException leaves
		// parseResultJson without being declared.
		throw (T) thrown;
	}
}
