/*
 * Holds a filter type as an id and a title, built from a JSON object or from the binary stream;
 * save writes the int and then the string, the order the stream constructor reads them.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONObject;

public class IpwsCdBike$IpwsCdBikeItemFilterType extends ApiBase$ApiParcelable {
		public final int iId;
		public final String sTitle;
		
		public IpwsCdBike$IpwsCdBikeItemFilterType(JSONObject o) {
			// optInt yields 0 when the key is missing or not numeric, so a filter type without an
			// id gets id 0.
			this.iId = o.optInt("iId");
			this.sTitle = JSONUtils.optStringNotNull(o, "sTitle");
		}
		
		public static final ApiBase$ApiCreator<IpwsCdBike$IpwsCdBikeItemFilterType> CREATOR = new ApiBase$ApiCreator<IpwsCdBike$IpwsCdBikeItemFilterType>() {
			public IpwsCdBike$IpwsCdBikeItemFilterType create(ApiDataIO$ApiDataInput in) { return new IpwsCdBike$IpwsCdBikeItemFilterType(in); }
			public IpwsCdBike$IpwsCdBikeItemFilterType[] newArray(int size) { return new IpwsCdBike$IpwsCdBikeItemFilterType[size]; }
		};
		public IpwsCdBike$IpwsCdBikeItemFilterType(ApiDataIO$ApiDataInput in) {
			this.iId = in.readInt();
			this.sTitle = in.readString();
		}
		@Override
		public void save(ApiDataIO$ApiDataOutput out, int iFlags) {
			out.write(iId);
			out.write(sTitle);
		}
	}
