/*
 * Parses a train catering menu into an immutable list of products, each built from one element of
 * the aoProduct JSON array and given the same shared image list so it can resolve its own picture.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsBuyProcess$IpwsTrainCateringMenu {
	public final ImmutableList<IpwsBuyProcess$IpwsTrainCateringProduct> aoProduct;
			
	public IpwsBuyProcess$IpwsTrainCateringMenu(JSONObject json, ImmutableList aoImages) throws JSONException {
		ImmutableList.Builder aoProductBuilder = new ImmutableList.Builder();
		JSONArray aoProductJson = JSONUtils.optJSONArraytNotNull(json, "aoProduct");
		for (int i = 0; i < aoProductJson.length(); i++)
			aoProductBuilder.add(new IpwsBuyProcess$IpwsTrainCateringProduct(aoProductJson.getJSONObject(i), aoImages));
		aoProduct = aoProductBuilder.build();
	}
}
