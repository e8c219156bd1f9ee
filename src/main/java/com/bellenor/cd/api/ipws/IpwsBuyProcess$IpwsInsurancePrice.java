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

/**
 * Answer of GetInsurancePrice: one price per passenger (same order as the request), the total
 * (-1 while unknown) and an error text for the whole request.
 */
public class IpwsBuyProcess$IpwsInsurancePrice extends ApiBase$ApiParcelable {
	public static final ApiBase$ApiCreator<IpwsBuyProcess$IpwsInsurancePrice> CREATOR = new ApiBase$ApiCreator<IpwsBuyProcess$IpwsInsurancePrice>() {
		public IpwsBuyProcess$IpwsInsurancePrice create(ApiDataIO$ApiDataInput in) { return new IpwsBuyProcess$IpwsInsurancePrice(in); }
		public IpwsBuyProcess$IpwsInsurancePrice[] newArray(int size) { return new IpwsBuyProcess$IpwsInsurancePrice[size]; }
	};

	public final ImmutableList<IpwsBuyProcess$IpwsInsurancePassengerPrice> aoPassengerPrices;
	public final int iTotalPriceHal;
	public final String sError;

	public IpwsBuyProcess$IpwsInsurancePrice(ImmutableList<IpwsBuyProcess$IpwsInsurancePassengerPrice> aoPassengerPrices, int iTotalPriceHal, String sError) {
		this.aoPassengerPrices = aoPassengerPrices;
		this.iTotalPriceHal = iTotalPriceHal;
		this.sError = sError;
	}

	public IpwsBuyProcess$IpwsInsurancePrice(JSONObject jo) throws JSONException {
		ImmutableList.Builder<IpwsBuyProcess$IpwsInsurancePassengerPrice> b = ImmutableList.builder();
		JSONArray ja = JSONUtils.optJSONArraytNotNull(jo, "aoPassengerPrices");
		for (int i = 0; i < ja.length(); i++) b.add(new IpwsBuyProcess$IpwsInsurancePassengerPrice(ja.getJSONObject(i)));
		this.aoPassengerPrices = b.build();
		this.iTotalPriceHal = jo.optInt("iTotalPriceHal", -1);
		this.sError = JSONUtils.optStringNotNull(jo, "sError");
	}

	public IpwsBuyProcess$IpwsInsurancePrice(ApiDataIO$ApiDataInput in) {
		this.aoPassengerPrices = in.readImmutableList(IpwsBuyProcess$IpwsInsurancePassengerPrice.CREATOR);
		this.iTotalPriceHal = in.readInt();
		this.sError = in.readString();
	}

	@Override public void save(ApiDataIO$ApiDataOutput out, int flags) {
		out.write(aoPassengerPrices, flags);
		out.write(iTotalPriceHal);
		out.write(sError);
	}

	/**
	 * Adds an unpriced slot for a passenger appended at the end; the total is unknown until the
	 * price is fetched again.
	 */
	public IpwsBuyProcess$IpwsInsurancePrice cloneWtPassAdded() {
		return new IpwsBuyProcess$IpwsInsurancePrice(ImmutableList.<IpwsBuyProcess$IpwsInsurancePassengerPrice>builder()
				.addAll(aoPassengerPrices).add(IpwsBuyProcess$IpwsInsurancePassengerPrice.UNKNOWN).build(), -1, sError);
	}

	/**
	 * Drops the slot of the passenger removed at pos; the total loses that passenger's price when
	 * both are known, otherwise it becomes unknown.
	 */
	public IpwsBuyProcess$IpwsInsurancePrice cloneWtPassRemovedAt(int pos) {
		ImmutableList.Builder<IpwsBuyProcess$IpwsInsurancePassengerPrice> b = ImmutableList.builder();
		for (int i = 0; i < aoPassengerPrices.size(); i++) {
			if (i != pos) b.add(aoPassengerPrices.get(i));
		}
		int total = -1;
		if (pos >= 0 && pos < aoPassengerPrices.size() && iTotalPriceHal >= 0 && aoPassengerPrices.get(pos).iPriceHal >= 0) {
			total = iTotalPriceHal - aoPassengerPrices.get(pos).iPriceHal;
		}
		return new IpwsBuyProcess$IpwsInsurancePrice(b.build(), total, sError);
	}
}
