/*
 * Holds a list of cities, each with its tickets, plus two default index values. It is built from
 * JSON or from the binary stream, and save writes the list before the two ints, the order the
 * stream constructor expects.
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

public class IpwsSmsTickets$IpwsSmsTicketsResult extends ApiBase$ApiParcelable {
    public final ImmutableList<IpwsSmsTickets$IpwsSmsCity> aoCity;
    public final int iDefaultIndexLoc;
    public final int iDefaultIndex;

    /**
     * The city array is parsed first, each element through the city JSON constructor; that can
     * throw JSONException for an element that is not an object.
     */
    public IpwsSmsTickets$IpwsSmsTicketsResult(JSONObject oObj) throws JSONException {
        ImmutableList.Builder<IpwsSmsTickets$IpwsSmsCity> aoCityList = new ImmutableList.Builder<IpwsSmsTickets$IpwsSmsCity>();
        JSONArray oArr = JSONUtils.optJSONArraytNotNull(oObj, "aoCity");
        for (int i = 0; i < oArr.length(); i++) {
            aoCityList.add(new IpwsSmsTickets$IpwsSmsCity(oArr.getJSONObject(i)));
        }
        this.aoCity = aoCityList.build();
        // optInt gives 0 when either index key is absent, so both values default to 0.
        this.iDefaultIndexLoc = oObj.optInt("iDefaultIndexLoc");
        this.iDefaultIndex = oObj.optInt("iDefaultIndex");
    }
    /**
     * Reads the list before the two ints, mirroring save, and restores the list with the city
     * CREATOR.
     */
    public IpwsSmsTickets$IpwsSmsTicketsResult(ApiDataIO$ApiDataInput dataInput) {
        this.aoCity = dataInput.readImmutableList(IpwsSmsTickets$IpwsSmsCity.CREATOR);
        this.iDefaultIndexLoc = dataInput.readInt();
        this.iDefaultIndex = dataInput.readInt();
    }
    @Override
    public void save(ApiDataIO$ApiDataOutput dataOutput, int flags) {
        dataOutput.write(aoCity, flags);
        dataOutput.write(iDefaultIndexLoc);
        dataOutput.write(iDefaultIndex);
    }

    public static final ApiBase$ApiCreator<IpwsSmsTickets$IpwsSmsTicketsResult> CREATOR = new ApiBase$ApiCreator<IpwsSmsTickets$IpwsSmsTicketsResult>() {
        public IpwsSmsTickets$IpwsSmsTicketsResult create(ApiDataIO$ApiDataInput dataInput) {
            return new IpwsSmsTickets$IpwsSmsTicketsResult(dataInput);
        }

        public IpwsSmsTickets$IpwsSmsTicketsResult[] newArray(int size) { return new IpwsSmsTickets$IpwsSmsTicketsResult[size]; }
    };

}
