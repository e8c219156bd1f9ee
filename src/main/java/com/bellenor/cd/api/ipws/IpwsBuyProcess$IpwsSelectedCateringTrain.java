/*
 * Holds the catering chosen for one train: the train's identifier, the chosen products and a
 * delivery time. It is stored in the ApiDataIO stream and turned into request JSON by createJSON,
 * which the enclosing selection calls once per train. TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC
 * stands for no delivery time: old stream data gets it, and createJSON then leaves the delivery
 * key out.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.google.common.collect.ImmutableList;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsBuyProcess$IpwsSelectedCateringTrain extends ApiBase$ApiParcelable {

    public final IpwsBuyProcess$IpwsTrainCateringId oTrain;
    public final ImmutableList<IpwsBuyProcess$IpwsSelectedCateringProduct> aoProducts;
    public final DateTime dtSelectedDelivery;

    /**
     * None of the arguments may be null, because createJSON calls oTrain.createJSON, iterates
     * aoProducts and calls equals on dtSelectedDelivery.
     */
    public IpwsBuyProcess$IpwsSelectedCateringTrain(IpwsBuyProcess$IpwsTrainCateringId oTrain, ImmutableList<IpwsBuyProcess$IpwsSelectedCateringProduct> aoProducts, DateTime dtSelectedDelivery) {
        this.oTrain = oTrain;
        this.aoProducts = aoProducts;
        this.dtSelectedDelivery = dtSelectedDelivery;
    }

    /**
     * ApiParcelable methods and creator
     */

    public IpwsBuyProcess$IpwsSelectedCateringTrain(ApiDataIO$ApiDataInput in) {
        this.oTrain = in.readObject(IpwsBuyProcess$IpwsTrainCateringId.CREATOR);
        this.aoProducts = in.readImmutableList(IpwsBuyProcess$IpwsSelectedCateringProduct.CREATOR);
        // Data with version code 217 or lower carries no delivery time and gets the minimum value,
        // which createJSON later skips.
        this.dtSelectedDelivery = in.getDataAppVersionCode() > 217 ? in.readDateTime() : TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC;
    }

    @Override
    public void save(ApiDataIO$ApiDataOutput out, int flags) {
        out.write(this.oTrain, flags);
        out.write(this.aoProducts, flags);
        out.write(this.dtSelectedDelivery);
    }

    public static final ApiBase$ApiCreator<IpwsBuyProcess$IpwsSelectedCateringTrain> CREATOR = new ApiBase$ApiCreator<IpwsBuyProcess$IpwsSelectedCateringTrain>() {
        @Override
        public IpwsBuyProcess$IpwsSelectedCateringTrain create(ApiDataIO$ApiDataInput in) {
            return new IpwsBuyProcess$IpwsSelectedCateringTrain(in);
        }

        @Override
        public IpwsBuyProcess$IpwsSelectedCateringTrain[] newArray(int size) {
            return new IpwsBuyProcess$IpwsSelectedCateringTrain[size];
        }
    };

    public JSONObject createJSON() throws JSONException {
        JSONObject rj = new JSONObject();
        // The train identifier serializes itself, so its keys come from its own createJSON.
        rj.put("oTrain", this.oTrain.createJSON());
        JSONArray aoProducts = new JSONArray();
        for (IpwsBuyProcess$IpwsSelectedCateringProduct i : this.aoProducts) {
            aoProducts.put(i.createJSON());
        }
        rj.put("aoProducts", aoProducts);
        // The key is written only when the time differs from the minimum value, as the DateTime's
        // ISO-8601 string from toString; otherwise the request has no dtSelectedDelivery at all.
        if (!this.dtSelectedDelivery.equals(TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC)) {
            rj.put("dtSelectedDelivery", this.dtSelectedDelivery.toString());
        }
        return rj;
    }
}
