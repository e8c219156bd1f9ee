/*
 * Describes a product by the iPriceHal amount, a validity duration in minutes, a tariff name and a
 * highlight flag. Absent JSON numbers read as 0 and the absent flag as false. It is parsed as the
 * oProduct of IpwsDUKTicketData.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONObject;

public class IpwsTickets$IpwsDUKProduct extends ApiBase$ApiParcelable {
    public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
        @Override
        public IpwsTickets$IpwsDUKProduct create(ApiDataIO$ApiDataInput in) {
            return new IpwsTickets$IpwsDUKProduct(in);
        }

        @Override
        public IpwsTickets$IpwsDUKProduct[] newArray(int size) {
            return new IpwsTickets$IpwsDUKProduct[size];
        }
    };
    public final boolean bHighlightedTariffType;
    public final int iPriceHal;
    public final int iValidDurationMinutes;
    public final String sTariffName;

    public IpwsTickets$IpwsDUKProduct(JSONObject o) {
        this.iPriceHal = o.optInt("iPriceHal");
        this.iValidDurationMinutes = o.optInt("iValidDurationMinutes");
        this.sTariffName = JSONUtils.optStringNotNull(o, "sTariffName");
        this.bHighlightedTariffType = o.optBoolean("bHighlightedTariffType");
    }

    public IpwsTickets$IpwsDUKProduct(ApiDataIO$ApiDataInput in) {
        this.iPriceHal = in.readInt();
        this.iValidDurationMinutes = in.readInt();
        this.sTariffName = in.readString();
        this.bHighlightedTariffType = in.readBoolean();
    }

    /**
     * Order is price, duration, name, flag; any change here must be mirrored in the stream
     * constructor, or data already saved in the old order would load into the wrong fields.
     */
    @Override
    public void save(ApiDataIO$ApiDataOutput output, int dest) {
        output.write(this.iPriceHal);
        output.write(this.iValidDurationMinutes);
        output.write(this.sTariffName);
        output.write(this.bHighlightedTariffType);
    }
}
