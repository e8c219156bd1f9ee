/*
 * Holds one chosen catering product as an id and a count, for storage in the ApiDataIO stream and
 * for the request JSON built by createJSON.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;

import org.json.JSONException;
import org.json.JSONObject;

public class IpwsBuyProcess$IpwsSelectedCateringProduct extends ApiBase$ApiParcelable {

    public final int iId;
    public final int iCount;

    /**
     * Values are stored as given; neither is checked, so a count of 0 is kept and sent.
     */
    public IpwsBuyProcess$IpwsSelectedCateringProduct(int iId, int iCount) {
        this.iId = iId;
        this.iCount = iCount;
    }

    /**
     * ApiParcelable methods and creator
     */

    public IpwsBuyProcess$IpwsSelectedCateringProduct(ApiDataIO$ApiDataInput in) {
        // Reads id then count, the same order save writes them.
        this.iId = in.readInt();
        this.iCount = in.readInt();
    }

    @Override
    public void save(ApiDataIO$ApiDataOutput out, int flags) {
        out.write(this.iId);
        out.write(this.iCount);
    }

    public static final ApiBase$ApiCreator<IpwsBuyProcess$IpwsSelectedCateringProduct> CREATOR = new ApiBase$ApiCreator<IpwsBuyProcess$IpwsSelectedCateringProduct>() {
        @Override
        public IpwsBuyProcess$IpwsSelectedCateringProduct create(ApiDataIO$ApiDataInput in) {
            return new IpwsBuyProcess$IpwsSelectedCateringProduct(in);
        }

        @Override
        public IpwsBuyProcess$IpwsSelectedCateringProduct[] newArray(int size) {
            return new IpwsBuyProcess$IpwsSelectedCateringProduct[size];
        }
    };

    /**
     * Produces an object such as iId 7 with iCount 2, the form each product takes inside a train's
     * aoProducts array.
     */
    public JSONObject createJSON() throws JSONException {
        JSONObject rj = new JSONObject();
        rj.put("iId", this.iId);
        rj.put("iCount", this.iCount);
        return rj;
    }
}
