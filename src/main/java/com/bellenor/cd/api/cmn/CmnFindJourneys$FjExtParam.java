/*
 * Holds the extended options of a journey search as an immutable value: connection flags,
 * interchange limits, bed usage, carrier and two lists of train type ids, one for IPWS and one for
 * CPP. An instance is built directly, through createDefault, or read back by CREATOR from an
 * ApiDataInput. save writes the fields in the same order the reading constructor consumes them, so
 * the two must change together. equals and hashCode use all seven fields, and the hash is computed
 * once and cached. The cloneWt methods return this when nothing changes, and
 * createIpwsSearchConnectionParmsInfo hands every field except the CPP list to the IPWS request.
 */
package com.bellenor.cd.api.cmn;

import com.bellenor.cd.api.common.GlobalContextApi;
import com.bellenor.cd.api.ipws.IpwsJourneys$IpwsSearchConnectionParamsInfo;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.EqualsUtils;
import com.google.common.collect.ImmutableList;

public class CmnFindJourneys$FjExtParam extends ApiBase$ApiParcelable {
	
	public int getSearchConnectionFlags() { return searchConnectionFlags; }
	public int getMaxInterchanges() { return maxInterchanges; }
	public int getMinInterchangeTime() { return minInterchangeTime; }
	public int getUseBeds() { return useBeds; }
	public int getCarrier() { return carrier; }
	public ImmutableList getTrTypeIdsIpws() { return trTypeIdsIpws; }
	public ImmutableList getTrTypeIdsCpp() { return trTypeIdsCpp; }	
	
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
		@Override
		public CmnFindJourneys$FjExtParam create(ApiDataIO$ApiDataInput dataInput) {
			return new CmnFindJourneys$FjExtParam(dataInput);
		}
		
