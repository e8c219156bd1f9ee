/*
 * Holds a profile name, headers, notices, a data string, an optional key timestamp, keys and a
 * price for one ticket block, converted between JSON and the binary stream. IpwsDUKTicketData
 * stores an absent timestamp as Long.MIN_VALUE; this class keeps a nullable Long instead and
 * writes a presence flag before the value. Missing strings become non-null strings, and missing
 * arrays become empty lists.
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

public class IpwsTickets$IpwsIdsokData extends ApiBase$ApiParcelable {
    public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
        @Override
        public IpwsTickets$IpwsIdsokData create(ApiDataIO$ApiDataInput in) {
            return new IpwsTickets$IpwsIdsokData(in);
        }

        @Override
        public IpwsTickets$IpwsIdsokData[] newArray(int size) {
            return new IpwsTickets$IpwsIdsokData[size];
        }
    };
    public final ImmutableList<String> asKeys;
    public final ImmutableList<String> asNotices;
    public final int iPriceHal;
    public final Long lngKeysTimestamp;
    public final String sData;
    public final String sHeader;
    public final String sProfileName;
    public final String sSubHeader;

    public IpwsTickets$IpwsIdsokData(JSONObject o, int validityDurationMinutes) throws JSONException {
        this.sProfileName = JSONUtils.optStringNotNull(o, "sProfileName");
        this.sHeader = JSONUtils.optStringNotNull(o, "sHeader");
        this.sSubHeader = JSONUtils.optStringNotNull(o, "sSubHeader");
        ImmutableList.Builder<String> builderNotices = new ImmutableList.Builder<>();
        JSONArray arrNotices = JSONUtils.optJSONArraytNotNull(o, "asNotices");
        for (int i = 0; i < arrNotices.length(); i++) {
            builderNotices.add(arrNotices.getString(i));
        }
        this.asNotices = builderNotices.build();
        this.sData = JSONUtils.optStringNotNull(o, "sData");
        // A JSON null or absent key gives null; otherwise getLong throws JSONException if the
        // value cannot be read as a long.
        this.lngKeysTimestamp = o.isNull("lngKeysTimestamp") ? null : Long.valueOf(o.getLong("lngKeysTimestamp"));
        ImmutableList.Builder<String> builderKeys = new ImmutableList.Builder<>();
        JSONArray arrKeys = JSONUtils.optJSONArraytNotNull(o, "asKeys");
        for (int i2 = 0; i2 < arrKeys.length(); i2++) {
            builderKeys.add(arrKeys.getString(i2));
        }
        this.asKeys = builderKeys.build();
        this.iPriceHal = o.optInt("iPriceHal");
    }

    public IpwsTickets$IpwsIdsokData(ApiDataIO$ApiDataInput in) {
        this.sProfileName = in.readString();
        this.sHeader = in.readString();
        this.sSubHeader = in.readString();
        this.asNotices = in.readStrings();
        this.sData = in.readString();
        // Reads the presence flag that save writes; a long follows only when it is true, so the
        // flag and the value must stay adjacent and in this order.
        this.lngKeysTimestamp = in.readBoolean() ? Long.valueOf(in.readLong()) : null;
        this.asKeys = in.readStrings();
        this.iPriceHal = in.readInt();
    }

    @Override
    public void save(ApiDataIO$ApiDataOutput output, int dest) {
        output.write(this.sProfileName);
        output.write(this.sHeader);
        output.write(this.sSubHeader);
        output.writeStrings(this.asNotices);
        output.write(this.sData);
        // Example: a timestamp of 1000 writes true and then 1000; null writes only false, so
        // asKeys comes next.
        output.write(this.lngKeysTimestamp != null);
        Long l = this.lngKeysTimestamp;
        if (l != null) {
            output.write(l.longValue());
        }
        output.writeStrings(this.asKeys);
        output.write(this.iPriceHal);
    }
}
