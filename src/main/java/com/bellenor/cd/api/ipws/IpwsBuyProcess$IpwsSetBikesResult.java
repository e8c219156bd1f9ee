/*
 * Result of setting bikes: optional complete price data plus bikes data. It is built either from a
 * server JSON reply, with a language id passed into price parsing, or from the ApiDataIO stream,
 * and save writes it back in the same order the stream constructor reads.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IpwsBuyProcess$IpwsSetBikesResult extends ApiBase$ApiParcelable {
    public final IpwsBuyProcess$IpwsCompletePriceData oPriceData;
    public final IpwsBuyProcess$IpwsBikes oBikes;

    public IpwsBuyProcess$IpwsSetBikesResult(JSONObject json, int iLangId) throws JSONException {
        super();
        // isNull is true for a missing key and for a JSON null, and either case leaves oPriceData
        // null; otherwise iLangId is handed to the price parser.
        this.oPriceData = json.isNull("oPriceData") ? null : new IpwsBuyProcess$IpwsCompletePriceData(JSONUtils.optJSONObjectNotNull(json, "oPriceData"), iLangId);
        // Unlike oPriceData, bikes are parsed from JSON without a null check.
        this.oBikes = new IpwsBuyProcess$IpwsBikes(JSONUtils.optJSONObjectNotNull(json, "oBikes"));
    }

    public IpwsBuyProcess$IpwsSetBikesResult(ApiDataIO$ApiDataInput in) {
        // Both fields use the optional read, matching writeOpt in save; the price must come before
        // the bikes in both.
        this.oPriceData = (IpwsBuyProcess$IpwsCompletePriceData) in.readOptObject(IpwsBuyProcess$IpwsCompletePriceData.CREATOR);
        this.oBikes = (IpwsBuyProcess$IpwsBikes) in.readOptObject(IpwsBuyProcess$IpwsBikes.CREATOR);
    }

    @Override
    public void save(ApiDataIO$ApiDataOutput out, int flags) {
        out.writeOpt(oPriceData, flags);
        out.writeOpt(oBikes, flags);
    }

    public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
        public IpwsBuyProcess$IpwsSetBikesResult create(ApiDataIO$ApiDataInput in) {
            return new IpwsBuyProcess$IpwsSetBikesResult(in);
        }

        public IpwsBuyProcess$IpwsSetBikesResult[] newArray(int size) {
            return new IpwsBuyProcess$IpwsSetBikesResult[size];
        }
    };
}
