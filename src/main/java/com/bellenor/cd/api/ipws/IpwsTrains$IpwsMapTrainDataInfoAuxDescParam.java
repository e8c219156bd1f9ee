/*
 * Describes one MapTrainDataInfoAuxDesc request, built from a description string, a relation flag,
 * an ordering index and flags. getPostContentSession sends four of the five fields;
 * ignoreChangeStation is not sent and only steers parsing. The reply's "d" object becomes an
 * IpwsTrains$IpwsTrainDataInfo, and an empty route list is raised as a task error tagged "(4)".
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.task.TaskErrors$BaseError;
import com.bellenor.liban.task.TaskErrors$TaskErrorDebugInfo;
import com.bellenor.liban.task.TaskErrors$TaskException;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IpwsTrains$IpwsMapTrainDataInfoAuxDescParam  extends IpwsCommon$IpwsParamSession {
	public final String sDesc;
	public final boolean bRelation;
	public final int iOrderingStationIndexDefaultZero;
	public final int iFlags;
	/**
	 * When true, parsing sets iInStation to -1 and iChangeStation to 0 on the result and on every
	 * chained oNext entry, whatever the server sent.
	 */
	public final boolean ignoreChangeStation;
	
	public IpwsTrains$IpwsMapTrainDataInfoAuxDescParam(int iSession, String sDesc, boolean bRelation, int iOrderingStationIndexDefaultZero, int iFlags, boolean ignoreChangeStation) {
		super(iSession);
		this.sDesc = sDesc;
		this.bRelation = bRelation;
		this.iOrderingStationIndexDefaultZero = iOrderingStationIndexDefaultZero;
		this.iFlags = iFlags;
		this.ignoreChangeStation = ignoreChangeStation;
	}
	

	@Override
	protected String getSubPath() {
		return "MapTrainDataInfoAuxDesc";
	}
	@Override
	protected JSONObject getPostContentSession(IpwsCommon$IIpwsContext oContext, TaskInterfaces$ITask oTask, JSONObject oParams) throws JSONException {
		oParams.put("sDesc", this.sDesc);
		oParams.put("bRelation", this.bRelation);
		oParams.put("iOrderingStationIndexDefaultZero", this.iOrderingStationIndexDefaultZero);
		oParams.put("iFlags", this.iFlags);
		
		return oParams;
	}
	@Override
	protected Object parseResultJson(IpwsCommon$IIpwsContext oContext, TaskInterfaces$ITask oTask, JSONObject oResult) throws JSONException {
		// Unlike the other train-data requests, the change-station flag comes from the caller
		// instead of being fixed at false.
		IpwsTrains$IpwsTrainDataInfo oRes = new IpwsTrains$IpwsTrainDataInfo(JSONUtils.optJSONObjectNotNull(oResult, "d"), this.ignoreChangeStation);
		if (oRes.aoRoute.size() == 0)
			throw sneakyThrow(new TaskErrors$TaskException(TaskErrors$BaseError.createUnknown(TaskErrors$TaskErrorDebugInfo.createErr(this, oTask, null, "AoRoute is empty (4)"))));
		return oRes;
	}
	
	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is erased, so the checked exception passes through undeclared.
		throw (T) thrown;
	}
}
