/*
 * Holds description lines and a validity window for a ticket record's TIGR block, parsed from JSON
 * or read from the binary stream. When the block is present, IpwsTicketRecordData uses its aoDesc
 * as the record's descriptions. Both bounds are parsed with the flag true, whatever flag the
 * record uses for its own dates.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsTickets$IpwsIdsjmkTigrData extends ApiBase$ApiParcelable {
    public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
        @Override
        public IpwsTickets$IpwsIdsjmkTigrData create(ApiDataIO$ApiDataInput in) {
            return new IpwsTickets$IpwsIdsjmkTigrData(in);
        }

        @Override
        public IpwsTickets$IpwsIdsjmkTigrData[] newArray(int size) {
            return new IpwsTickets$IpwsIdsjmkTigrData[size];
        }
    };
    public final ImmutableList<IpwsTickets$IpwsDescriptionData> aoDesc;
    public final DateTime dtValidSince;
    public final DateTime dtValidUntil;

    public IpwsTickets$IpwsIdsjmkTigrData(JSONObject o) throws JSONException {
        ImmutableList.Builder<IpwsTickets$IpwsDescriptionData> builderDesc = new ImmutableList.Builder<>();
        JSONArray arrDesc = JSONUtils.optJSONArraytNotNull(o, "aoDesc");
        for (int i = 0; i < arrDesc.length(); i++) {
            // Each element goes through IpwsDescriptionData, so missing sub-keys become non-null
            // strings or 0; a null element makes getJSONObject throw JSONException.
            builderDesc.add(new IpwsTickets$IpwsDescriptionData(arrDesc.getJSONObject(i)));
        }
        this.aoDesc = builderDesc.build();
        this.dtValidSince = IpwsUtils.convertJSONToDateTime(JSONUtils.optStringNotNull(o, "dtValidSince"), true);
        this.dtValidUntil = IpwsUtils.convertJSONToDateTime(JSONUtils.optStringNotNull(o, "dtValidUntil"), true);
    }

    public IpwsTickets$IpwsIdsjmkTigrData(ApiDataIO$ApiDataInput in) {
        this.aoDesc = in.readImmutableList(IpwsTickets$IpwsDescriptionData.CREATOR);
        this.dtValidSince = in.readDateTime();
        this.dtValidUntil = in.readDateTime();
    }

    /**
     * The list is written with dest and must come before both dates, because the stream
     * constructor reads it first.
     */
    @Override
    public void save(ApiDataIO$ApiDataOutput output, int dest) {
        output.write(this.aoDesc, dest);
        output.write(this.dtValidSince);
        output.write(this.dtValidUntil);
    }
}
