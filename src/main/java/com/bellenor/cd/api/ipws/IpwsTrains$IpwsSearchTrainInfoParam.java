/*
 * Describes one SearchTrainInfo request, which looks up trains by a text mask, a result limit and
 * an optional date. equals and hashCode use only those three fields, and isCacheableIfValid
 * reports the request as cacheable. The reply is parsed into an
 * IpwsTrains$IpwsSearchTrainInfoResult.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.utils.EqualsUtils;
import com.bellenor.liban.utils.JSONUtils;

import org.joda.time.DateMidnight;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsTrains$IpwsSearchTrainInfoParam  extends IpwsCommon$IpwsParamSession {
	public final String sMask;
	public final int iMaxCount;
	public final DateMidnight dtDate;

	public IpwsTrains$IpwsSearchTrainInfoParam(int iSession, String sMask, int iMaxCount, DateMidnight dtDate) {
		super(iSession);
		
		this.sMask = sMask;
		this.iMaxCount = iMaxCount;
		this.dtDate = dtDate;
	}
	
	@Override
	public int hashCode() {
		// The hash starts from 493 and folds each field in with a multiplier of 29. It uses the
		// same three fields as equals, so equal requests hash alike; int overflow simply wraps.
		int hash = 493 + EqualsUtils.hashCodeCheckNull(sMask);
		hash = (hash*29) + iMaxCount;
		hash = (hash*29) + EqualsUtils.hashCodeCheckNull(dtDate);
		return hash;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof IpwsTrains$IpwsSearchTrainInfoParam)) return false;
		
		IpwsTrains$IpwsSearchTrainInfoParam oOther = (IpwsTrains$IpwsSearchTrainInfoParam)o;
		// The session number is not compared. Two searches from different sessions with the same
		// mask, count and date are therefore equal.
		return EqualsUtils.equalsCheckNull(sMask, oOther.sMask) && iMaxCount == oOther.iMaxCount && EqualsUtils.equalsCheckNull(dtDate, oOther.dtDate);
	}
	
	@Override
	public boolean isCacheableIfValid() {
		return true;
	}
	
	@Override
	protected String getSubPath() {
		return "SearchTrainInfo";
	}
	@Override
	protected JSONObject getPostContentSession(IpwsCommon$IIpwsContext oContext, TaskInterfaces$ITask oTask, JSONObject oParams) throws JSONException {
		oParams.put("sMask", this.sMask);
		oParams.put("iMaxCount", this.iMaxCount);
		// The minimum UTC midnight stands for "no date", and dtDate is then omitted from the body.
		// A null dtDate would throw here.
		if (!this.dtDate.equals(TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC))
			oParams.put("dtDate", IpwsUtils.convertDateToJSON(this.dtDate));
		
		return oParams;
	}
	@Override
	protected IpwsTrains$IpwsSearchTrainInfoResult parseResultJson(IpwsCommon$IIpwsContext oContext, TaskInterfaces$ITask oTask, JSONObject oResult) throws JSONException {
		return new IpwsTrains$IpwsSearchTrainInfoResult(JSONUtils.optJSONObjectNotNull(oResult, "d"));
	}
}
