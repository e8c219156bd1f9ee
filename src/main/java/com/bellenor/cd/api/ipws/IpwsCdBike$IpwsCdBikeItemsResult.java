/*
 * Parses the item list response in three steps. It decodes every Base64 image in asImages, passes
 * the bytes to the context's saveFile and keeps the returned file idents by position; then it
 * builds each item against that list; last it builds the filter types. The image pass must come
 * first because items refer to images only by index. Restoring from the stream does not save the
 * images again, since each item carries its own resolved ident.
 */
package com.bellenor.cd.api.ipws;

import android.util.Base64;

import com.bellenor.cd.api.cmn.CmnCommon$FileIdent;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsCdBike$IpwsCdBikeItemsResult extends ApiBase$ApiParcelable {
		public final ImmutableList<IpwsCdBike$IpwsCdBikeItem> aoItems;
		public final ImmutableList<IpwsCdBike$IpwsCdBikeItemFilterType> aoFilterTypes;

		public IpwsCdBike$IpwsCdBikeItemsResult(IpwsCommon$IIpwsContext oCtx, JSONObject o) throws JSONException {
			List<CmnCommon$FileIdent> audIdents = new ArrayList<CmnCommon$FileIdent>();
			JSONArray asImages = JSONUtils.optJSONArraytNotNull(o, "asImages");
			// Index i in audIdents matches index i in asImages, which each item's iImageIndex
			// relies on; flag 0 in Base64.decode is Android's default decoding.
			for (int i = 0; i < asImages.length(); i++)
				audIdents.add(oCtx.saveFile(Base64.decode(asImages.getString(i), 0), 5));
			
			ImmutableList.Builder<IpwsCdBike$IpwsCdBikeItem> lb1 = new ImmutableList.Builder<IpwsCdBike$IpwsCdBikeItem>();
			JSONArray aoItems = JSONUtils.optJSONArraytNotNull(o, "aoItems");
			// getJSONObject throws JSONException for an entry that is not an object, and that
			// aborts the whole result.
			for (int i = 0; i < aoItems.length(); i++)
				lb1.add(new IpwsCdBike$IpwsCdBikeItem(aoItems.getJSONObject(i), audIdents));
			this.aoItems = lb1.build();
			
			ImmutableList.Builder<IpwsCdBike$IpwsCdBikeItemFilterType> lb2 = new ImmutableList.Builder<IpwsCdBike$IpwsCdBikeItemFilterType>();
			JSONArray aoFilterTypes = JSONUtils.optJSONArraytNotNull(o, "aoFilterTypes");
			for (int i = 0; i < aoFilterTypes.length(); i++)
				lb2.add(new IpwsCdBike$IpwsCdBikeItemFilterType(aoFilterTypes.getJSONObject(i)));
			this.aoFilterTypes = lb2.build();
		}
		
		public static final ApiBase$ApiCreator<IpwsCdBike$IpwsCdBikeItemsResult> CREATOR = new ApiBase$ApiCreator<IpwsCdBike$IpwsCdBikeItemsResult>() {
			public IpwsCdBike$IpwsCdBikeItemsResult create(ApiDataIO$ApiDataInput in) { return new IpwsCdBike$IpwsCdBikeItemsResult(in); }
			public IpwsCdBike$IpwsCdBikeItemsResult[] newArray(int size) { return new IpwsCdBike$IpwsCdBikeItemsResult[size]; }
		};
		public IpwsCdBike$IpwsCdBikeItemsResult(ApiDataIO$ApiDataInput in) {
			this.aoItems = in.readImmutableList(IpwsCdBike$IpwsCdBikeItem.CREATOR);
			this.aoFilterTypes = in.readImmutableList(IpwsCdBike$IpwsCdBikeItemFilterType.CREATOR);
		}
		@Override
		public void save(ApiDataIO$ApiDataOutput out, int iFlags) {
			// Items are written first, then filter types, the order the stream constructor reads
			// them back.
			out.write(aoItems, iFlags);
			out.write(aoFilterTypes, iFlags);
		}
	}
