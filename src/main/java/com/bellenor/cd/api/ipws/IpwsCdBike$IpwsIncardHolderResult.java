/*
 * Holds three name strings, sFullname, sName and sSurname, read from JSON or from the stream. save
 * writes them in that order, which is the order the stream constructor reads them, so the two must
 * stay aligned.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONObject;

public class IpwsCdBike$IpwsIncardHolderResult extends ApiBase$ApiParcelable {
		public final String sFullname;
		public final String sName;
		public final String sSurname;
		
		public IpwsCdBike$IpwsIncardHolderResult(JSONObject o) {
			// sFullname is kept as received and is not built from sName and sSurname.
			this.sFullname = JSONUtils.optStringNotNull(o, "sFullname");
			this.sName = JSONUtils.optStringNotNull(o, "sName");
			this.sSurname = JSONUtils.optStringNotNull(o, "sSurname");
		}
		
		public static final ApiBase$ApiCreator<IpwsCdBike$IpwsIncardHolderResult> CREATOR = new ApiBase$ApiCreator<IpwsCdBike$IpwsIncardHolderResult>() {
			public IpwsCdBike$IpwsIncardHolderResult create(ApiDataIO$ApiDataInput in) { return new IpwsCdBike$IpwsIncardHolderResult(in); }
			public IpwsCdBike$IpwsIncardHolderResult[] newArray(int size) { return new IpwsCdBike$IpwsIncardHolderResult[size]; }
		};
		public IpwsCdBike$IpwsIncardHolderResult(ApiDataIO$ApiDataInput in) {
			this.sFullname = in.readString();
			this.sName = in.readString();
			this.sSurname = in.readString();
		}
		@Override
		public void save(ApiDataIO$ApiDataOutput out, int iFlags) {
			out.write(sFullname);
			out.write(sName);
			out.write(sSurname);
		}
	}
