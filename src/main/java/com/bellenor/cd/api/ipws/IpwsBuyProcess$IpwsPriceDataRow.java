/*
 * Represents one priced line with a count, an int price in iPriceHal, a title and a text. It
 * converts between server JSON, a binary stream and a JSON object it builds itself. Subclasses
 * extend each of these by calling the parent first and appending their own fields.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IpwsBuyProcess$IpwsPriceDataRow extends ApiBase$ApiParcelable {
	
	public static final ApiBase$ApiCreator<IpwsBuyProcess$IpwsPriceDataRow> CREATOR = new ApiBase$ApiCreator<IpwsBuyProcess$IpwsPriceDataRow>() {
        @Override public IpwsBuyProcess$IpwsPriceDataRow create(ApiDataIO$ApiDataInput input) { return new IpwsBuyProcess$IpwsPriceDataRow(input); }
        @Override public IpwsBuyProcess$IpwsPriceDataRow[] newArray(int size) { return new IpwsBuyProcess$IpwsPriceDataRow[size]; }
    };
	
	public final int iCount;
	public final int iPriceHal; 
	public final String sTitle;
	public final String sText;
	
	/**
	 * Missing ints become 0 via optInt.
	 */
	public IpwsBuyProcess$IpwsPriceDataRow(JSONObject json) {
		this.iCount = json.optInt("iCount");
		this.iPriceHal = json.optInt("iPriceHal");
		this.sTitle = JSONUtils.optStringNotNull(json, "sTitle");
		this.sText = JSONUtils.optStringNotNull(json, "sText");
	}

    /**
     * Reads iCount, iPriceHal, sTitle and sText in the order save writes them; subclasses continue
     * reading right after sText.
     */
    public IpwsBuyProcess$IpwsPriceDataRow(ApiDataIO$ApiDataInput input) {
        this.iCount = input.readInt();
        this.iPriceHal = input.readInt();
        this.sTitle = input.readString();
        this.sText = input.readString();
    }

    @Override
    public void save(ApiDataIO$ApiDataOutput output, int flags) {
        output.write(this.iCount);
        output.write(this.iPriceHal);
        output.write(this.sTitle);
        output.write(this.sText);
    }

    /**
     * Builds a new object under the same four keys the JSON constructor reads, so the output
     * parses back into a row with the same field values.
     */
    public JSONObject createJSON() throws JSONException {
        JSONObject row = new JSONObject();
        row.put("iCount", iCount);
        row.put("iPriceHal", iPriceHal);
        row.put("sTitle", sTitle);
        row.put("sText", sText);

        return row;
    }
}
