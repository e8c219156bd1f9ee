/*
 * Extends the generic price row with a must-reserve flag. JSON parsing, stream reading, stream
 * writing and JSON building each run the parent's version first and then handle bMustReserve as
 * the last field.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;

import org.json.JSONException;
import org.json.JSONObject;

public class IpwsBuyProcess$IpwsPriceDataReservationRow extends IpwsBuyProcess$IpwsPriceDataRow {
	
	public static final ApiBase$ApiCreator<IpwsBuyProcess$IpwsPriceDataReservationRow> CREATOR = new ApiBase$ApiCreator<IpwsBuyProcess$IpwsPriceDataReservationRow>() {
        @Override public IpwsBuyProcess$IpwsPriceDataReservationRow create(ApiDataIO$ApiDataInput input) { return new IpwsBuyProcess$IpwsPriceDataReservationRow(input); }
        @Override public IpwsBuyProcess$IpwsPriceDataReservationRow[] newArray(int size) { return new IpwsBuyProcess$IpwsPriceDataReservationRow[size]; }
    };
	
	public final boolean bMustReserve; 
	
	public IpwsBuyProcess$IpwsPriceDataReservationRow(JSONObject json) {
		super(json);
		this.bMustReserve = json.optBoolean("bMustReserve");
	}

    /**
     * The flag is read after all parent fields, matching save, which writes it after super.save.
     */
    public IpwsBuyProcess$IpwsPriceDataReservationRow(ApiDataIO$ApiDataInput input) {
        super(input);
        this.bMustReserve = input.readBoolean();
    }

    @Override
    public void save(ApiDataIO$ApiDataOutput output, int flags) {
        super.save(output, flags);
        output.write(this.bMustReserve);
    }

    /**
     * Adds bMustReserve to the object the parent builds, under the same key the JSON constructor
     * reads, so the result can be parsed back into this class.
     */
    @Override
    public JSONObject createJSON() throws JSONException {
        JSONObject row = super.createJSON();
        row.put("bMustReserve", bMustReserve);

        return row;
    }

}
