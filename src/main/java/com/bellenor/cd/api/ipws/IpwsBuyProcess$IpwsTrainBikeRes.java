/*
 * Value pair of a train id and bike type, with equality and hashing over both fields so it can
 * serve as a set element or map key. It converts to and from JSON and the ApiDataIO stream.
 * cloneWtBikeType derives a copy with another bike type while leaving the original untouched.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;

import org.json.JSONException;
import org.json.JSONObject;

public class IpwsBuyProcess$IpwsTrainBikeRes extends ApiBase$ApiParcelable {
    public final int iTrainId;
    public final int iBikeType;

    /**
     * Private, so within this class it is reachable only through cloneWtBikeType.
     */
    private IpwsBuyProcess$IpwsTrainBikeRes(int iTrainId, int iBikeType) {
        this.iTrainId = iTrainId;
        this.iBikeType = iBikeType;
    }

    public IpwsBuyProcess$IpwsTrainBikeRes(JSONObject json) {
        // org.json's optInt returns 0 when a key is missing or not numeric, so a malformed reply
        // yields zeros rather than an exception.
        this.iTrainId = json.optInt("iTrainId");
        this.iBikeType = json.optInt("iBikeType");
    }

    public IpwsBuyProcess$IpwsTrainBikeRes(ApiDataIO$ApiDataInput in) {
        this.iTrainId = in.readInt();
        this.iBikeType = in.readInt();
    }

    @Override
    public void save(ApiDataIO$ApiDataOutput out, int flags) {
        out.write(iTrainId);
        out.write(iBikeType);
    }

    public JSONObject createJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("iTrainId", iTrainId);
        json.put("iBikeType", iBikeType);
        return json;
    }

    public int hashCode() {
        // Combines both fields with multiplier 29. For example, train 2 and bike type 3 give
        // 17*29+2 = 495, then 495*29+3 = 14358. Overflow simply wraps.
        int result = 17;
        result = 29 * result + iTrainId;
        result = 29 * result + iBikeType;
        return result;
    }

    /**
     * Compares exactly the fields that hashCode uses, keeping the two consistent.
     */
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof IpwsBuyProcess$IpwsTrainBikeRes)) return false;

        IpwsBuyProcess$IpwsTrainBikeRes other = (IpwsBuyProcess$IpwsTrainBikeRes)obj;
        return iTrainId == other.iTrainId && iBikeType == other.iBikeType;
    }

    /**
     * Returns a new instance with the same train id; this object is unchanged.
     */
    public IpwsBuyProcess$IpwsTrainBikeRes cloneWtBikeType(int iNewBikeType) {
        return new IpwsBuyProcess$IpwsTrainBikeRes(iTrainId, iNewBikeType);
    }

    public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
        public IpwsBuyProcess$IpwsTrainBikeRes create(ApiDataIO$ApiDataInput in) {
            return new IpwsBuyProcess$IpwsTrainBikeRes(in);
        }

        public IpwsBuyProcess$IpwsTrainBikeRes[] newArray(int size) {
            return new IpwsBuyProcess$IpwsTrainBikeRes[size];
        }
    };
}
