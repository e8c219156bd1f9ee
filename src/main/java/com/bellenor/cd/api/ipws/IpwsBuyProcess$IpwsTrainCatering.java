/*
 * Describes the catering offer for one train and is parsed once from a JSON object, with no binary
 * form. The caller passes the list of decoded images, and this class hands it on to the menu so
 * each product can pick its picture by index.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.CommonClasses$IntArrayWrp;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsBuyProcess$IpwsTrainCatering {
	public final IpwsBuyProcess$IpwsTrainCateringId oTrainDesc;
	public final String sTrainType;
	public final String sTrainName;
	public final boolean bEnabled;
	public final String sDisabledMessage;
	public final IpwsBuyProcess$IpwsTrainCateringMenu oMenu;
	public final int iMaxProductsCount;
	public final DateTime dtPossibleDeliveryReference;
	public final CommonClasses$IntArrayWrp aiPossibleDelivery;
	public final int iSelectedPossibleDeliveryIndex;
	
	public IpwsBuyProcess$IpwsTrainCatering(JSONObject json, ImmutableList aoImages) throws JSONException {
		oTrainDesc = new IpwsBuyProcess$IpwsTrainCateringId(JSONUtils.optJSONObjectNotNull(json, "oTrainDesc"));
		sTrainType = JSONUtils.optStringNotNull(json, "sTrainType");
		sTrainName = JSONUtils.optStringNotNull(json, "sTrainName");
		// The org.json opt getters fall back to false or 0 when a key is absent, so a missing
		// bEnabled reads as disabled and a missing count as 0.
		bEnabled = json.optBoolean("bEnabled");
		sDisabledMessage = JSONUtils.optStringNotNull(json, "sDisabledMessage");
		oMenu = new IpwsBuyProcess$IpwsTrainCateringMenu(JSONUtils.optJSONObjectNotNull(json, "oMenu"), aoImages);
		iMaxProductsCount = json.optInt("iMaxProductsCount");
		dtPossibleDeliveryReference = IpwsUtils.convertJSONToDateTime(JSONUtils.optStringNotNull(json, "dtPossibleDeliveryReference"));
		// The JSON numbers are copied into a plain int array before wrapping; for example [15, 30]
		// becomes {15, 30}, and a non-numeric element makes getInt throw JSONException.
		JSONArray aiPossibleDeliveryJson = JSONUtils.optJSONArraytNotNull(json, "aiPossibleDelivery");
		int[] aiPossibleDeliveryValues = new int[aiPossibleDeliveryJson.length()];
		for (int i = 0; i < aiPossibleDeliveryJson.length(); i++) {
			aiPossibleDeliveryValues[i] = aiPossibleDeliveryJson.getInt(i);
		}
		aiPossibleDelivery = new CommonClasses$IntArrayWrp(aiPossibleDeliveryValues, true);
		iSelectedPossibleDeliveryIndex = json.optInt("iSelectedPossibleDeliveryIndex");
	}
}
