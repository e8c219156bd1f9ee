/*
 * Extends the train leg with coach places, a class, a schema flag, an optional rebooking leg of
 * the same type, a line string and optional timetable changes at each end. JSON parsing and
 * createJSON handle these after the base fields. The stream form appends them after the base
 * layout, with version checks for older data. createJSON writes sTrainClass and sIdsLine only when
 * non-empty, and the optional objects only when non-null.
 */
package com.bellenor.cd.api.ipws;

import android.text.TextUtils;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsTickets$IpwsTrainData extends IpwsTickets$IpwsTicketTrain {
    public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
        @Override
        public IpwsTickets$IpwsTrainData create(ApiDataIO$ApiDataInput in) {
            return new IpwsTickets$IpwsTrainData(in);
        }

        @Override
        public IpwsTickets$IpwsTrainData[] newArray(int size) {
            return new IpwsTickets$IpwsTrainData[size];
        }
    };
    public final ImmutableList<IpwsTickets$IpwsCoachPlaces> aoCoachPlaces;
    public final boolean bCanShowSchema;
    /**
     * Recursive: a rebooking leg may carry its own rebooking leg, and parsing, the stream form and
     * createJSON all follow it down.
     */
    public final IpwsTickets$IpwsTrainData oRebookingTrain;
    public final IpwsTickets$IpwsTimetableChange oFromTimetableChange;
    public final IpwsTickets$IpwsTimetableChange oToTimetableChange;
    public final String sIdsLine;
    public final String sTrainClass;

    public IpwsTickets$IpwsTrainData(JSONObject o) throws JSONException {
        super(o);
        ImmutableList.Builder<IpwsTickets$IpwsCoachPlaces> builder = new ImmutableList.Builder<>();
        JSONArray arr = JSONUtils.optJSONArraytNotNull(o, "aoCoachPlaces");
        for (int i = 0; i < arr.length(); i++) {
            builder.add(new IpwsTickets$IpwsCoachPlaces(arr.getJSONObject(i)));
        }
        this.aoCoachPlaces = builder.build();
        this.sTrainClass = JSONUtils.optStringNotNull(o, "sTrainClass");
        this.bCanShowSchema = o.optBoolean("bCanShowSchema");
        this.oRebookingTrain = o.isNull("oRebookingTrain") ? null : new IpwsTickets$IpwsTrainData(o.getJSONObject("oRebookingTrain"));
        this.sIdsLine = JSONUtils.optStringNotNull(o, "sIdsLine");
        this.oFromTimetableChange = o.isNull("oFromTimetableChange") ? null : new IpwsTickets$IpwsTimetableChange(o.getJSONObject("oFromTimetableChange"));
        this.oToTimetableChange = o.isNull("oToTimetableChange") ? null : new IpwsTickets$IpwsTimetableChange(o.getJSONObject("oToTimetableChange"));
    }

    public IpwsTickets$IpwsTrainData(ApiDataIO$ApiDataInput in) {
        super(in);
        String sCoachId = "";
        // Older saved data stored at most a single coach with its places
        if (in.getDataAppVersionCode() <= 180) {
            ImmutableList<Integer> aiPlaces = ImmutableList.of();
            // Version codes 65 and below stored no coach data, so nothing is read and both values
            // stay empty.
            if (in.getDataAppVersionCode() > 65) {
                sCoachId = in.readString();
                aiPlaces = in.readIntegers();
            }
            // A coach is kept only with both an id and at least one place; e.g. id "" with places
            // 4 and 5, or id "3" with no places, gives an empty list.
            if (!TextUtils.isEmpty(sCoachId) && aiPlaces.size() > 0) {
                this.aoCoachPlaces = ImmutableList.of(new IpwsTickets$IpwsCoachPlaces(sCoachId, aiPlaces));
            } else {
                this.aoCoachPlaces = ImmutableList.of();
            }
        } else {
            this.aoCoachPlaces = in.readImmutableList(IpwsTickets$IpwsCoachPlaces.CREATOR);
        }
        // Each later field is read only for data newer than its code, in save's order: class after
        // 184, schema flag after 117, rebooking leg after 184, line after 206, timetable changes
        // after 217. Data from version code 150 therefore reads the schema flag but not the class.
        if (in.getDataAppVersionCode() <= 184) {
            this.sTrainClass = "";
        } else {
            this.sTrainClass = in.readString();
        }
        if (in.getDataAppVersionCode() <= 117) {
            this.bCanShowSchema = false;
        } else {
            this.bCanShowSchema = in.readBoolean();
        }
        // CREATOR here is this class's own factory, so the rebooking leg comes back as
        // IpwsTrainData.
        this.oRebookingTrain = in.getDataAppVersionCode() <= 184 ? null : (IpwsTickets$IpwsTrainData) in.readOptObject(CREATOR);
        this.sIdsLine = in.getDataAppVersionCode() <= 206 ? "" : in.readString();
        this.oFromTimetableChange = in.getDataAppVersionCode() <= 217 ? null : (IpwsTickets$IpwsTimetableChange) in.readOptObject(IpwsTickets$IpwsTimetableChange.CREATOR);
        this.oToTimetableChange = in.getDataAppVersionCode() <= 217 ? null : (IpwsTickets$IpwsTimetableChange) in.readOptObject(IpwsTickets$IpwsTimetableChange.CREATOR);
    }

    @Override
    public void save(ApiDataIO$ApiDataOutput output, int dest) {
        // Base fields come first, matching the stream constructor, whose super(in) reads them
        // before the fields below.
        super.save(output, dest);
        output.write(this.aoCoachPlaces, dest);
        output.write(this.sTrainClass);
        output.write(this.bCanShowSchema);
        output.writeOpt(this.oRebookingTrain, dest);
        output.write(this.sIdsLine);
        output.writeOpt(this.oFromTimetableChange, dest);
        output.writeOpt(this.oToTimetableChange, dest);
    }

    @Override
    public JSONObject createJSON() throws JSONException {
        JSONObject o = super.createJSON();
        JSONArray arrCoachPlaces = new JSONArray();
        Iterator<IpwsTickets$IpwsCoachPlaces> it = this.aoCoachPlaces.iterator();
        while (it.hasNext()) {
            arrCoachPlaces.put(it.next().createJSON());
        }
        o.put("aoCoachPlaces", arrCoachPlaces);
        // An empty class is left out; reparsing then gives the non-null string optStringNotNull
        // returns.
        if (!TextUtils.isEmpty(this.sTrainClass)) {
            o.put("sTrainClass", this.sTrainClass);
        }
        o.put("bCanShowSchema", this.bCanShowSchema);
        IpwsTickets$IpwsTrainData ipwsTrainData = this.oRebookingTrain;
        if (ipwsTrainData != null) {
            o.put("oRebookingTrain", ipwsTrainData.createJSON());
        }
        if (!TextUtils.isEmpty(this.sIdsLine)) {
            o.put("sIdsLine", this.sIdsLine);
        }
        IpwsTickets$IpwsTimetableChange ipwsTimetableChange = this.oFromTimetableChange;
        if (ipwsTimetableChange != null) {
            o.put("oFromTimetableChange", ipwsTimetableChange.createJSON());
        }
        IpwsTickets$IpwsTimetableChange ipwsTimetableChange2 = this.oToTimetableChange;
        if (ipwsTimetableChange2 != null) {
            o.put("oToTimetableChange", ipwsTimetableChange2.createJSON());
        }
        return o;
    }
}
