/*
 * Holds the position and size of a place as four floats, parsed from JSON or read from the
 * ApiDataIO stream, and written back by save in the fixed order left, top, width, height that the
 * stream constructor expects.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;

import org.json.JSONObject;

public class IpwsBuyProcess$IpwsResCoachPlaceRect extends ApiBase$ApiParcelable {

    public final float fLeft;
    public final float fTop;
    public final float fWidth;
    public final float fHeight;

    public IpwsBuyProcess$IpwsResCoachPlaceRect(JSONObject r) {
        // optDouble with default 0 gives 0 for a missing or non-numeric key, and the double is
        // narrowed to float, so 12.3456789 is kept as about 12.345679.
        this.fLeft = (float)r.optDouble("fLeft", 0);
        this.fTop = (float)r.optDouble("fTop", 0);
        this.fWidth = (float)r.optDouble("fWidth", 0);
        this.fHeight = (float)r.optDouble("fHeight", 0);
    }

    /**
     * ApiParcelable methods and creator
     */

    public IpwsBuyProcess$IpwsResCoachPlaceRect(ApiDataIO$ApiDataInput in) {
        // The stream carries no field names, so these reads must stay in the same order as the
        // writes in save.
        this.fLeft = in.readFloat();
        this.fTop = in.readFloat();
        this.fWidth = in.readFloat();
        this.fHeight = in.readFloat();
    }

    @Override
    public void save(ApiDataIO$ApiDataOutput out, int flags) {
        out.write(this.fLeft);
        out.write(this.fTop);
        out.write(this.fWidth);
        out.write(this.fHeight);
    }

    public static final ApiBase$ApiCreator<IpwsBuyProcess$IpwsResCoachPlaceRect> CREATOR = new ApiBase$ApiCreator<IpwsBuyProcess$IpwsResCoachPlaceRect>() {
        @Override
        public IpwsBuyProcess$IpwsResCoachPlaceRect create(ApiDataIO$ApiDataInput in) {
            return new IpwsBuyProcess$IpwsResCoachPlaceRect(in);
        }

        @Override
        public IpwsBuyProcess$IpwsResCoachPlaceRect[] newArray(int size) {
            return new IpwsBuyProcess$IpwsResCoachPlaceRect[size];
        }
    };
}
