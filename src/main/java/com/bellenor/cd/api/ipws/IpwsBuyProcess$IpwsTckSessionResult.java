/*
 * Reply of the ticket-session call: an immutable list of price offers and optional complete price
 * data. It is built from the JSON "d" object with a language id for price parsing, or from the
 * ApiDataIO stream. save writes the list and then the optional price, the order the stream
 * constructor reads them.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsBuyProcess$IpwsTckSessionResult extends ApiBase$ApiParcelable {
    public final ImmutableList<IpwsBuyProcess$IpwsPriceDataOffer> aoPriceOffer;
    public final IpwsBuyProcess$IpwsCompletePriceData oPriceData;

    public IpwsBuyProcess$IpwsTckSessionResult(JSONObject json, int iLangId) throws JSONException {
        ImmutableList.Builder<IpwsBuyProcess$IpwsPriceDataOffer> aoPriceOffer = new ImmutableList.Builder<>();
        // Offers keep their JSON array order. A missing array gives an empty list, and a
        // non-object element throws JSONException.
        JSONArray aoPriceOfferJson = JSONUtils.optJSONArraytNotNull(json, "aoPriceOffer");
        for (int i = 0; i < aoPriceOfferJson.length(); i++) {
            aoPriceOffer.add(new IpwsBuyProcess$IpwsPriceDataOffer(aoPriceOfferJson.getJSONObject(i)));
        }
        this.aoPriceOffer = aoPriceOffer.build();
        // getJSONObject is reached only when the key is present and not null. It still throws
        // JSONException if the value is not an object.
        this.oPriceData = json.isNull("oPriceData") ? null : new IpwsBuyProcess$IpwsCompletePriceData(json.getJSONObject("oPriceData"), iLangId);
    }

    public IpwsBuyProcess$IpwsTckSessionResult(ApiDataIO$ApiDataInput in) {
        this.aoPriceOffer = in.readImmutableList(IpwsBuyProcess$IpwsPriceDataOffer.CREATOR);
        this.oPriceData = (IpwsBuyProcess$IpwsCompletePriceData) in.readOptObject(IpwsBuyProcess$IpwsCompletePriceData.CREATOR);
    }

    @Override
    public void save(ApiDataIO$ApiDataOutput out, int flags) {
        // The list comes first, then the optional price; changing this order breaks reading from
        // the stream.
        out.write(aoPriceOffer, flags);
        out.writeOpt(oPriceData, flags);
    }

    public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
        public IpwsBuyProcess$IpwsTckSessionResult create(ApiDataIO$ApiDataInput in) {
            return new IpwsBuyProcess$IpwsTckSessionResult(in);
        }

        public IpwsBuyProcess$IpwsTckSessionResult[] newArray(int size) {
            return new IpwsBuyProcess$IpwsTckSessionResult[size];
        }
    };
}
