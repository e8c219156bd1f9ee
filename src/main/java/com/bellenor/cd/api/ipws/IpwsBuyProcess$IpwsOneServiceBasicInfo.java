/*
 * Carries a price, an overall free-place count and two optional per-place free-place lists for one
 * service, with -1 or null marking an unused value. Both constructors fill the same four fields,
 * and save writes them in the order the stream constructor reads them. The three query methods
 * decide from these values whether the service has anything to display.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsBuyProcess$IpwsOneServiceBasicInfo extends ApiBase$ApiParcelable  {
	// -1 ak nepouzite
	public final int iPrice;
	// -1 ak nepouzite
	public final int iNumFreePlaces;
	// Null ak nepouzite
	public final ImmutableList<Integer> aiNumFreePlacesThere;
	// Null ak nepouzite
	public final ImmutableList<Integer> aiNumFreePlacesBack;

	public IpwsBuyProcess$IpwsOneServiceBasicInfo(JSONObject jo) throws JSONException {
		iPrice = jo.optInt("iPrice", -1);
		iNumFreePlaces = jo.optInt("iNumFreePlaces", -1);
		// A missing key or JSON null leaves the list null; otherwise each entry goes through
		// JSONArray.getInt, which throws JSONException for a value it cannot turn into a number.
		if (jo.isNull("aiNumFreePlacesThere"))
			aiNumFreePlacesThere = null;
		else {
			ImmutableList.Builder<Integer> builderAiNumFreePlacesThere = new ImmutableList.Builder<Integer>();
			JSONArray aAiNumFreePlacesThere = JSONUtils.optJSONArraytNotNull(jo, "aiNumFreePlacesThere");
			for (int i = 0; i < aAiNumFreePlacesThere.length(); i++)
				builderAiNumFreePlacesThere.add(aAiNumFreePlacesThere.getInt(i));
			aiNumFreePlacesThere = builderAiNumFreePlacesThere.build();
		}		
		if (jo.isNull("aiNumFreePlacesBack"))
			aiNumFreePlacesBack = null;
		else {
			ImmutableList.Builder<Integer> builderAiNumFreePlacesBack = new ImmutableList.Builder<Integer>();
			JSONArray aAiNumFreePlacesBack = JSONUtils.optJSONArraytNotNull(jo, "aiNumFreePlacesBack");
			for (int i = 0; i < aAiNumFreePlacesBack.length(); i++)
				builderAiNumFreePlacesBack.add(aAiNumFreePlacesBack.getInt(i));
			aiNumFreePlacesBack = builderAiNumFreePlacesBack.build();
		}
	}

	public static final ApiBase$ApiCreator<IpwsBuyProcess$IpwsOneServiceBasicInfo> CREATOR = new ApiBase$ApiCreator<IpwsBuyProcess$IpwsOneServiceBasicInfo>() {
		public IpwsBuyProcess$IpwsOneServiceBasicInfo create(ApiDataIO$ApiDataInput in) { return new IpwsBuyProcess$IpwsOneServiceBasicInfo(in); }
		public IpwsBuyProcess$IpwsOneServiceBasicInfo[] newArray(int size) { return new IpwsBuyProcess$IpwsOneServiceBasicInfo[size]; }
	};

	public IpwsBuyProcess$IpwsOneServiceBasicInfo(ApiDataIO$ApiDataInput in) {
		iPrice = in.readInt();
		iNumFreePlaces = in.readInt();
		aiNumFreePlacesThere = in.readOptIntegers();
		aiNumFreePlacesBack = in.readOptIntegers();
	}
	
	@Override public void save(ApiDataIO$ApiDataOutput out, int flags) {
		out.write(iPrice);
		out.write(iNumFreePlaces);
		out.writeOptIntegers(aiNumFreePlacesThere);
		out.writeOptIntegers(aiNumFreePlacesBack);
	}

	/**
	 * True when either value is in use; for example, iPrice -1 with iNumFreePlaces 0 still returns
	 * true.
	 */
	public boolean canShow() {
		return iNumFreePlaces >= 0 || iPrice >= 0; 
	}

	/**
	 * A per-index count of 0 or more is enough; otherwise the price counts only when hasBack is
	 * set, so with no usable count at the index and hasBack false the result is false even when
	 * iPrice is set.
	 */
	public boolean canShowAt(int iPlaceIndex, boolean hasBack) {
		return getNumFreePlacesAt(iPlaceIndex) >= 0 || (hasBack && iPrice >= 0);		
	}
	
	/**
	 * aiNumFreePlacesThere is tried first, and aiNumFreePlacesBack is used only when the index
	 * falls beyond it; for example There [3, 5], Back [2, 4, 6] and index 2 return 6, while index
	 * 3 returns -1.
	 */
	public int getNumFreePlacesAt(int iPlaceIndex) {
		if (aiNumFreePlacesThere != null && iPlaceIndex < aiNumFreePlacesThere.size())
			return aiNumFreePlacesThere.get(iPlaceIndex);
		if (aiNumFreePlacesBack != null && iPlaceIndex < aiNumFreePlacesBack.size())
			return aiNumFreePlacesBack.get(iPlaceIndex);
		else 
			return -1;
	}

}
