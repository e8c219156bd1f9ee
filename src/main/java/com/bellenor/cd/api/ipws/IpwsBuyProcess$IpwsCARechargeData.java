/*
 * Holds the amount limits, agreements, NaKlik list and optional discount info for an account
 * recharge. It is built from a server JSON object or read from the app's stream, and save writes
 * it back. The stream constructor reads fields in the same order save writes them, and fills
 * defaults for fields whose version code is too low to be read. All fields are final, so
 * cloneWtNaklik makes a copy with a different NaKlik list instead of changing this one.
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

public class IpwsBuyProcess$IpwsCARechargeData extends ApiBase$ApiParcelable {

	/**
	 * Both bounds come straight from the JSON or the stream, and optInt gives 0 when the key is
	 * missing. The getters below return them divided by 100.
	 */
	public final int iMinAmount;
	public final int iMaxAmount;
	public final ImmutableList<IpwsBuyProcess$IpwsAgreement> aoAgreements;
	public final IpwsBuyProcess$IpwsNaKlikList oNaKlik;
	public final IpwsBuyProcess$IpwsDiscountsInfo oDiscountsInfo;
	
	public IpwsBuyProcess$IpwsCARechargeData(int iMinAmount, int iMaxAmount, ImmutableList<IpwsBuyProcess$IpwsAgreement> aoAgreements, 
			IpwsBuyProcess$IpwsNaKlikList oNaKlik, IpwsBuyProcess$IpwsDiscountsInfo oDiscountsInfo)
	{
		this.iMinAmount = iMinAmount;
		this.iMaxAmount = iMaxAmount;
		this.aoAgreements = aoAgreements;
		this.oNaKlik = oNaKlik;
		this.oDiscountsInfo = oDiscountsInfo;
	}
	/**
	 * Missing numbers become 0. The agreements list keeps the order of the JSON array. oNaKlik is
	 * always constructed from whatever optJSONObjectNotNull returns.
	 */
	public IpwsBuyProcess$IpwsCARechargeData(JSONObject json) throws JSONException
	{
		this.iMinAmount = json.optInt("iMinAmount");
		this.iMaxAmount = json.optInt("iMaxAmount");
		
		ImmutableList.Builder<IpwsBuyProcess$IpwsAgreement> aoAgreementsSb = new ImmutableList.Builder<IpwsBuyProcess$IpwsAgreement>();
		final JSONArray jAgreements = JSONUtils.optJSONArraytNotNull(json, "aoAgreements");
		for (int i = 0; i < jAgreements.length(); i++)
			aoAgreementsSb.add(new IpwsBuyProcess$IpwsAgreement(jAgreements.getJSONObject(i)));
		this.aoAgreements = aoAgreementsSb.build();
		
		this.oNaKlik = new IpwsBuyProcess$IpwsNaKlikList(JSONUtils.optJSONObjectNotNull(json, "oNaKlik"));
		// isNull is true both for a missing key and for JSON null, so in either case
		// oDiscountsInfo stays null instead of being constructed.
		this.oDiscountsInfo = json.isNull("oDiscountsInfo") ? null : new IpwsBuyProcess$IpwsDiscountsInfo(JSONUtils.optJSONObjectNotNull(json, "oDiscountsInfo"));
	}
	/**
	 * Reads in the order save writes, with later fields gated on the stream's version code. At 89
	 * or below no agreements are read and the list is empty. At 101 or below an empty NaKlik list
	 * with -1, -1 is used. At 212 or below the discounts stay null. Changing a threshold or the
	 * order shifts every read that follows.
	 */
	public IpwsBuyProcess$IpwsCARechargeData(ApiDataIO$ApiDataInput in)
	{
		this.iMinAmount = in.readInt();		
		this.iMaxAmount = in.readInt();
		this.aoAgreements = in.getDataAppVersionCode() <= 89 ? ImmutableList.<IpwsBuyProcess$IpwsAgreement>of() : in.readImmutableList(IpwsBuyProcess$IpwsAgreement.CREATOR);
		this.oNaKlik = in.getDataAppVersionCode() <= 101 ? new IpwsBuyProcess$IpwsNaKlikList(ImmutableList.of(), -1, -1) : (IpwsBuyProcess$IpwsNaKlikList)in.readObject(IpwsBuyProcess$IpwsNaKlikList.CREATOR);
		this.oDiscountsInfo = in.getDataAppVersionCode() <= 212 ? null : (IpwsBuyProcess$IpwsDiscountsInfo)in.readOptObject(IpwsBuyProcess$IpwsDiscountsInfo.CREATOR);		
	}
	/**
	 * Factory the stream reader uses to rebuild instances, for example when another object passes
	 * this CREATOR to readObject.
	 */
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
	    public IpwsBuyProcess$IpwsCARechargeData create(ApiDataIO$ApiDataInput in) { return new IpwsBuyProcess$IpwsCARechargeData(in); }
	    public IpwsBuyProcess$IpwsCARechargeData[] newArray(int size) { return new IpwsBuyProcess$IpwsCARechargeData[size]; }
	};

	/**
	 * oDiscountsInfo uses writeOpt, which matches the readOptObject call in the stream
	 * constructor, because the field may be null.
	 */
	@Override
	public void save(ApiDataIO$ApiDataOutput out, int flags)
	{
		out.write(iMinAmount);		
		out.write(iMaxAmount);
		out.write(aoAgreements, flags);
		out.write(oNaKlik, flags);
		out.writeOpt(oDiscountsInfo, flags);		
	}
	
	/**
	 * Integer division truncates: an iMinAmount of 12345 gives 123, and 99 gives 0.
	 */
	public int getIMinAmountKc() {
		return iMinAmount / 100;
	}
	public int getIMaxAmountKc() {
		return iMaxAmount / 100;
	}
	
	/**
	 * Every other field is shared with this instance, which stays unchanged.
	 */
	public IpwsBuyProcess$IpwsCARechargeData cloneWtNaklik(IpwsBuyProcess$IpwsNaKlikList newNaklik)
	{
		return new IpwsBuyProcess$IpwsCARechargeData(iMinAmount, iMaxAmount, aoAgreements, newNaklik, oDiscountsInfo);
	}
}
