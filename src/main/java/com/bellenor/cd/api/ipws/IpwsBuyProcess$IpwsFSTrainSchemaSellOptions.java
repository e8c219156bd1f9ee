/*
 * Carries a minimum and a maximum passenger count, read from JSON or from the library's binary
 * input and written back by save. Both sources fill the same two ints, and the stream constructor
 * and save must keep the same field order.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;

import org.json.JSONObject;

public class IpwsBuyProcess$IpwsFSTrainSchemaSellOptions extends ApiBase$ApiParcelable {

    public final int iMinPassengersCount;
    public final int iMaxPassengersCount;

    public IpwsBuyProcess$IpwsFSTrainSchemaSellOptions(JSONObject json) {
        // org.json optInt returns 0 when the key is missing or not numeric, so an absent limit
        // becomes 0 rather than an error.
        this.iMinPassengersCount = json.optInt("iMinPassengersCount");
        this.iMaxPassengersCount = json.optInt("iMaxPassengersCount");
    }

    public IpwsBuyProcess$IpwsFSTrainSchemaSellOptions(ApiDataIO$ApiDataInput in) {
        // Reads min before max because save writes them in that order; swapping either side would
        // exchange the two values.
        this.iMinPassengersCount = in.readInt();
        this.iMaxPassengersCount = in.readInt();
    }

    @Override
    public void save(ApiDataIO$ApiDataOutput out, int flags) {
        out.write(iMinPassengersCount);
        out.write(iMaxPassengersCount);
    }

    //<editor-fold defaultstate="collapsed" desc="Parcelable">
    public static final ApiBase$ApiCreator<IpwsBuyProcess$IpwsFSTrainSchemaSellOptions> CREATOR = new ApiBase$ApiCreator<IpwsBuyProcess$IpwsFSTrainSchemaSellOptions>()
    {
        public IpwsBuyProcess$IpwsFSTrainSchemaSellOptions create(ApiDataIO$ApiDataInput in) { return new IpwsBuyProcess$IpwsFSTrainSchemaSellOptions(in); }
        public IpwsBuyProcess$IpwsFSTrainSchemaSellOptions[] newArray(int size) { return new IpwsBuyProcess$IpwsFSTrainSchemaSellOptions[size]; }
    };
    //</editor-fold>
}
