/*
 * Describes one GetTrainDataInfo3 request, which asks for a train by its ID string together with a
 * map width and height. These three values go into the session JSON body. The reply is parsed like
 * the other train-data requests: "d" becomes an IpwsTrains$IpwsTrainDataInfo, and an empty route
 * list is raised as a task error tagged "(3)".
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.task.TaskErrors$BaseError;
import com.bellenor.liban.task.TaskErrors$TaskErrorDebugInfo;
import com.bellenor.liban.task.TaskErrors$TaskException;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IpwsTrains$IpwsGetTrainDataInfo3Param  extends IpwsCommon$IpwsParamSession  {
	public final String sTrainID;
	public final int iMapWidth;
	public final int iMapHeight;
	
	public IpwsTrains$IpwsGetTrainDataInfo3Param(int iSession, String sTrainID, int iMapWidth, int iMapHeight) {
		super(iSession);
		
		this.sTrainID = sTrainID;
		this.iMapWidth = iMapWidth;
		this.iMapHeight = iMapHeight;
	}
	
	@Override
	protected String getSubPath() {
		return "GetTrainDataInfo3";
	}
	@Override
	protected JSONObject getPostContentSession(IpwsCommon$IIpwsContext oContext, TaskInterfaces$ITask oTask, JSONObject oParams) throws JSONException {
		oParams.put("sTrainID", this.sTrainID);
		oParams.put("iMapWidth", this.iMapWidth);
		oParams.put("iMapHeight", this.iMapHeight);
		
		return oParams;		
	}
	@Override
	protected IpwsTrains$IpwsTrainDataInfo parseResultJson(IpwsCommon$IIpwsContext oContext, TaskInterfaces$ITask oTask, JSONObject oResult) throws JSONException {
		// Passing false keeps iInStation and iChangeStation from the reply rather than forcing
		// them to -1 and 0.
		IpwsTrains$IpwsTrainDataInfo oRes = new IpwsTrains$IpwsTrainDataInfo(JSONUtils.optJSONObjectNotNull(oResult, "d"), false);
		if (oRes.aoRoute.size() == 0)
			throw sneakyThrow(new TaskErrors$TaskException(TaskErrors$BaseError.createUnknown(TaskErrors$TaskErrorDebugInfo.createErr(this, oTask, null, "AoRoute is empty (3)"))));
		return oRes;
	}
	
	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The erased cast rethrows the given Throwable as it is, without a throws clause on the
		// caller.
		throw (T) thrown;
	}
}
