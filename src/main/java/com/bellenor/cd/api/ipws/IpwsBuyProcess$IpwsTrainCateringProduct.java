/*
 * Holds one catering product parsed from JSON, including its price and an image looked up in the
 * caller's list.
 */
package com.bellenor.cd.api.ipws;

import android.graphics.Bitmap;

import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import org.json.JSONObject;

public class IpwsBuyProcess$IpwsTrainCateringProduct {
	public final int iId;
	public final String sTitle;
	public final String sText;
	public final int iCount;
	public final int iImageIndex;
	public final Bitmap oImage; // null when the product has no image
	public final int iPriceHal;
	
	public IpwsBuyProcess$IpwsTrainCateringProduct(JSONObject json, ImmutableList aoImages) {
		iId = json.optInt("iId");
		sTitle = JSONUtils.optStringNotNull(json, "sTitle");
		sText = JSONUtils.optStringNotNull(json, "sText");
		iCount = json.optInt("iCount");
		iImageIndex = json.optInt("iImageIndex");
		// A negative index means no image. An absent key reads as 0 and so picks the first image,
		// and an index past the end of the list throws IndexOutOfBoundsException.
		oImage = iImageIndex < 0 ? null : (Bitmap) aoImages.get(iImageIndex);
		iPriceHal = json.optInt("iPriceHal");
	}
	
}
