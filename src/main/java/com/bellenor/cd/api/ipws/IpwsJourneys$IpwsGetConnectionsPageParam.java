/*
 * Request for the GetConnectionsPage call, which pages through the results of an earlier search
 * identified by its handle, moving before or after a given connection. Value equality and the hash
 * cover all nine fields, so two requests for the same page compare equal. The body leaves out each
 * time bound that equals the minimum date-time value. The reply is parsed into a page with
 * previous and next flags.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.utils.EqualsUtils;
import com.bellenor.liban.utils.JSONUtils;

import lombok.SneakyThrows;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsJourneys$IpwsGetConnectionsPageParam extends IpwsCommon$IpwsParamSession {
		public final int iHandle;
		public final int iConnID;
		public final boolean bPrevConn;
		public final int iSearchConnectionFlags;
		public final DateTime dtFromDepartLowerBound, dtFromDepartUpperBound;
		public final DateTime dtToArriveUpperBound;
		public final int iListedConnCount;
		public final int iMaxCount;
		
		public IpwsJourneys$IpwsGetConnectionsPageParam(int iAppVersionCodeOverride, int iHandle, int iConnID, boolean bPrevConn, int iSearchConnectionFlags,
				DateTime dtFromDepartLowerBound, DateTime dtFromDepartUpperBound, DateTime dtToArriveUpperBound, int iListedConnCount, int iMaxCount) {
			super(iAppVersionCodeOverride);
			this.iHandle = iHandle;
			this.iConnID = iConnID;
			this.bPrevConn = bPrevConn;
			this.iSearchConnectionFlags = iSearchConnectionFlags;
			this.dtFromDepartLowerBound = dtFromDepartLowerBound;
			this.dtFromDepartUpperBound = dtFromDepartUpperBound;
			this.dtToArriveUpperBound = dtToArriveUpperBound;
			this.iListedConnCount = iListedConnCount;
			this.iMaxCount = iMaxCount;
		}

		/**
		 * Fields are combined as hash = hash * 29 + field, starting from 17. For example, handle 5
		 * and ID 2 give 17*29+5 = 498, then 498*29+2 = 14444, before the remaining fields are
		 * added. The fields must stay the same as in equals.
		 */
		@Override
		public int hashCode() {
			int hash = 17;
			hash = hash * 29 + this.iHandle;
			hash = hash * 29 + this.iConnID;
			hash = hash * 29 + (this.bPrevConn ? 1 : 0);
			hash = hash * 29 + this.iSearchConnectionFlags;
			hash = hash * 29 + EqualsUtils.hashCodeCheckNull(this.dtFromDepartLowerBound);
			hash = hash * 29 + EqualsUtils.hashCodeCheckNull(this.dtFromDepartUpperBound);
			hash = hash * 29 + EqualsUtils.hashCodeCheckNull(this.dtToArriveUpperBound);
			hash = hash * 29 + this.iListedConnCount;
			hash = hash * 29 + this.iMaxCount;
			return hash;
		}

		@Override
		public boolean equals(Object obj) {
			// Compares exactly the fields hashed above, so equal requests always share a hash.
			if (this == obj) return true;
			if (!(obj instanceof IpwsJourneys$IpwsGetConnectionsPageParam)) return false;
			IpwsJourneys$IpwsGetConnectionsPageParam tmp = (IpwsJourneys$IpwsGetConnectionsPageParam)obj;
			return 
					this.iHandle == tmp.iHandle
					&& this.iConnID == tmp.iConnID
					&& this.bPrevConn == tmp.bPrevConn 
					&& this.iSearchConnectionFlags == tmp.iSearchConnectionFlags
					&& EqualsUtils.equalsCheckNull(this.dtFromDepartLowerBound, tmp.dtFromDepartLowerBound)
					&& EqualsUtils.equalsCheckNull(this.dtFromDepartUpperBound, tmp.dtFromDepartUpperBound)
					&& EqualsUtils.equalsCheckNull(this.dtToArriveUpperBound, tmp.dtToArriveUpperBound)
					&& this.iListedConnCount == tmp.iListedConnCount
					&& this.iMaxCount == tmp.iMaxCount;
		}
		
		@Override
		protected String getSubPath() {
			return "GetConnectionsPage";
		}

		@Override
		@SneakyThrows
		protected JSONObject getPostContentSession(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask task, JSONObject content) {
			// Only the handle is checked here; a zero connection ID is still sent.
			if (this.iHandle == 0) {
				IllegalArgumentException ex = new IllegalArgumentException("IpwsGetConnectionsPageParam: Handle must not be zero!");
				context.logExceptionToCrashlytics(ex);
				throw ex;
			}
			
			content.put("iHandle", this.iHandle);
			content.put("iConnID", this.iConnID);
			content.put("bPrevConn", this.bPrevConn);
			content.put("iSearchConnectionFlags", this.iSearchConnectionFlags);
			// A bound equal to the minimum date-time value means no bound, so its key is left out
			// of the body; the same applies to all three bounds.
			if (!EqualsUtils.equalsCheckNull(dtFromDepartLowerBound, TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC)) content.put("dtFromDepartLowerBound", IpwsUtils.convertDateTimeToJSON(this.dtFromDepartLowerBound));
			if (!EqualsUtils.equalsCheckNull(dtFromDepartUpperBound, TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC)) content.put("dtFromDepartUpperBound", IpwsUtils.convertDateTimeToJSON(this.dtFromDepartUpperBound));
			if (!EqualsUtils.equalsCheckNull(dtToArriveUpperBound, TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC)) content.put("dtToArriveUpperBound", IpwsUtils.convertDateTimeToJSON(this.dtToArriveUpperBound));
			content.put("iListedConnCount", this.iListedConnCount);
			content.put("iMaxCount", this.iMaxCount);
			return content;
		}

		@Override
		protected Object parseResultJson(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask task, JSONObject jObj) throws JSONException {
			// The page is read from the d member of the reply.
			return new IpwsJourneys$IpwsConnectionListInfo(JSONUtils.optJSONObjectNotNull(jObj, "d"));
		}
	}
