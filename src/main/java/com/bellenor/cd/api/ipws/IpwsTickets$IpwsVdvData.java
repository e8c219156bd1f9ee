/*
 * Holds a profile name, headers, notices, a price and from/to strings for one ticket block, parsed
 * from JSON and round-tripped through the binary stream. It is the optional oVdvData of
 * IpwsTicketRecordData, whose stream constructor reads it only for data newer than version code
 * 294. Missing keys give non-null strings, 0 or an empty notice list.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsTickets$IpwsVdvData extends ApiBase$ApiParcelable {
    public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
        @Override
        public IpwsTickets$IpwsVdvData create(ApiDataIO$ApiDataInput in) {
            return new IpwsTickets$IpwsVdvData(in);
        }

        @Override
        public IpwsTickets$IpwsVdvData[] newArray(int size) {
            return new IpwsTickets$IpwsVdvData[size];
        }
    };
    public final ImmutableList<String> asNotices;

    public final int iPriceHal;

    public final String sFrom;
    public final String sHeader;

    public final String sProfileName;

    public final String sSubHeader;

    public final String sTo;

    public IpwsTickets$IpwsVdvData(JSONObject o) throws JSONException {
        this.sProfileName = JSONUtils.optStringNotNull(o, "sProfileName");
        this.sHeader = JSONUtils.optStringNotNull(o, "sHeader");
        this.sSubHeader = JSONUtils.optStringNotNull(o, "sSubHeader");
        ImmutableList.Builder<String> asNoticesBuilder = new ImmutableList.Builder<>();
        JSONArray arrNotices = JSONUtils.optJSONArraytNotNull(o, "asNotices");
        // Notices keep the order of the JSON array.
        for (int i = 0; i < arrNotices.length(); i++) {
            asNoticesBuilder.add(arrNotices.getString(i));
        }
        this.asNotices = asNoticesBuilder.build();
        this.iPriceHal = o.optInt("iPriceHal");
        this.sFrom = JSONUtils.optStringNotNull(o, "sFrom");
        this.sTo = JSONUtils.optStringNotNull(o, "sTo");
    }

    public IpwsTickets$IpwsVdvData(ApiDataIO$ApiDataInput in) {
        this.sProfileName = in.readString();
        this.sHeader = in.readString();
        this.sSubHeader = in.readString();
        this.asNotices = in.readStrings();
        this.iPriceHal = in.readInt();
        this.sFrom = in.readString();
        this.sTo = in.readString();
    }

    /**
     * The seven fields are written in the stream constructor's order; a field added here also
     * needs a version check in that constructor, or blocks saved before the change would be read
     * into the wrong fields.
     */
    @Override
    public void save(ApiDataIO$ApiDataOutput output, int dest) {
        output.write(this.sProfileName);
        output.write(this.sHeader);
        output.write(this.sSubHeader);
        output.writeStrings(this.asNotices);
        output.write(this.iPriceHal);
        output.write(this.sFrom);
        output.write(this.sTo);
    }
}
