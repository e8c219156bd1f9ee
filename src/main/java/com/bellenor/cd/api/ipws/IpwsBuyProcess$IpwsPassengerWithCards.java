/*
 * Pairs a passenger id with a list of card ids and acts as a value object. Two instances with the
 * same passenger and the same cards are equal whatever order the cards were given in, because both
 * building constructors sort the ids. This content equality lets the passenger list data find a
 * predefined passenger's index. The object also writes itself to the data stream and to request
 * JSON.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.EqualsUtils;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsBuyProcess$IpwsPassengerWithCards extends ApiBase$ApiParcelable {
	public final int iPassengerId;
	public final ImmutableList<Integer> aiCardIds;
	
	/**
	 * Cached hash code, where HASHCODE_INVALID means it has not been computed yet. Both fields are
	 * final, so once set the cached value never goes stale.
	 */
	private int _hash = EqualsUtils.HASHCODE_INVALID;
	
	public IpwsBuyProcess$IpwsPassengerWithCards(int iPassengerId, List aiCardIds) {
		this.iPassengerId = iPassengerId;
		
		// The ids are copied into a mutable list first, because callers such as DEFAULT pass an
		// immutable list that cannot be sorted in place. Collections.sort throws on a null
		// element, and duplicate ids are kept.
		ArrayList aiCardIdsTmp = new ArrayList(aiCardIds);
		Collections.sort(aiCardIdsTmp);// sorted so that equals/hashCode don't depend on card order
		this.aiCardIds = ImmutableList.copyOf(aiCardIdsTmp);
	}
	
    public IpwsBuyProcess$IpwsPassengerWithCards(JSONObject oJson) throws JSONException {
        this.iPassengerId = oJson.optInt("iPassengerId");
        
        ArrayList aiCardIds = new ArrayList();
        for (int i = 0, iCnt = JSONUtils.optJSONArraytNotNull(oJson, "aiCardIds").length(); i < iCnt; i++)
        	aiCardIds.add(JSONUtils.optJSONArraytNotNull(oJson, "aiCardIds").getInt(i));
        Collections.sort(aiCardIds);// sorted so that equals/hashCode don't depend on card order
        this.aiCardIds = ImmutableList.copyOf(aiCardIds);
    }

    /////////////////////////////////////////////////////// Parceable //////////////////////////////////////////////

	public IpwsBuyProcess$IpwsPassengerWithCards(ApiDataIO$ApiDataInput oDataInput) {
		// This constructor does not sort. It depends on the stream holding the ids as save wrote
		// them, which is already sorted.
		this.iPassengerId = oDataInput.readInt();
		this.aiCardIds = oDataInput.readIntegers();
	}
	
	@Override
	public void save(ApiDataIO$ApiDataOutput oDataOutput, int iFlags) {
		oDataOutput.write(iPassengerId);
		oDataOutput.writeIntegers(aiCardIds);
	}
	
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
		public IpwsBuyProcess$IpwsPassengerWithCards create(ApiDataIO$ApiDataInput oDataInput) { return new IpwsBuyProcess$IpwsPassengerWithCards(oDataInput); }
		public IpwsBuyProcess$IpwsPassengerWithCards[] newArray(int iSize) { return new IpwsBuyProcess$IpwsPassengerWithCards[iSize]; }
    };
    
    ///////////////////////////////////////////////////////// Others //////////////////////////////////////////////
    
    public int hashCode() {
		if (_hash == EqualsUtils.HASHCODE_INVALID) {
			int hash = 17;
			// Example: passenger 5 gives 17*29 + 5 = 498. Then 498*29 = 14442, and the card-list
			// hash is added to that.
			hash = (hash * 29) + iPassengerId;
			hash = (hash * 29) + EqualsUtils.itemsHashCode(aiCardIds);

			//Never return HASHCODE_INVALID
			if (hash == EqualsUtils.HASHCODE_INVALID) hash = EqualsUtils.HASHCODE_INVALID_REPLACEMENT;

			_hash = hash;
		}
		
		return _hash;
    }
		
	public boolean equals(Object other) {
		if (this == other) return true;
		if (!(other instanceof IpwsBuyProcess$IpwsPassengerWithCards)) return false;
		IpwsBuyProcess$IpwsPassengerWithCards otherCast = (IpwsBuyProcess$IpwsPassengerWithCards)other;
		return 
			(iPassengerId == otherCast.iPassengerId) &&
			(EqualsUtils.itemsEqual(aiCardIds, otherCast.aiCardIds));
	}
	
	/////////////////////////////////////////////////////// JSON Post //////////////////////////////////////////////
	
   	public JSONObject createJSON() throws JSONException {
   		JSONObject oRet = new JSONObject();
   		
   		oRet.put("iPassengerId", iPassengerId);
   		
   		// With no cards the key is left out entirely, rather than sent as an empty array.
   		if (aiCardIds.size() > 0) {
   			JSONArray oCardIds = new JSONArray();
   			for (int iCardId : aiCardIds)
   				oCardIds.put(iCardId);
   			oRet.put("aiCardIds", oCardIds);
   		}
		
       	return oRet;
	}
   	
	/////////////////////////////////////////////////////// Default //////////////////////////////////////////////
	
    public static final IpwsBuyProcess$IpwsPassengerWithCards DEFAULT = new IpwsBuyProcess$IpwsPassengerWithCards(IpwsBuyProcess$IpwsPassenger.DEFAULT.iId, ImmutableList.of());
}
