/*
 * Holds one legend entry of a coach schema: a color, converted from its JSON string by IpwsUtils,
 * and a description. Its stream constructor has no version gate, so both fields are always read in
 * the order save writes them.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONObject;

public class IpwsBuyProcess$IpwsResCoachSchemaLegendItem extends ApiBase$ApiParcelable {

    public final int color;
    public final String sDesc;

    public IpwsBuyProcess$IpwsResCoachSchemaLegendItem(JSONObject r) {
        // The color is kept as the int returned by the conversion, so the stream stores that int
        // and never the original string.
        this.color = IpwsUtils.convertIpwsColorToAndroidColor(JSONUtils.optStringNotNull(r, "sColor"));
        this.sDesc = JSONUtils.optStringNotNull(r, "sDesc");
    }

    public IpwsBuyProcess$IpwsResCoachSchemaLegendItem(ApiDataIO$ApiDataInput in) {
        this.color = in.readInt();
        this.sDesc = in.readString();
    }

    @Override
    public void save(ApiDataIO$ApiDataOutput out, int flags) {
        out.write(this.color);
        out.write(this.sDesc);
    }

    public static final ApiBase$ApiCreator<IpwsBuyProcess$IpwsResCoachSchemaLegendItem> CREATOR = new ApiBase$ApiCreator<IpwsBuyProcess$IpwsResCoachSchemaLegendItem>() {
        @Override
        public IpwsBuyProcess$IpwsResCoachSchemaLegendItem create(ApiDataIO$ApiDataInput in) {
            return new IpwsBuyProcess$IpwsResCoachSchemaLegendItem(in);
        }

        @Override
        public IpwsBuyProcess$IpwsResCoachSchemaLegendItem[] newArray(int size) {
            return new IpwsBuyProcess$IpwsResCoachSchemaLegendItem[size];
        }
    };
}