		@Override
		public CmnFindJourneys$FjExtParam[] newArray(int size) {
			return new CmnFindJourneys$FjExtParam[size];
		}
	};
	
	public static CmnFindJourneys$FjExtParam createDefault() {
		// Both interchange fields default to -1, which isDefaultExceptCarrier treats as unset
		// through its "< 0" test. Only the carrier comes from the global context, so a fresh
		// default always passes isDefaultExceptCarrier, whatever carrier is configured.
		return new CmnFindJourneys$FjExtParam(0, -1, -1, 0, GlobalContextApi.get().getFjExtParamCarrier(), ImmutableList.of(), ImmutableList.of());
	}
	
	public CmnFindJourneys$FjExtParam(int searchConnectionFlags, int maxInterchanges, int minInterchangeTime, int useBeds, int carrier, ImmutableList trTypeIdsIpws, ImmutableList trTypeIdsCpp) {
		this.searchConnectionFlags = searchConnectionFlags; 
		this.maxInterchanges = maxInterchanges;
		this.minInterchangeTime = minInterchangeTime;
		this.useBeds = useBeds;
		this.carrier = carrier;
		this.trTypeIdsIpws = trTypeIdsIpws;
		this.trTypeIdsCpp = trTypeIdsCpp;
	}
	
	/**
	 * The reads must follow the order in which save writes. The version checks let data stored by
	 * older app versions load into the current layout.
	 */
	public CmnFindJourneys$FjExtParam(ApiDataIO$ApiDataInput dataInput) {
		this.searchConnectionFlags = dataInput.readInt();
		this.maxInterchanges = dataInput.readInt();
		this.minInterchangeTime = dataInput.readInt();
		this.useBeds = dataInput.readInt();
		int carrier = dataInput.readInt();
		// data from app versions up to 163 is read with carrier 2 in place of 0
		this.carrier = dataInput.getDataAppVersionCode() <= 163 && carrier == 0 ? 2 : carrier;
		this.trTypeIdsIpws = dataInput.readIntegers();
		// data from app versions up to 217 has no separate CPP list
		this.trTypeIdsCpp = dataInput.getDataAppVersionCode() <= 217 ? trTypeIdsIpws : dataInput.readIntegers();
	}
	
	@Override
	public void save(ApiDataIO$ApiDataOutput dataOutput, int flags) {
		dataOutput.write(searchConnectionFlags);
		dataOutput.write(maxInterchanges);
		dataOutput.write(minInterchangeTime);
		dataOutput.write(useBeds);
		dataOutput.write(carrier);
		dataOutput.writeIntegers(trTypeIdsIpws);
		dataOutput.writeIntegers(trTypeIdsCpp);
	}

	@Override
	public int hashCode() {
		// _hash starts at HASHCODE_INVALID, which means not yet computed. Caching is sound only
		// because every hashed field is final.
		if(this._hash == EqualsUtils.HASHCODE_INVALID) {
			int hash = 17;
			hash = 29 * hash + this.searchConnectionFlags;
			hash = 29 * hash + this.maxInterchanges;
			hash = 29 * hash + this.minInterchangeTime;
			hash = 29 * hash + this.useBeds;
			hash = 29 * hash + this.carrier;
			hash = 29 * hash + EqualsUtils.itemsHashCode(this.trTypeIdsIpws);
			hash = 29 * hash + EqualsUtils.itemsHashCode(this.trTypeIdsCpp);
			// If the computed value happens to equal the sentinel, it is replaced. Otherwise the
			// cache would look empty, and the hash would be recomputed on every call.
			this._hash = (hash == EqualsUtils.HASHCODE_INVALID) ? EqualsUtils.HASHCODE_INVALID_REPLACEMENT : hash;
		}
		return _hash;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) {
	        return true;
	    } 
		if(!(o instanceof CmnFindJourneys$FjExtParam)) return false;
		
		CmnFindJourneys$FjExtParam oo = (CmnFindJourneys$FjExtParam)o;
		
		return this.searchConnectionFlags == oo.searchConnectionFlags 
				&& this.maxInterchanges == oo.maxInterchanges 
				&& this.minInterchangeTime == oo.minInterchangeTime 
				&& this.useBeds == oo.useBeds
				&& this.carrier == oo.carrier
				&& EqualsUtils.itemsEqual(this.trTypeIdsIpws, oo.trTypeIdsIpws)
				&& EqualsUtils.itemsEqual(this.trTypeIdsCpp, oo.trTypeIdsCpp);
	}

	/**
	 * True when every option but the carrier matches createDefault. Any negative interchange value
	 * counts as unset: maxInterchanges -5 passes, while 0 fails.
	 */
	public boolean isDefaultExceptCarrier() {
		return searchConnectionFlags == 0 
				&& maxInterchanges < 0 
				&& minInterchangeTime < 0 
				&& useBeds == 0
				&& trTypeIdsIpws.isEmpty()
				&& trTypeIdsCpp.isEmpty();
	}
	
	/**
	 * Returning this when the flags are unchanged avoids a new object and keeps the already cached
	 * hash.
	 */
	public CmnFindJourneys$FjExtParam cloneWtFlags(int searchConnectionFlags) {
		return this.searchConnectionFlags == searchConnectionFlags
				? this 
				: new CmnFindJourneys$FjExtParam(searchConnectionFlags, maxInterchanges, minInterchangeTime, useBeds, carrier, trTypeIdsIpws, trTypeIdsCpp);
	}
	
	public CmnFindJourneys$FjExtParam cloneWtMaxInterchanges(int maxInterchanges) {
		return this.maxInterchanges == maxInterchanges
				? this 
				: new CmnFindJourneys$FjExtParam(searchConnectionFlags, maxInterchanges, minInterchangeTime, useBeds, carrier, trTypeIdsIpws, trTypeIdsCpp);
	}
	
	/**
	 * trTypeIdsCpp is not part of the IPWS request; only trTypeIdsIpws is sent.
	 */
	public IpwsJourneys$IpwsSearchConnectionParamsInfo createIpwsSearchConnectionParmsInfo() {
		return new IpwsJourneys$IpwsSearchConnectionParamsInfo(searchConnectionFlags, maxInterchanges, minInterchangeTime, useBeds, carrier, trTypeIdsIpws);
	}
		
	private final int searchConnectionFlags;
	private final int maxInterchanges;
	private final int minInterchangeTime;
	private final int useBeds;
	private final int carrier;
	private final ImmutableList trTypeIdsIpws;
	private final ImmutableList trTypeIdsCpp;
	
	/**
	 * This is the lazily filled cache used by hashCode. It is not serialized, so a read instance
	 * recomputes it.
	 */
	private int _hash = EqualsUtils.HASHCODE_INVALID;
}
