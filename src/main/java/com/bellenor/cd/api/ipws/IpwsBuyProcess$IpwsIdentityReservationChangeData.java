/*
 * Immutable pair of strings describing a reservation change. It is read from server JSON or the
 * ApiDataIO stream and written back by save in the same order.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONObject;

public class IpwsBuyProcess$IpwsIdentityReservationChangeData extends ApiBase$ApiParcelable {
    public final String sTransCodeToReturn;
    public final String sChangeReservationInfo;
    public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
        @Override
        public IpwsBuyProcess$IpwsIdentityReservationChangeData create(ApiDataIO$ApiDataInput in) {
            return new IpwsBuyProcess$IpwsIdentityReservationChangeData(in);
        }

        @Override
        public IpwsBuyProcess$IpwsIdentityReservationChangeData[] newArray(int size) {
            return new IpwsBuyProcess$IpwsIdentityReservationChangeData[size];
        }
    };

    /**
     * Reads the two strings in the order save writes them, so swapping either side would exchange
     * their values silently.
     */
    public IpwsBuyProcess$IpwsIdentityReservationChangeData(ApiDataIO$ApiDataInput in) {
        this.sTransCodeToReturn = in.readString();
        this.sChangeReservationInfo = in.readString();
    }

    @Override
    public void save(ApiDataIO$ApiDataOutput out, int flags) {
        out.write(this.sTransCodeToReturn);
        out.write(this.sChangeReservationInfo);
    }

    /**
     * Both keys go through JSONUtils.optStringNotNull. Unlike the other JSON constructors, this
     * one declares no JSONException.
     */
    public IpwsBuyProcess$IpwsIdentityReservationChangeData(JSONObject obj) {
        this.sTransCodeToReturn = JSONUtils.optStringNotNull(obj, "sTransCodeToReturn");
        this.sChangeReservationInfo = JSONUtils.optStringNotNull(obj, "sChangeReservationInfo");
    }

    public String getSChangeReservationInfo() {
        return this.sChangeReservationInfo;
    }
}
