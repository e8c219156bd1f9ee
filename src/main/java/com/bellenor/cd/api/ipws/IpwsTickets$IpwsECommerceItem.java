/*
 * Describes one order item by transaction number, name, count, price, class, person count, the sIK
 * string, a train list and iPresale, moving between JSON and the binary stream. Missing keys give
 * 0 for ints, a non-null string for text and an empty list for asTrains. It is parsed as an
 * element of IpwsECommerceData.aoItems.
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

public class IpwsTickets$IpwsECommerceItem extends ApiBase$ApiParcelable {
    public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
        @Override
        public IpwsTickets$IpwsECommerceItem create(ApiDataIO$ApiDataInput in) {
            return new IpwsTickets$IpwsECommerceItem(in);
        }

        @Override
        public IpwsTickets$IpwsECommerceItem[] newArray(int size) {
            return new IpwsTickets$IpwsECommerceItem[size];
        }
    };

    public final int iCount;

    public final int iPersons;

    public final int iPrice;

    public final int iPresale;

    public final int iTransNum;

    public final String sClass;

    public final String sIK;

    public final String sName;
    public final ImmutableList<String> asTrains;

    /**
     * Fields are assigned in the same order the stream constructor reads them and save writes
     * them, with iPresale after asTrains; keep all three in step when adding a field.
     */
    public IpwsTickets$IpwsECommerceItem(JSONObject o) throws JSONException {
        this.iTransNum = o.optInt("iTransNum");
        this.sName = JSONUtils.optStringNotNull(o, "sName");
        this.iCount = o.optInt("iCount");
        this.iPrice = o.optInt("iPrice");
        this.sClass = JSONUtils.optStringNotNull(o, "sClass");
        this.iPersons = o.optInt("iPersons");
        this.sIK = JSONUtils.optStringNotNull(o, "sIK");
        ImmutableList.Builder<String> builder = new ImmutableList.Builder<>();
        JSONArray arr = JSONUtils.optJSONArraytNotNull(o, "asTrains");
        for (int i = 0; i < arr.length(); i++) {
            builder.add(arr.getString(i));
        }
        this.asTrains = builder.build();
        this.iPresale = o.optInt("iPresale");
    }

    /**
     * asTrains comes through readStrings, the counterpart of writeStrings in save, and iPresale is
     * the last value read.
     */
    public IpwsTickets$IpwsECommerceItem(ApiDataIO$ApiDataInput in) {
        this.iTransNum = in.readInt();
        this.sName = in.readString();
        this.iCount = in.readInt();
        this.iPrice = in.readInt();
        this.sClass = in.readString();
        this.iPersons = in.readInt();
        this.sIK = in.readString();
        this.asTrains = in.readStrings();
        this.iPresale = in.readInt();
    }

    /**
     * Writes the nine fields in the exact order the stream constructor reads them.
     */
    @Override
    public void save(ApiDataIO$ApiDataOutput output, int dest) {
        output.write(this.iTransNum);
        output.write(this.sName);
        output.write(this.iCount);
        output.write(this.iPrice);
        output.write(this.sClass);
        output.write(this.iPersons);
        output.write(this.sIK);
        output.writeStrings(this.asTrains);
        output.write(this.iPresale);
    }
}
