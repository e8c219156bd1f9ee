/*
 * Carries the result of a recharge: a transaction code, user account info, commerce data and a
 * confirmation cart id. It is parsed from JSON or read from the app's stream, and save writes the
 * fields back in the same order. When the stream's version code is 284 or below, the cart id is
 * not read and is set to an empty string.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IpwsBuyProcess$IpwsCARechargeRecord extends ApiBase$ApiParcelable {

	public final String sTransCode;
	public final IpwsBuyProcess$IpwsUserAccountDataInfo oUserAccountDataInfo;
	public final IpwsTickets$IpwsECommerceData oCommerce;
	public final String sConfirmationCartId;
	
	/**
	 * Both nested objects are always constructed, each from whatever optJSONObjectNotNull returns
	 * for its key. The two strings come from optStringNotNull.
	 */
	public IpwsBuyProcess$IpwsCARechargeRecord(JSONObject json) throws JSONException
	{
		this.sTransCode = JSONUtils.optStringNotNull(json, "sTransCode");
		this.oUserAccountDataInfo = new IpwsBuyProcess$IpwsUserAccountDataInfo(JSONUtils.optJSONObjectNotNull(json, "oUserAccountDataInfo"));
		this.oCommerce = new IpwsTickets$IpwsECommerceData(JSONUtils.optJSONObjectNotNull(json, "oCommerce"));
		this.sConfirmationCartId = JSONUtils.optStringNotNull(json, "sConfirmationCartId");
	}
	/**
	 * The first three reads follow save's order without condition. Only sConfirmationCartId
	 * depends on the version code.
	 */
	public IpwsBuyProcess$IpwsCARechargeRecord(ApiDataIO$ApiDataInput in)
	{
		this.sTransCode = in.readString();
		this.oUserAccountDataInfo = (IpwsBuyProcess$IpwsUserAccountDataInfo)in.readObject(IpwsBuyProcess$IpwsUserAccountDataInfo.CREATOR);
		this.oCommerce = (IpwsTickets$IpwsECommerceData)in.readObject(IpwsTickets$IpwsECommerceData.CREATOR);
		this.sConfirmationCartId = in.getDataAppVersionCode() <= 284 ? "" : in.readString();
	}
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
	    public IpwsBuyProcess$IpwsCARechargeRecord create(ApiDataIO$ApiDataInput in) { return new IpwsBuyProcess$IpwsCARechargeRecord(in); }
	    public IpwsBuyProcess$IpwsCARechargeRecord[] newArray(int size) { return new IpwsBuyProcess$IpwsCARechargeRecord[size]; }
	};

	/**
	 * sConfirmationCartId is written last, so it lines up with the version-gated read at the end
	 * of the stream constructor.
	 */
	@Override
	public void save(ApiDataIO$ApiDataOutput out, int flags)
	{
		out.write(sTransCode);
		out.write(oUserAccountDataInfo, flags);
		out.write(oCommerce, flags);
		out.write(sConfirmationCartId);
	}
}
