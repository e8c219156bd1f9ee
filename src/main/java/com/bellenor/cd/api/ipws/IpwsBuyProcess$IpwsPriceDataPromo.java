/*
 * Describes a promotion attached to an offer, made of an id, a discount description and a
 * date-time. It is parsed from server JSON or read from a binary stream, and save writes the
 * fields back in the stream constructor's order.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.joda.time.DateTime;
import org.json.JSONObject;

public class IpwsBuyProcess$IpwsPriceDataPromo extends ApiBase$ApiParcelable {

	public static final ApiBase$ApiCreator<IpwsBuyProcess$IpwsPriceDataPromo> CREATOR = new ApiBase$ApiCreator<IpwsBuyProcess$IpwsPriceDataPromo>() {
        @Override public IpwsBuyProcess$IpwsPriceDataPromo create(ApiDataIO$ApiDataInput input) { return new IpwsBuyProcess$IpwsPriceDataPromo(input); }
        @Override public IpwsBuyProcess$IpwsPriceDataPromo[] newArray(int size) { return new IpwsBuyProcess$IpwsPriceDataPromo[size]; }
    };
	
	public final int iPromoId;
	public final String sDiscountDesc;
	public final DateTime dtBackDefault;
	
	public IpwsBuyProcess$IpwsPriceDataPromo(JSONObject json) {
		this.iPromoId = json.optInt("iPromoId");
		this.sDiscountDesc = JSONUtils.optStringNotNull(json, "sDiscountDesc");
		// The date arrives as a string and is turned into a DateTime by
		// IpwsUtils.convertJSONToDateTime, while the binary form stores it directly through
		// readDateTime and write.
		this.dtBackDefault = IpwsUtils.convertJSONToDateTime(JSONUtils.optStringNotNull(json, "dtBackDefault"));
	}

    /**
     * The order iPromoId, sDiscountDesc, dtBackDefault must stay identical to save.
     */
    public IpwsBuyProcess$IpwsPriceDataPromo(ApiDataIO$ApiDataInput input) {
        this.iPromoId = input.readInt();
        this.sDiscountDesc = input.readString();
        this.dtBackDefault = input.readDateTime();
    }

    @Override
    public void save(ApiDataIO$ApiDataOutput output, int flags) {
        output.write(this.iPromoId);
        output.write(this.sDiscountDesc);
        output.write(this.dtBackDefault);
    }

}
