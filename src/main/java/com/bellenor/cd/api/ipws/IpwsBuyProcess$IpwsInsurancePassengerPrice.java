/*
 * Carries one passenger's insurance price from the server's JSON answer and through the API data
 * stream. UNKNOWN is a single shared placeholder for a slot that has not been priced yet.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONObject;

/**
 * Insurance price of one passenger (item of IpwsInsurancePrice.aoPassengerPrices). iPriceHal is
 * -1 while unknown; sError is non-empty when the passenger can't be insured.
 */
public class IpwsBuyProcess$IpwsInsurancePassengerPrice extends ApiBase$ApiParcelable {
	public static final ApiBase$ApiCreator<IpwsBuyProcess$IpwsInsurancePassengerPrice> CREATOR = new ApiBase$ApiCreator<IpwsBuyProcess$IpwsInsurancePassengerPrice>() {
		public IpwsBuyProcess$IpwsInsurancePassengerPrice create(ApiDataIO$ApiDataInput in) { return new IpwsBuyProcess$IpwsInsurancePassengerPrice(in); }
		public IpwsBuyProcess$IpwsInsurancePassengerPrice[] newArray(int size) { return new IpwsBuyProcess$IpwsInsurancePassengerPrice[size]; }
	};

	/**
	 * A single shared instance. Its price of -1 is the same value the JSON constructor gives when
	 * iPriceHal is absent.
	 */
	public static final IpwsBuyProcess$IpwsInsurancePassengerPrice UNKNOWN = new IpwsBuyProcess$IpwsInsurancePassengerPrice(-1, "");

	public final int iPriceHal;
	public final String sError;

	public IpwsBuyProcess$IpwsInsurancePassengerPrice(int iPriceHal, String sError) {
		this.iPriceHal = iPriceHal;
		this.sError = sError;
	}

	public IpwsBuyProcess$IpwsInsurancePassengerPrice(JSONObject jo) {
		// optInt falls back to -1 when iPriceHal is missing or can't be read as a number, so 0
		// stays free to mean a real price of zero.
		this.iPriceHal = jo.optInt("iPriceHal", -1);
		this.sError = JSONUtils.optStringNotNull(jo, "sError");
	}

	public IpwsBuyProcess$IpwsInsurancePassengerPrice(ApiDataIO$ApiDataInput in) {
		// Reads in the same order that save writes: the price, then the error text.
		this.iPriceHal = in.readInt();
		this.sError = in.readString();
	}

	@Override public void save(ApiDataIO$ApiDataOutput out, int flags) {
		out.write(iPriceHal);
		out.write(sError);
	}
}
