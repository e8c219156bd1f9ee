/*
 * Result of setting a place reservation: optional complete price data plus an immutable list of
 * reservation prices with descriptions. It is built from a JSON reply or from the ApiDataIO
 * stream, and the stream form is accepted only from newer data versions.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiIncompatibleDataVersion;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsBuyProcess$IpwsSetPlaceResResult extends ApiBase$ApiParcelable {
    public final IpwsBuyProcess$IpwsCompletePriceData oPriceData;
    public final ImmutableList<IpwsBuyProcess$IpwsTrainResPriceWithDesc> aoResPrice;

    public IpwsBuyProcess$IpwsSetPlaceResResult(JSONObject json, int iLangId) throws JSONException {
        this.oPriceData = json.isNull("oPriceData") ? null : new IpwsBuyProcess$IpwsCompletePriceData(JSONUtils.optJSONObjectNotNull(json, "oPriceData"), iLangId);
        ImmutableList.Builder<IpwsBuyProcess$IpwsTrainResPriceWithDesc> aoResPrice = new ImmutableList.Builder<>();
        // An empty array gives an empty list, and elements keep their array order. getJSONObject
        // throws JSONException if an element is not an object, which aborts the whole parse.
        JSONArray aoResPriceJson = JSONUtils.optJSONArraytNotNull(json, "aoResPrice");
        for (int i = 0; i < aoResPriceJson.length(); i++) {
            aoResPrice.add(new IpwsBuyProcess$IpwsTrainResPriceWithDesc(aoResPriceJson.getJSONObject(i)));
        }
        this.aoResPrice = aoResPrice.build();
    }

    public IpwsBuyProcess$IpwsSetPlaceResResult(ApiDataIO$ApiDataInput in) {
        // Stream data from app version code 180 or lower is rejected with
        // ApiIncompatibleDataVersion before any field is read. For example, 180 throws and 181
        // proceeds to read the price and list.
        if (in.getDataAppVersionCode() <= 180) {
            throw new ApiBase$ApiIncompatibleDataVersion();
        }
        this.oPriceData = (IpwsBuyProcess$IpwsCompletePriceData) in.readOptObject(IpwsBuyProcess$IpwsCompletePriceData.CREATOR);
        this.aoResPrice = in.readImmutableList(IpwsBuyProcess$IpwsTrainResPriceWithDesc.CREATOR);
    }

    @Override
    public void save(ApiDataIO$ApiDataOutput out, int flags) {
        // Order must match the stream constructor: optional price first, then the list.
        out.writeOpt(oPriceData, flags);
        out.write(aoResPrice, flags);
    }

    public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
        public IpwsBuyProcess$IpwsSetPlaceResResult create(ApiDataIO$ApiDataInput in) {
            return new IpwsBuyProcess$IpwsSetPlaceResResult(in);
        }

        public IpwsBuyProcess$IpwsSetPlaceResResult[] newArray(int size) {
            return new IpwsBuyProcess$IpwsSetPlaceResResult[size];
        }
    };
}
