/*
 * Carries a ticket count and title for one entry of an offer, read from server JSON or a binary
 * stream and written back to the stream.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONObject;

public class IpwsBuyProcess$IpwsPriceDataOfferTicket extends ApiBase$ApiParcelable {

	public static final ApiBase$ApiCreator<IpwsBuyProcess$IpwsPriceDataOfferTicket> CREATOR = new ApiBase$ApiCreator<IpwsBuyProcess$IpwsPriceDataOfferTicket>() {
        @Override public IpwsBuyProcess$IpwsPriceDataOfferTicket create(ApiDataIO$ApiDataInput input) { return new IpwsBuyProcess$IpwsPriceDataOfferTicket(input); }
        @Override public IpwsBuyProcess$IpwsPriceDataOfferTicket[] newArray(int size) { return new IpwsBuyProcess$IpwsPriceDataOfferTicket[size]; }
    };
	
	public final int iCount;
	public final String sTitle;
	
	public IpwsBuyProcess$IpwsPriceDataOfferTicket(JSONObject json) {
		// A missing iCount becomes 0 through optInt.
		this.iCount = json.optInt("iCount");
		this.sTitle = JSONUtils.optStringNotNull(json, "sTitle");
	}

    /**
     * Reads iCount and then sTitle, the order save writes them; changing one side alone misaligns
     * every later field in the enclosing stream.
     */
    public IpwsBuyProcess$IpwsPriceDataOfferTicket(ApiDataIO$ApiDataInput input) {
        this.iCount = input.readInt();
        this.sTitle = input.readString();
    }

    @Override
    public void save(ApiDataIO$ApiDataOutput output, int flags) {
        output.write(this.iCount);
        output.write(this.sTitle);
    }

}
