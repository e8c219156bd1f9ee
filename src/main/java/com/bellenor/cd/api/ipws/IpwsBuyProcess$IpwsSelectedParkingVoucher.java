/*
 * Holds a selected parking interval id and car registration, and converts them between direct
 * construction, a JSON object and the ApiDataIO binary stream. The JSON constructor reads the same
 * two keys that createJSON writes, so createJSON output parses back into the same pair. The stream
 * constructor reads the fields in the order save writes them, so the two must change together.
 * CREATOR lets stream readers rebuild instances.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IpwsBuyProcess$IpwsSelectedParkingVoucher extends ApiBase$ApiParcelable {
    public final String sIntervalId;
    public final String sCarRegistration;

    public IpwsBuyProcess$IpwsSelectedParkingVoucher(String sIntervalId, String sCarRegistration) {
        super();
        this.sIntervalId = sIntervalId;
        this.sCarRegistration = sCarRegistration;
    }

    public IpwsBuyProcess$IpwsSelectedParkingVoucher(JSONObject json) {
        this.sIntervalId = JSONUtils.optStringNotNull(json, "sIntervalId");
        this.sCarRegistration = JSONUtils.optStringNotNull(json, "sCarRegistration");
    }

    /**
     * Reads interval id first, then car registration, the same order save writes them; swapping
     * either side would exchange the two values silently.
     */
    public IpwsBuyProcess$IpwsSelectedParkingVoucher(ApiDataIO$ApiDataInput in) {
        this.sIntervalId = in.readString();
        this.sCarRegistration = in.readString();
    }

    @Override
    public void save(ApiDataIO$ApiDataOutput out, int flags) {
        out.write(sIntervalId);
        out.write(sCarRegistration);
    }

    public JSONObject createJSON() throws JSONException {
        // Keys match those read by the JSON constructor. With org.json, putting a null value
        // removes the key, so a null field is left out of the object.
        JSONObject json = new JSONObject();
        json.put("sIntervalId", sIntervalId);
        json.put("sCarRegistration", sCarRegistration);
        return json;
    }

    public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
        public IpwsBuyProcess$IpwsSelectedParkingVoucher create(ApiDataIO$ApiDataInput in) {
            return new IpwsBuyProcess$IpwsSelectedParkingVoucher(in);
        }

        public IpwsBuyProcess$IpwsSelectedParkingVoucher[] newArray(int size) {
            return new IpwsBuyProcess$IpwsSelectedParkingVoucher[size];
        }
    };
}
