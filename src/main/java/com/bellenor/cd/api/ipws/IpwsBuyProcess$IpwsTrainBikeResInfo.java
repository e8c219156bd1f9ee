/*
 * Groups one bike reservation with its reservation info and reservation price. It is built
 * directly, from JSON (three nested objects parsed without null checks) or from the ApiDataIO
 * stream. save writes the three objects in the order the stream constructor reads them.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IpwsBuyProcess$IpwsTrainBikeResInfo extends ApiBase$ApiParcelable {
    public final IpwsBuyProcess$IpwsTrainBikeRes oBikeRes;
    public final IpwsBuyProcess$IpwsTrainResInfo oResInfo;
    public final IpwsBuyProcess$IpwsTrainResPrice oPrice;

    /**
     * Stores the given references as they are, without copying or checking for null.
     */
    public IpwsBuyProcess$IpwsTrainBikeResInfo(IpwsBuyProcess$IpwsTrainBikeRes oBikeRes, IpwsBuyProcess$IpwsTrainResInfo oResInfo, IpwsBuyProcess$IpwsTrainResPrice oPrice) {
        this.oBikeRes = oBikeRes;
        this.oResInfo = oResInfo;
        this.oPrice = oPrice;
    }

    public IpwsBuyProcess$IpwsTrainBikeResInfo(JSONObject json) throws JSONException {
        // Each nested object is parsed without an isNull check, unlike the optional price in the
        // result classes.
        this.oBikeRes = new IpwsBuyProcess$IpwsTrainBikeRes(JSONUtils.optJSONObjectNotNull(json, "oBikeRes"));
        this.oResInfo = new IpwsBuyProcess$IpwsTrainResInfo(JSONUtils.optJSONObjectNotNull(json, "oResInfo"));
        this.oPrice = new IpwsBuyProcess$IpwsTrainResPrice(JSONUtils.optJSONObjectNotNull(json, "oPrice"));
    }

    public IpwsBuyProcess$IpwsTrainBikeResInfo(ApiDataIO$ApiDataInput in) {
        // Uses the non-optional readObject, paired with the plain write in save, unlike the
        // readOptObject/writeOpt pairs elsewhere. The order must stay bike reservation, info, then
        // price.
        this.oBikeRes = (IpwsBuyProcess$IpwsTrainBikeRes) in.readObject(IpwsBuyProcess$IpwsTrainBikeRes.CREATOR);
        this.oResInfo = (IpwsBuyProcess$IpwsTrainResInfo) in.readObject(IpwsBuyProcess$IpwsTrainResInfo.CREATOR);
        this.oPrice = (IpwsBuyProcess$IpwsTrainResPrice) in.readObject(IpwsBuyProcess$IpwsTrainResPrice.CREATOR);
    }

    @Override
    public void save(ApiDataIO$ApiDataOutput out, int flags) {
        out.write(oBikeRes, flags);
        out.write(oResInfo, flags);
        out.write(oPrice, flags);
    }

    public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
        public IpwsBuyProcess$IpwsTrainBikeResInfo create(ApiDataIO$ApiDataInput in) {
            return new IpwsBuyProcess$IpwsTrainBikeResInfo(in);
        }

        public IpwsBuyProcess$IpwsTrainBikeResInfo[] newArray(int size) {
            return new IpwsBuyProcess$IpwsTrainBikeResInfo[size];
        }
    };
}
