/*
 * Describes a voucher offer with three strings, a list of interval choices and an optional current
 * selection, parsed from JSON or read from the binary stream. save writes the fields in the order
 * the stream constructor reads them back. getSelectedIntervalInd links the selection to the
 * interval list by comparing the selection's interval id with each interval's sId.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.EqualsUtils;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsBuyProcess$IpwsParkingVoucher extends ApiBase$ApiParcelable {
	public final String sStationName;
	public final String sValidFrom;
	public final String sAgreementUrl;
	public final ImmutableList<IpwsBuyProcess$IpwsParkingVoucherInterval> aoInterval;
	// Null jestli jeste neni vybrano
	public final IpwsBuyProcess$IpwsSelectedParkingVoucher oSelected;

	public IpwsBuyProcess$IpwsParkingVoucher(JSONObject jo) throws JSONException {
		sStationName = JSONUtils.optStringNotNull(jo, "sStationName");
		sValidFrom = JSONUtils.optStringNotNull(jo, "sValidFrom");
		sAgreementUrl = JSONUtils.optStringNotNull(jo, "sAgreementUrl");
		ImmutableList.Builder<IpwsBuyProcess$IpwsParkingVoucherInterval> builderAoInterval = new ImmutableList.Builder<IpwsBuyProcess$IpwsParkingVoucherInterval>();
		// Intervals keep the JSON array order, and the index returned by getSelectedIntervalInd
		// refers to that order.
		JSONArray aAoInterval = JSONUtils.optJSONArraytNotNull(jo, "aoInterval");
		for (int i = 0; i < aAoInterval.length(); i++)
			builderAoInterval.add(new IpwsBuyProcess$IpwsParkingVoucherInterval(aAoInterval.getJSONObject(i)));
		aoInterval = builderAoInterval.build();

		// This field is read with getJSONObject, so a non-null value that is not a JSON object
		// makes the constructor throw JSONException.
		oSelected = jo.isNull("oSelected") ? null : new IpwsBuyProcess$IpwsSelectedParkingVoucher(jo.getJSONObject("oSelected"));
	}

	public static final ApiBase$ApiCreator<IpwsBuyProcess$IpwsParkingVoucher> CREATOR = new ApiBase$ApiCreator<IpwsBuyProcess$IpwsParkingVoucher>() {
		public IpwsBuyProcess$IpwsParkingVoucher create(ApiDataIO$ApiDataInput in) { return new IpwsBuyProcess$IpwsParkingVoucher(in); }
		public IpwsBuyProcess$IpwsParkingVoucher[] newArray(int size) { return new IpwsBuyProcess$IpwsParkingVoucher[size]; }
	};
	public IpwsBuyProcess$IpwsParkingVoucher(ApiDataIO$ApiDataInput in) {
		sStationName = in.readString();
		sValidFrom = in.readString();
		sAgreementUrl = in.readString();
		aoInterval = in.readImmutableList(IpwsBuyProcess$IpwsParkingVoucherInterval.CREATOR);
		oSelected = in.readOptObject(IpwsBuyProcess$IpwsSelectedParkingVoucher.CREATOR);
	}

	@Override public void save(ApiDataIO$ApiDataOutput out, int flags) {
		out.write(sStationName);
		out.write(sValidFrom);
		out.write(sAgreementUrl);
		out.write(aoInterval, flags);
		out.writeOpt(oSelected, flags);
	}

	/**
	 * Returns the index of the first interval whose sId matches the selection, or -1 when nothing
	 * is selected or no interval matches; with three intervals and a selection matching the
	 * second, the result is 1.
	 */
	public int getSelectedIntervalInd() {
		if (oSelected != null)
			for (int i = 0; i < aoInterval.size(); i++)
				if (EqualsUtils.equalsCheckNull(aoInterval.get(i).sId, oSelected.sIntervalId))
					return i;
		return -1;
	}
}
