/*
 * Holds one place of a coach layout: its number, status, a rectangle and background and text
 * colors. The JSON constructor turns the two color strings into ints through IpwsUtils, while the
 * stream constructor reads the five fields in the same order save writes them. The colors are read
 * back only from data whose version code is at least 234, and older data gives 0 for both.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONObject;

public class IpwsBuyProcess$IpwsResCoachPlace extends ApiBase$ApiParcelable {

    public final int iNum;
    public final int iStatus;
    public final IpwsBuyProcess$IpwsResCoachPlaceRect oRect;
    public final int bgColor;
    public final int textColor;

    public IpwsBuyProcess$IpwsResCoachPlace(JSONObject r) {
        // optInt gives 0 when the key is missing or not numeric, so an absent number or status
        // reads as 0.
        this.iNum = r.optInt("iNum");
        this.iStatus = r.optInt("iStatus");
        this.oRect = new IpwsBuyProcess$IpwsResCoachPlaceRect(JSONUtils.optJSONObjectNotNull(r, "oRect"));
        this.bgColor = IpwsUtils.convertIpwsColorToAndroidColor(JSONUtils.optStringNotNull(r, "sBgColor"));
        this.textColor = IpwsUtils.convertIpwsColorToAndroidColor(JSONUtils.optStringNotNull(r, "sTextColor"));
    }

    /**
     * ApiParcelable methods and creator
     */

    public IpwsBuyProcess$IpwsResCoachPlace(ApiDataIO$ApiDataInput in) {
        // The stream carries no field names, so these reads must stay in exactly the order of the
        // writes in save.
        this.iNum = in.readInt();
        this.iStatus = in.readInt();
        this.oRect = in.readObject(IpwsBuyProcess$IpwsResCoachPlaceRect.CREATOR);
        // Both colors share the same gate: data at code 233 reads 0 twice without touching the
        // stream, while 234 reads two ints that follow the rectangle.
        this.bgColor = in.getDataAppVersionCode() >= 234 ? in.readInt() : 0;
        this.textColor = in.getDataAppVersionCode() >= 234 ? in.readInt() : 0;
    }

    @Override
    public void save(ApiDataIO$ApiDataOutput out, int flags) {
        out.write(this.iNum);
        out.write(this.iStatus);
        out.write(this.oRect, flags);
        out.write(this.bgColor);
        out.write(this.textColor);
    }

    public static final ApiBase$ApiCreator<IpwsBuyProcess$IpwsResCoachPlace> CREATOR = new ApiBase$ApiCreator<IpwsBuyProcess$IpwsResCoachPlace>() {
        @Override
        public IpwsBuyProcess$IpwsResCoachPlace create(ApiDataIO$ApiDataInput in) {
            return new IpwsBuyProcess$IpwsResCoachPlace(in);
        }

        @Override
        public IpwsBuyProcess$IpwsResCoachPlace[] newArray(int size) {
            return new IpwsBuyProcess$IpwsResCoachPlace[size];
        }
    };
}
