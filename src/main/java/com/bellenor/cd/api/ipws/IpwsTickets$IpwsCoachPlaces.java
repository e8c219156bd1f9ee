/*
 * Pairs a coach identifier with a list of place numbers and converts it between JSON, the
 * library's binary stream and JSON again for sending. Every constructor leaves aiPlaceNum as an
 * immutable list. The stream constructor and save share one fixed order, coach id first and then
 * the integers, so a change to either must be mirrored in the other.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsTickets$IpwsCoachPlaces extends ApiBase$ApiParcelable {
    public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
        @Override
        public IpwsTickets$IpwsCoachPlaces create(ApiDataIO$ApiDataInput in) {
            return new IpwsTickets$IpwsCoachPlaces(in);
        }

        @Override
        public IpwsTickets$IpwsCoachPlaces[] newArray(int size) {
            return new IpwsTickets$IpwsCoachPlaces[size];
        }
    };
    public final ImmutableList<Integer> aiPlaceNum;
    public final String sCoachId;

    /**
     * Stores the given list directly; IpwsTrainData uses this constructor when it converts old
     * single-coach saved data.
     */
    public IpwsTickets$IpwsCoachPlaces(String sCoachId, ImmutableList<Integer> aiPlaceNum) {
        this.sCoachId = sCoachId;
        this.aiPlaceNum = aiPlaceNum;
    }

    /**
     * A missing sCoachId becomes the non-null string optStringNotNull returns, and a missing
     * aiPlaceNum gives an empty list. arr.getInt throws JSONException for an element that cannot
     * be read as an int, which aborts the whole parse.
     */
    public IpwsTickets$IpwsCoachPlaces(JSONObject o) throws JSONException {
        this.sCoachId = JSONUtils.optStringNotNull(o, "sCoachId");
        ImmutableList.Builder<Integer> builder = new ImmutableList.Builder<>();
        JSONArray arr = JSONUtils.optJSONArraytNotNull(o, "aiPlaceNum");
        for (int i = 0; i < arr.length(); i++) {
            builder.add(Integer.valueOf(arr.getInt(i)));
        }
        this.aiPlaceNum = builder.build();
    }

    public IpwsTickets$IpwsCoachPlaces(ApiDataIO$ApiDataInput in) {
        this.sCoachId = in.readString();
        this.aiPlaceNum = in.readIntegers();
    }

    @Override
    public void save(ApiDataIO$ApiDataOutput output, int dest) {
        output.write(this.sCoachId);
        output.writeIntegers(this.aiPlaceNum);
    }

    /**
     * Writes the keys the JSON constructor reads, so a round trip keeps both values; e.g. coach
     * "5" with places 12 and 13 gives {"sCoachId":"5","aiPlaceNum":[12,13]}.
     */
    public JSONObject createJSON() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("sCoachId", this.sCoachId);
        JSONArray arr = new JSONArray();
        Iterator<Integer> it = this.aiPlaceNum.iterator();
        while (it.hasNext()) {
            arr.put(it.next());
        }
        o.put("aiPlaceNum", arr);
        return o;
    }
}
