/*
 * Request for the search call that starts a connection search between two points. It carries
 * optional via and change points, a time, departure or arrival mode, search parameters, time
 * bounds, result limits, a price class and passengers. Equality and a cached hash cover every
 * field, so identical searches compare equal. The body mirrors the fields but leaves out time
 * bounds equal to the minimum date-time value. The reply's d member is required and becomes the
 * search result.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.utils.EqualsUtils;
import com.google.common.collect.ImmutableList;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsJourneys$IpwsSearchConnectionInfoParam extends IpwsCommon$IpwsParamSession {
		public final IpwsCommon$IpwsGlobalListItemInfo oFrom;
		public final IpwsCommon$IpwsGlobalListItemInfo oTo;
		public final ImmutableList<IpwsCommon$IpwsGlobalListItemInfo> aoVia;
		public final ImmutableList<IpwsCommon$IpwsGlobalListItemInfo> aoChange;
		public final DateTime dtDateTime;
		public final boolean bIsDep;
		public final IpwsJourneys$IpwsSearchConnectionParamsInfo oConnParms;
		public final DateTime dtFromDepartLowerBound, dtFromDepartUpperBound;
		public final DateTime dtToArriveUpperBound;
		public final int iMaxObjectsCount;
		public final int iMaxCount;
		public final IpwsBuyProcess$IpwsPriceRequestClass oPriceRequestClass;
		public final ImmutableList<IpwsBuyProcess$IpwsPriceRequestPassenger> aoPassengers;
		
		/**
		 * Cached hash; the value HASHCODE_INVALID marks it as not yet computed.
		 */
		private int _hash;
		public IpwsJourneys$IpwsSearchConnectionInfoParam(int iAppVersionCodeOverride,
				IpwsCommon$IpwsGlobalListItemInfo oFrom, IpwsCommon$IpwsGlobalListItemInfo oTo, ImmutableList<IpwsCommon$IpwsGlobalListItemInfo> aoVia, ImmutableList<IpwsCommon$IpwsGlobalListItemInfo> aoChange,
				DateTime dtDateTime, boolean bIsDep, IpwsJourneys$IpwsSearchConnectionParamsInfo oConnParms,
				DateTime dtFromDepartLowerBound, DateTime dtFromDepartUpperBound, DateTime dtToArriveUpperBound,
				int iMaxObjectsCount, int iMaxCount, IpwsBuyProcess$IpwsPriceRequestClass oPriceRequestClass, ImmutableList<IpwsBuyProcess$IpwsPriceRequestPassenger> aoPassengers) {
			super(iAppVersionCodeOverride);
			this._hash = EqualsUtils.HASHCODE_INVALID;
			this.oFrom = oFrom;
			this.oTo = oTo;
			this.aoVia = aoVia;
			this.aoChange = aoChange;
			// The time is cut down to whole minutes, so searches that differ only in seconds
			// compare and hash equal. For example, 10:15:42.500 becomes 10:15:00.000, while
			// 10:15:00.000 is kept as is. A null dtDateTime throws NullPointerException here.
			this.dtDateTime = dtDateTime.getSecondOfMinute() != 0 || dtDateTime.getMillisOfSecond() != 0 ? dtDateTime.withTime(dtDateTime.getHourOfDay(), dtDateTime.getMinuteOfHour(), 0, 0) : dtDateTime;
			this.bIsDep = bIsDep;
			this.oConnParms = oConnParms;
			this.dtFromDepartLowerBound = dtFromDepartLowerBound;
			this.dtFromDepartUpperBound = dtFromDepartUpperBound;
			this.dtToArriveUpperBound = dtToArriveUpperBound;
			this.iMaxObjectsCount = iMaxObjectsCount;
			this.iMaxCount = iMaxCount;
			this.oPriceRequestClass = oPriceRequestClass;
			this.aoPassengers = aoPassengers;
		}

		@Override
		public int hashCode() {
			// The hash is computed once, on the first call; all fields it reads are final, so the
			// cached value stays valid.
			if (this._hash == EqualsUtils.HASHCODE_INVALID) {
				int hash = 17;
				hash = hash * 29 + EqualsUtils.hashCodeCheckNull(this.oFrom);
				hash = hash * 29 + EqualsUtils.hashCodeCheckNull(this.oTo);
				hash = hash * 29 + EqualsUtils.itemsHashCode(this.aoVia);
				hash = hash * 29 + EqualsUtils.itemsHashCode(this.aoChange);
				hash = hash * 29 + EqualsUtils.hashCodeCheckNull(this.dtDateTime);
				hash = hash * 29 + (this.bIsDep ? 1 : 0);
				hash = hash * 29 + EqualsUtils.hashCodeCheckNull(this.oConnParms);
				hash = hash * 29 + EqualsUtils.hashCodeCheckNull(this.dtFromDepartLowerBound);
				hash = hash * 29 + EqualsUtils.hashCodeCheckNull(this.dtFromDepartUpperBound);
				hash = hash * 29 + EqualsUtils.hashCodeCheckNull(this.dtToArriveUpperBound);
				hash = hash * 29 + this.iMaxObjectsCount;
				hash = hash * 29 + this.iMaxCount;
				hash = hash * 29 + EqualsUtils.hashCodeCheckNull(this.oPriceRequestClass);
				hash = hash * 29 + EqualsUtils.itemsHashCode(this.aoPassengers);
				// A result equal to the sentinel is swapped for the replacement value, so it is
				// not mistaken for not yet computed, which would make every call recompute it.
				this._hash = hash != EqualsUtils.HASHCODE_INVALID ? hash : EqualsUtils.HASHCODE_INVALID_REPLACEMENT;
			}
			return this._hash;
		}

		@Override
		public boolean equals(Object obj) {
			// Compares exactly the fields hashed above, comparing the lists item by item.
			if (this == obj) return true;
			if (!(obj instanceof IpwsJourneys$IpwsSearchConnectionInfoParam)) return false;
			IpwsJourneys$IpwsSearchConnectionInfoParam tmp = (IpwsJourneys$IpwsSearchConnectionInfoParam)obj;
			return 
					EqualsUtils.equalsCheckNull(this.oFrom, tmp.oFrom)
					&& EqualsUtils.equalsCheckNull(this.oTo, tmp.oTo)
					&& EqualsUtils.itemsEqual(this.aoVia, tmp.aoVia)
					&& EqualsUtils.itemsEqual(this.aoChange, tmp.aoChange)
					&& EqualsUtils.equalsCheckNull(this.dtDateTime, tmp.dtDateTime)
					&& this.bIsDep == tmp.bIsDep
					&& EqualsUtils.equalsCheckNull(this.oConnParms, tmp.oConnParms)
					&& EqualsUtils.equalsCheckNull(this.dtFromDepartLowerBound, tmp.dtFromDepartLowerBound)
					&& EqualsUtils.equalsCheckNull(this.dtFromDepartUpperBound, tmp.dtFromDepartUpperBound)
					&& EqualsUtils.equalsCheckNull(this.dtToArriveUpperBound, tmp.dtToArriveUpperBound)
					&& this.iMaxObjectsCount == tmp.iMaxObjectsCount
					&& this.iMaxCount == tmp.iMaxCount
					&& EqualsUtils.equalsCheckNull(this.oPriceRequestClass, tmp.oPriceRequestClass)
					&& EqualsUtils.itemsEqual(this.aoPassengers, tmp.aoPassengers);
		}
		
		@Override
		protected String getSubPath() {
			return "SearchConnectionInfo1";
		}

		@Override
		protected JSONObject getPostContentSession(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask task, JSONObject content) throws JSONException {
			// oFrom, oTo, oConnParms, oPriceRequestClass and all three lists are dereferenced, so
			// none of them may be null when the body is built.
			content.put("oFrom", oFrom.createJSON());
			content.put("oTo", oTo.createJSON());
			JSONArray aoViaJa = new JSONArray();
			for (IpwsCommon$IpwsGlobalListItemInfo tmp : aoVia) aoViaJa.put(tmp.createJSON());
			content.put("aoVia", aoViaJa);
			JSONArray aoChangeJa = new JSONArray();
			for (IpwsCommon$IpwsGlobalListItemInfo tmp : aoChange) aoChangeJa.put(tmp.createJSON());
			content.put("aoChange", aoChangeJa);
			content.put("dtDateTime", IpwsUtils.convertDateTimeToJSON(this.dtDateTime));
			content.put("bIsDep", bIsDep);
			content.put("oConnParms", oConnParms.createJSON());
			// Each bound equal to the minimum date-time value is treated as unset and left out.
			if (!EqualsUtils.equalsCheckNull(dtFromDepartLowerBound, TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC)) content.put("dtFromDepartLowerBound", IpwsUtils.convertDateTimeToJSON(this.dtFromDepartLowerBound));
			if (!EqualsUtils.equalsCheckNull(dtFromDepartUpperBound, TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC)) content.put("dtFromDepartUpperBound", IpwsUtils.convertDateTimeToJSON(this.dtFromDepartUpperBound));
			if (!EqualsUtils.equalsCheckNull(dtToArriveUpperBound, TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC)) content.put("dtToArriveUpperBound", IpwsUtils.convertDateTimeToJSON(this.dtToArriveUpperBound));
			content.put("iMaxObjectsCount", this.iMaxObjectsCount);
			content.put("iMaxCount", this.iMaxCount);
			content.put("oPriceRequestClass", this.oPriceRequestClass.createJSON());
			JSONArray aoPassengersJa = new JSONArray();
			for (IpwsBuyProcess$IpwsPriceRequestPassenger tmp : aoPassengers) aoPassengersJa.put(tmp.createJSON());
			content.put("aoPassengers", aoPassengersJa);
			return content;
		}

		@Override
		protected IpwsJourneys$IpwsSearchConnectionInfoResult parseResultJson(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask task, JSONObject jObj) throws JSONException {
			// getJSONObject throws JSONException when d is absent, unlike the other requests,
			// which use optJSONObjectNotNull.
			return new IpwsJourneys$IpwsSearchConnectionInfoResult(jObj.getJSONObject("d"));
		}
	}
