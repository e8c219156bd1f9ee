/*
 * Holds the search parameters shared by the search and edit requests. It compares by value, caches
 * its hash lazily, and writes itself as the oConnParms JSON object. Unset values are left out of
 * the JSON, so the server receives only what is set.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.utils.EqualsUtils;
import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsJourneys$IpwsSearchConnectionParamsInfo {
		public final int iSearchConnectionFlags;
		/** negative value -> unspecified */
		public final int iMaxChange;
		/** negative value -> unspecified */
		public final int iMinTime;
		public final int iUseBeds;
		public final int iCarrier;
		public final ImmutableList<Integer> aiTrTypeID;
		
		private int _hash;
		public IpwsJourneys$IpwsSearchConnectionParamsInfo(int iSearchConnectionFlags, int iMaxChange, int iMinTime, int iUseBeds, int iCarrier, ImmutableList<Integer> aiTrTypeID) {
			this._hash = EqualsUtils.HASHCODE_INVALID;
			this.iSearchConnectionFlags = iSearchConnectionFlags;
			this.iMaxChange = iMaxChange;
			this.iMinTime = iMinTime;
			this.iUseBeds = iUseBeds;
			this.iCarrier = iCarrier;
			this.aiTrTypeID = aiTrTypeID;
		}

		/**
		 * Example: flags 0, max change -1, min time 5, beds 0, carrier 2 and an empty type list
		 * give {iSearchConnectionFlags:0, iMinTime:5, iCarrier:2}.
		 */
		public JSONObject createJSON() throws JSONException {
			JSONObject res = new JSONObject();
			res.put("iSearchConnectionFlags", this.iSearchConnectionFlags);
			// Zero counts as set for both limits; only negative values are left out.
			if (this.iMaxChange >= 0) res.put("iMaxChange", this.iMaxChange);
			if (this.iMinTime >= 0) res.put("iMinTime", this.iMinTime);
			// A zero bed setting is left out, while flags and carrier are always sent, even when
			// they are zero.
			if (this.iUseBeds != 0) res.put("iUseBeds", this.iUseBeds);
			res.put("iCarrier", this.iCarrier);
			// aiTrTypeID must not be null; an empty list is left out entirely rather than sent as
			// an empty array.
			if (!aiTrTypeID.isEmpty()) {
				JSONArray aiTrTypeIDJa = new JSONArray();
				for (int t : this.aiTrTypeID) aiTrTypeIDJa.put(t);
				res.put("aiTrTypeID", aiTrTypeIDJa);
			}
			return res;
		}
		
		@Override
		public int hashCode() {
			if (this._hash == EqualsUtils.HASHCODE_INVALID) {
				int hash = 17;
				hash = hash * 29 + this.iSearchConnectionFlags;
				hash = hash * 29 + this.iMaxChange;
				hash = hash * 29 + this.iMinTime;
				hash = hash * 29 + this.iUseBeds;
				hash = hash * 29 + this.iCarrier;
				hash = hash * 29 + EqualsUtils.itemsHashCode(this.aiTrTypeID);
				// Uses the same sentinel replacement as the search request, so a computed hash
				// never reads as unset.
				this._hash = hash != EqualsUtils.HASHCODE_INVALID ? hash : EqualsUtils.HASHCODE_INVALID_REPLACEMENT;
			}
			return this._hash;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) return true;
			if (!(obj instanceof IpwsJourneys$IpwsSearchConnectionParamsInfo)) return false;
			IpwsJourneys$IpwsSearchConnectionParamsInfo tmp = (IpwsJourneys$IpwsSearchConnectionParamsInfo)obj;
			return 
					this.iSearchConnectionFlags == tmp.iSearchConnectionFlags
					&& this.iMaxChange == tmp.iMaxChange
					&& this.iMinTime == tmp.iMinTime
					&& this.iUseBeds == tmp.iUseBeds
					&& this.iCarrier == tmp.iCarrier
					&& EqualsUtils.itemsEqual(this.aiTrTypeID, tmp.aiTrTypeID);
		}
	}
