/*
 * Holds a price, loyalty points, an error code with its message, and a list of document conditions
 * parsed by the buy-process conditions class. Instances come from the full constructor, from JSON
 * or from the binary stream. save writes the five fields in the order the stream constructor reads
 * them.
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

public class IpwsSideBuy$IpwsSideBuyPrice extends ApiBase$ApiParcelable {
    public final int iPriceHal;
    public final int iLoyaltyPoints;
    public final int iErrCode;
    public final String sErrMessage;
    public final ImmutableList<IpwsBuyProcess$IpwsDocConditions> aoConditions;

    /**
     * Stores the arguments as given, including the conditions list, with no checks.
     */
    public IpwsSideBuy$IpwsSideBuyPrice(int priceHal, int loyaltyPoints, int errCode, String errMessage, ImmutableList<IpwsBuyProcess$IpwsDocConditions> aoConditions) {
        this.iPriceHal = priceHal;
        this.iLoyaltyPoints = loyaltyPoints;
        this.iErrCode = errCode;
        this.sErrMessage = errMessage;
        this.aoConditions = aoConditions;
    }
    /**
     * Numeric fields fall back to 0 through optInt when absent, so a missing "iErrCode" reads as
     * 0. The conditions array is walked element by element, and each element is parsed by the
     * conditions class's JSON constructor.
     */
    public IpwsSideBuy$IpwsSideBuyPrice(JSONObject oObj) throws JSONException {
        this.iPriceHal = oObj.optInt("iPriceHal");
        this.iLoyaltyPoints = oObj.optInt("iLoyaltyPoints");
        this.iErrCode = oObj.optInt("iErrCode");
        this.sErrMessage = JSONUtils.optStringNotNull(oObj, "sErrMessage");
        ImmutableList.Builder<IpwsBuyProcess$IpwsDocConditions> aoConditions = new ImmutableList.Builder<IpwsBuyProcess$IpwsDocConditions>();
        JSONArray oArr = JSONUtils.optJSONArraytNotNull(oObj, "aoConditions");
        for (int i = 0; i < oArr.length(); i++) {
            aoConditions.add(new IpwsBuyProcess$IpwsDocConditions(oArr.getJSONObject(i)));
        }
        this.aoConditions = aoConditions.build();
    }
    /**
     * Unlike the ticket and data-result readers, this makes no version code check, so the stream
     * must hold every field in save's order.
     */
    public IpwsSideBuy$IpwsSideBuyPrice(ApiDataIO$ApiDataInput dataInput) {
        this.iPriceHal = dataInput.readInt();
        this.iLoyaltyPoints = dataInput.readInt();
        this.iErrCode = dataInput.readInt();
        this.sErrMessage = dataInput.readString();
        this.aoConditions = dataInput.readImmutableList(IpwsBuyProcess$IpwsDocConditions.CREATOR);
    }
    @Override
    public void save(ApiDataIO$ApiDataOutput dataOutput, int flags) {
        dataOutput.write(iPriceHal);
        dataOutput.write(iLoyaltyPoints);
        dataOutput.write(iErrCode);
        dataOutput.write(sErrMessage);
        dataOutput.write(aoConditions, flags);
    }

    public static final ApiBase$ApiCreator<IpwsSideBuy$IpwsSideBuyPrice> CREATOR = new ApiBase$ApiCreator<IpwsSideBuy$IpwsSideBuyPrice>() {
        public IpwsSideBuy$IpwsSideBuyPrice create(ApiDataIO$ApiDataInput dataInput) {
            return new IpwsSideBuy$IpwsSideBuyPrice(dataInput);
        }

        public IpwsSideBuy$IpwsSideBuyPrice[] newArray(int size) { return new IpwsSideBuy$IpwsSideBuyPrice[size]; }
    };
}
