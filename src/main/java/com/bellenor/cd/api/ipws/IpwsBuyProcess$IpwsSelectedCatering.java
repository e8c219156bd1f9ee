/*
 * Holds a catering selection to be sent out: a catering type and one entry per train. Instances
 * are built from values supplied by calling code or restored from the ApiDataIO stream. createJSON
 * then produces the request object, nesting each train's own createJSON output.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsBuyProcess$IpwsSelectedCatering extends ApiBase$ApiParcelable {

    public final int iCateringType;
    public final ImmutableList<IpwsBuyProcess$IpwsSelectedCateringTrain> aoTrain;

    /**
     * aoTrain must not be null, since createJSON iterates it.
     */
    public IpwsBuyProcess$IpwsSelectedCatering(int iCateringType, ImmutableList<IpwsBuyProcess$IpwsSelectedCateringTrain> aoTrain) {
        this.iCateringType = iCateringType;
        this.aoTrain = aoTrain;
    }

    /**
     * ApiParcelable methods and creator
     */

    public IpwsBuyProcess$IpwsSelectedCatering(ApiDataIO$ApiDataInput in) {
        // Data with version code 217 or lower holds no type, so 0 is used and reading goes
        // straight on to the train list.
        this.iCateringType = in.getDataAppVersionCode() > 217 ? in.readInt() : 0;
        this.aoTrain = in.readImmutableList(IpwsBuyProcess$IpwsSelectedCateringTrain.CREATOR);
    }

    @Override
    public void save(ApiDataIO$ApiDataOutput out, int flags) {
        out.write(this.iCateringType);
        out.write(this.aoTrain, flags);
    }

    public static final ApiBase$ApiCreator<IpwsBuyProcess$IpwsSelectedCatering> CREATOR = new ApiBase$ApiCreator<IpwsBuyProcess$IpwsSelectedCatering>() {
        @Override
        public IpwsBuyProcess$IpwsSelectedCatering create(ApiDataIO$ApiDataInput in) {
            return new IpwsBuyProcess$IpwsSelectedCatering(in);
        }

        @Override
        public IpwsBuyProcess$IpwsSelectedCatering[] newArray(int size) {
            return new IpwsBuyProcess$IpwsSelectedCatering[size];
        }
    };

    /**
     * Builds an object with iCateringType and an aoTrain array; an empty train list gives an empty
     * array rather than a missing key.
     */
    public JSONObject createJSON() throws JSONException {
        JSONObject rj = new JSONObject();
        rj.put("iCateringType", this.iCateringType);
        JSONArray aoTrain = new JSONArray();
        for (IpwsBuyProcess$IpwsSelectedCateringTrain i : this.aoTrain) {
            aoTrain.put(i.createJSON());
        }
        rj.put("aoTrain", aoTrain);
        return rj;
    }
}
