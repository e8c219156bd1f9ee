/*
 * Describes one GetTrainDataInfo1 request made within a session. The constructor captures the
 * combination ID, timetable index, train, date, station and ordering values. getPostContentSession
 * copies them into the JSON body that the base class hands in, and getSubPath supplies the request
 * name. parseResultJson turns the reply's "d" object into an IpwsTrains$IpwsTrainDataInfo with
 * change-station data kept. A reply whose route list is empty is raised as a task error instead of
 * being returned.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.liban.task.TaskErrors$BaseError;
import com.bellenor.liban.task.TaskErrors$TaskErrorDebugInfo;
import com.bellenor.liban.task.TaskErrors$TaskException;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.utils.JSONUtils;

import org.joda.time.DateMidnight;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsTrains$IpwsGetTrainDataInfo1Param extends IpwsCommon$IpwsParamSession {
	public final String sCombID;
	public final int iTTIndex;
	public final int iTrain;
	public final DateMidnight dtDate;
	public final long iStationKey;
	public final boolean bIsArr;
	public final int iOrderingStationIndexDefaultZero;
	public final int iFlags;
	
	public IpwsTrains$IpwsGetTrainDataInfo1Param(int iSession, String sCombID, int iTTIndex, int iTrain, DateMidnight dtDate, long iStationKey, boolean bIsArr, int iOrderingStationIndexDefaultZero, int iFlags) {
		super(iSession);
		
		this.sCombID = sCombID;
		this.iTTIndex = iTTIndex;
		this.iTrain = iTrain;
		this.dtDate = dtDate;
		this.iStationKey = iStationKey;
		this.bIsArr = bIsArr;
		this.iOrderingStationIndexDefaultZero = iOrderingStationIndexDefaultZero;
		this.iFlags = iFlags;
	}
	
	@Override
	protected String getSubPath() {
		return "GetTrainDataInfo1";
	}
	@Override
	protected JSONObject getPostContentSession(IpwsCommon$IIpwsContext oContext, TaskInterfaces$ITask oTask, JSONObject oParams) throws JSONException {
		oParams.put("sCombID", this.sCombID);
		oParams.put("iTTIndex", this.iTTIndex);
		oParams.put("iTrain", this.iTrain);
		// The minimum UTC midnight date stands for "no date", and dtDate is then left out of the
		// body. A null dtDate would throw here, so callers pass that minimum instead.
		if (!this.dtDate.equals(TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC))
			oParams.put("dtDate", IpwsUtils.convertDateToJSON(this.dtDate));
		oParams.put("iStationKey", this.iStationKey);
		oParams.put("bIsArr", this.bIsArr);
		oParams.put("iOrderingStationIndexDefaultZero", this.iOrderingStationIndexDefaultZero);
		oParams.put("iFlags", this.iFlags);	
		
		return oParams;
	}
	@Override
	protected Object parseResultJson(IpwsCommon$IIpwsContext oContext, TaskInterfaces$ITask oTask, JSONObject oResult) throws JSONException {
		// The payload sits under "d". Passing false keeps iInStation and iChangeStation as the
		// server sent them.
		IpwsTrains$IpwsTrainDataInfo oRes = new IpwsTrains$IpwsTrainDataInfo(JSONUtils.optJSONObjectNotNull(oResult, "d"), false);
		// An empty route is treated as a failed call. The TaskException is thrown unchecked
		// through sneakyThrow because this method declares only JSONException. The "(1)" tag tells
		// this request apart from the other train-data requests in the debug info.
		if (oRes.aoRoute.size() == 0)
			throw sneakyThrow(new TaskErrors$TaskException(TaskErrors$BaseError.createUnknown(TaskErrors$TaskErrorDebugInfo.createErr(this, oTask, null, "AoRoute is empty (1)"))));
		return oRes;
	}
	
	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so the given exception object propagates unchanged.
		// The RuntimeException return type only lets callers write "throw sneakyThrow(...)" so
		// that the compiler sees the branch end.
		throw (T) thrown;
	}
}
