/*
 * Holds a validity interval, parsed from JSON or read back from the library's binary data stream,
 * and saves it in the same form. The JSON constructor uses the minimum or maximum UTC date-time
 * for a null or absent bound. The stream constructor must read the two fields in the order save
 * writes them.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsTickets$IpwsCDLoungeEntry extends ApiBase$ApiParcelable {
    /**
     * Factory the data input uses to rebuild instances and typed arrays from saved stream data.
     */
    public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
        @Override
        public IpwsTickets$IpwsCDLoungeEntry create(ApiDataIO$ApiDataInput in) {
            return new IpwsTickets$IpwsCDLoungeEntry(in);
        }

        @Override
        public IpwsTickets$IpwsCDLoungeEntry[] newArray(int size) {
            return new IpwsTickets$IpwsCDLoungeEntry[size];
        }
    };
    public final DateTime dtValidFrom;
    public final DateTime dtValidTo;

    public IpwsTickets$IpwsCDLoungeEntry(JSONObject o) throws JSONException {
        // Missing bounds mean an open-ended validity interval
        this.dtValidFrom = o.isNull("dtValidFrom") ? TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC : IpwsUtils.convertJSONToDateTime(o.getString("dtValidFrom"));
        this.dtValidTo = o.isNull("dtValidTo") ? TimeAndDistanceUtils.MAX_VALUE_DATE_TIME_UTC : IpwsUtils.convertJSONToDateTime(o.getString("dtValidTo"));
    }

    /**
     * Reads dtValidFrom, then dtValidTo, matching save; swapping either side would swap the bounds
     * on reload.
     */
    public IpwsTickets$IpwsCDLoungeEntry(ApiDataIO$ApiDataInput in) {
        this.dtValidFrom = in.readDateTime();
        this.dtValidTo = in.readDateTime();
    }

    @Override
    public void save(ApiDataIO$ApiDataOutput output, int dest) {
        output.write(this.dtValidFrom);
        output.write(this.dtValidTo);
    }
}
