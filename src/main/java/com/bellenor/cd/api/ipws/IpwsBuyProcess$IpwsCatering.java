/*
 * Parses a catering response from JSON into decoded product images, per-train catering entries and
 * an error message. Unlike the other classes here, it has no stream form and no save method. The
 * images are decoded first because the finished image list is handed to every train entry's
 * constructor, so the two loops must stay in this order.
 */
package com.bellenor.cd.api.ipws;

import android.graphics.Bitmap;

import com.bellenor.liban.utils.BitmapUtils;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsBuyProcess$IpwsCatering {

	public final ImmutableList<Bitmap> aoProductImage;
	public final ImmutableList<IpwsBuyProcess$IpwsTrainCatering> aoTrain;
	public final String sErrMessage;

	public IpwsBuyProcess$IpwsCatering(JSONObject json) throws JSONException
	{
		ImmutableList.Builder<Bitmap> aoProductImageSb = new ImmutableList.Builder<Bitmap>();
		// Each array element is a Base64 string decoded by BitmapUtils. The image list keeps the
		// order of the JSON array.
		final JSONArray jImages = JSONUtils.optJSONArraytNotNull(json, "asProductImage");
		for (int i = 0; i < jImages.length(); i++)
		{
			Bitmap oImage = BitmapUtils.decodeBitmapFromBase64(jImages.getString(i));
			aoProductImageSb.add(oImage);
		}
		this.aoProductImage = aoProductImageSb.build();
		
		ImmutableList.Builder<IpwsBuyProcess$IpwsTrainCatering> aoTrainSb = new ImmutableList.Builder<IpwsBuyProcess$IpwsTrainCatering>();
		final JSONArray jTrains = JSONUtils.optJSONArraytNotNull(json, "aoTrain");
		for (int i = 0; i < jTrains.length(); i++)
			aoTrainSb.add(new IpwsBuyProcess$IpwsTrainCatering(jTrains.getJSONObject(i), this.aoProductImage));
		this.aoTrain = aoTrainSb.build();
		
		this.sErrMessage = JSONUtils.optStringNotNull(json, "sErrMessage");
	}
}
