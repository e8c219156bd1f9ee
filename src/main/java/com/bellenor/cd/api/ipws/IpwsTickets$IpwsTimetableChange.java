/*
 * Holds a station time and a flags integer, parsed from JSON, round-tripped through the binary
 * stream and written back to JSON with the same keys. IpwsTrainData holds an optional one for each
 * end of a leg.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsTickets$IpwsTimetableChange extends ApiBase$ApiParcelable {
    public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
        @Override
        public IpwsTickets$IpwsTimetableChange create(ApiDataIO$ApiDataInput in) {
            return new IpwsTickets$IpwsTimetableChange(in);
        }

        @Override
        public IpwsTickets$IpwsTimetableChange[] newArray(int size) {
            return new IpwsTickets$IpwsTimetableChange[size];
        }
    };
    public final DateTime dtStation;
    public final int iFlags;

    public IpwsTickets$IpwsTimetableChange(JSONObject o) {
        this.dtStation = IpwsUtils.convertJSONToDateTime(JSONUtils.optStringNotNull(o, "dtStation"));
        // A missing key gives 0; no single flag value is interpreted here.
        this.iFlags = o.optInt("iFlags");
    }

    public IpwsTickets$IpwsTimetableChange(ApiDataIO$ApiDataInput in) {
        this.dtStation = in.readDateTime();
        this.iFlags = in.readInt();
    }

    @Override
    public void save(ApiDataIO$ApiDataOutput output, int dest) {
        output.write(this.dtStation);
        output.write(this.iFlags);
    }

    public JSONObject createJSON() throws JSONException {
        JSONObject o = new JSONObject();
        // dtStation goes back through IpwsUtils, so the string has the form that the JSON
        // constructor's converter reads.
        o.put("dtStation", IpwsUtils.convertDateTimeToJSON(this.dtStation));
        o.put("iFlags", this.iFlags);
        return o;
    }
}
