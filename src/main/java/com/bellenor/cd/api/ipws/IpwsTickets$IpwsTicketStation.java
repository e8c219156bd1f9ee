/*
 * A ticket stop with key, name and time that can be used wherever the app expects a place or a
 * stop id. It parses from JSON, round-trips through the binary stream and writes back the same
 * JSON keys. The place interface gets fixed answers (STOP_ID type, category 3, an invalid
 * location, no flags, tariff zone 0, empty country and region), so only the key and the name come
 * from data. The station is its own place id, and getId and getStationKey both return iStationKey.
 */
package com.bellenor.cd.api.ipws;

import android.text.TextUtils;

import com.bellenor.cd.api.base.BaseClasses$IPlace;
import com.bellenor.cd.api.base.BaseClasses$IPlaceId;
import com.bellenor.cd.api.base.BaseClasses$IStopId;
import com.bellenor.cd.api.base.BaseClasses$PlaceIdType;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.location.LocPoint;
import com.bellenor.liban.task.TaskInterfaces$ITaskContext;
import com.bellenor.liban.utils.JSONUtils;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsTickets$IpwsTicketStation extends ApiBase$ApiParcelable implements BaseClasses$IPlace, BaseClasses$IStopId {
    public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
        @Override
        public IpwsTickets$IpwsTicketStation create(ApiDataIO$ApiDataInput in) {
            return new IpwsTickets$IpwsTicketStation(in);
        }

        @Override
        public IpwsTickets$IpwsTicketStation[] newArray(int size) {
            return new IpwsTickets$IpwsTicketStation[size];
        }
    };
    public final long iStationKey;
    public final DateTime dtTime;
    public final String sStationName;

    public IpwsTickets$IpwsTicketStation(JSONObject o) {
        // A missing key gives 0.
        this.iStationKey = o.optLong("iStationKey");
        this.sStationName = JSONUtils.optStringNotNull(o, "sStationName");
        // Uses the one-argument converter, while the ticket data classes pass an extra flag.
        this.dtTime = IpwsUtils.convertJSONToDateTime(JSONUtils.optStringNotNull(o, "dtTime"));
    }

    public IpwsTickets$IpwsTicketStation(ApiDataIO$ApiDataInput in) {
        this.iStationKey = in.readLong();
        this.sStationName = in.readString();
        this.dtTime = in.readDateTime();
    }

    @Override
    public void save(ApiDataIO$ApiDataOutput output, int dest) {
        output.write(this.iStationKey);
        output.write(this.sStationName);
        output.write(this.dtTime);
    }

    @Override
    public BaseClasses$PlaceIdType getType() {
        return BaseClasses$PlaceIdType.STOP_ID;
    }

    @Override
    public int getCategory() {
        return 3;
    }

    @Override
    public String getBaseName(TaskInterfaces$ITaskContext ctx) {
        return this.sStationName;
    }

    @Override
    public String getFullName(TaskInterfaces$ITaskContext ctx) {
        return this.sStationName;
    }

    @Override
    public LocPoint getLocPoint(LocPoint reference) {
        // No coordinates are stored, so the result is LocPoint.INVALID whatever reference is
        // given.
        return LocPoint.INVALID;
    }

    @Override
    public int getPlaceFlags() {
        return 0;
    }

    // Names starting with '#' are not meant to be displayed
    @Override
    public boolean canDisplayName() {
        // An empty or null name also hides it; e.g. "" and "#12" give false, while "North" gives
        // true.
        if (TextUtils.isEmpty(this.sStationName) || this.sStationName.startsWith("#")) {
            return false;
        }
        return true;
    }

    @Override
    public BaseClasses$IPlaceId getPlaceId() {
        return this;
    }

    @Override
    public int getTariffZone() {
        return 0;
    }

    @Override
    public String getCountry() {
        return "";
    }

    @Override
    public String getRegion() {
        return "";
    }

    @Override
    public long getStationKey() {
        return this.iStationKey;
    }

    /**
     * Uses the keys the JSON constructor reads, with dtTime turned back into the server string
     * form by IpwsUtils.
     */
    public JSONObject createJSON() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("iStationKey", this.iStationKey);
        o.put("sStationName", this.sStationName);
        o.put("dtTime", IpwsUtils.convertDateTimeToJSON(this.dtTime));
        return o;
    }

    @Override
    public long getId() {
        return this.iStationKey;
    }
}
