/*
 * Adds no fields to the price row, so its JSON parsing, stream reading and saving are exactly the
 * parent's. Its CREATOR rebuilds stream data as this class rather than the parent.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;

import org.json.JSONObject;

public class IpwsBuyProcess$IpwsPriceDataTicketRow extends IpwsBuyProcess$IpwsPriceDataRow {
	
	public static final ApiBase$ApiCreator<IpwsBuyProcess$IpwsPriceDataTicketRow> CREATOR = new ApiBase$ApiCreator<IpwsBuyProcess$IpwsPriceDataTicketRow>() {
        @Override public IpwsBuyProcess$IpwsPriceDataTicketRow create(ApiDataIO$ApiDataInput input) { return new IpwsBuyProcess$IpwsPriceDataTicketRow(input); }
        @Override public IpwsBuyProcess$IpwsPriceDataTicketRow[] newArray(int size) { return new IpwsBuyProcess$IpwsPriceDataTicketRow[size]; }
    };
	
	public IpwsBuyProcess$IpwsPriceDataTicketRow(JSONObject json) {
		super(json);
	}

    public IpwsBuyProcess$IpwsPriceDataTicketRow(ApiDataIO$ApiDataInput input) {
        super(input);
    }

    /**
     * Writes only the parent's fields, which is all the stream constructor reads back.
     */
    @Override
    public void save(ApiDataIO$ApiDataOutput output, int flags) {
        super.save(output, flags);
    }

}
