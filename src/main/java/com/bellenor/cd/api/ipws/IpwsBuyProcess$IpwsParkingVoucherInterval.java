/*
 * Holds one selectable interval with a name, an id and an integer price, read from JSON or from
 * the binary stream and written back by save in the same field order that the stream constructor
 * reads.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONObject;

public class IpwsBuyProcess$IpwsParkingVoucherInterval extends ApiBase$ApiParcelable {
	public final String sName;
	public final String sId;
	public final int iPriceHal;
	
	public IpwsBuyProcess$IpwsParkingVoucherInterval(JSONObject jo) {
		sName = JSONUtils.optStringNotNull(jo, "sName");
		sId = JSONUtils.optStringNotNull(jo, "sId");
		// optInt without a default gives 0 when the key is missing or not numeric, so an absent
		// price cannot be told apart from a zero price.
		iPriceHal = jo.optInt("iPriceHal");
	}

	public static final ApiBase$ApiCreator<IpwsBuyProcess$IpwsParkingVoucherInterval> CREATOR = new ApiBase$ApiCreator<IpwsBuyProcess$IpwsParkingVoucherInterval>() {
		public IpwsBuyProcess$IpwsParkingVoucherInterval create(ApiDataIO$ApiDataInput in) { return new IpwsBuyProcess$IpwsParkingVoucherInterval(in); }
		public IpwsBuyProcess$IpwsParkingVoucherInterval[] newArray(int size) { return new IpwsBuyProcess$IpwsParkingVoucherInterval[size]; }
	};
	public IpwsBuyProcess$IpwsParkingVoucherInterval(ApiDataIO$ApiDataInput in) {
		sName = in.readString();
		sId = in.readString();
		iPriceHal = in.readInt();
	}
	
	@Override public void save(ApiDataIO$ApiDataOutput out, int flags) {
		out.write(sName);
		out.write(sId);
		out.write(iPriceHal);
	}
}
