/*
 * Groups SMS tickets under a city name, reading the name and the ticket array from JSON or
 * restoring both from the binary stream. Each ticket element is parsed by the SMS ticket class,
 * and save writes the name and then the list, in the order the stream constructor reads them.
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

public class IpwsSmsTickets$IpwsSmsCity extends ApiBase$ApiParcelable {
    public final String sName;
    public final ImmutableList<IpwsSmsTickets$IpwsSmsTicket> aoTicket;

    /**
     * Reads keys through the JSONUtils opt helpers, unlike the side-buy category, which uses
     * strict getters; getJSONObject still throws JSONException when an array element is not an
     * object.
     */
    public IpwsSmsTickets$IpwsSmsCity(JSONObject oObj) throws JSONException {
        this.sName = JSONUtils.optStringNotNull(oObj, "sName");
        ImmutableList.Builder<IpwsSmsTickets$IpwsSmsTicket> aoTicket = new ImmutableList.Builder<IpwsSmsTickets$IpwsSmsTicket>();
        JSONArray oArr = JSONUtils.optJSONArraytNotNull(oObj, "aoTicket");
        for (int i = 0; i < oArr.length(); i++) {
            aoTicket.add(new IpwsSmsTickets$IpwsSmsTicket(oArr.getJSONObject(i)));
        }
        this.aoTicket = aoTicket.build();
    }
    public IpwsSmsTickets$IpwsSmsCity(ApiDataIO$ApiDataInput dataInput) {
        this.sName = dataInput.readString();
        this.aoTicket = dataInput.readImmutableList(IpwsSmsTickets$IpwsSmsTicket.CREATOR);
    }
    @Override
    public void save(ApiDataIO$ApiDataOutput dataOutput, int flags) {
        dataOutput.write(sName);
        dataOutput.write(aoTicket, flags);
    }

    /**
     * Lets the result class rebuild its city list from the stream.
     */
    public static final ApiBase$ApiCreator<IpwsSmsTickets$IpwsSmsCity> CREATOR = new ApiBase$ApiCreator<IpwsSmsTickets$IpwsSmsCity>() {
        public IpwsSmsTickets$IpwsSmsCity create(ApiDataIO$ApiDataInput dataInput) {
            return new IpwsSmsTickets$IpwsSmsCity(dataInput);
        }

        public IpwsSmsTickets$IpwsSmsCity[] newArray(int size) { return new IpwsSmsTickets$IpwsSmsCity[size]; }
    };

}
