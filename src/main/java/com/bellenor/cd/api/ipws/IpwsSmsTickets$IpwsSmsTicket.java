/*
 * Holds five text fields of one SMS ticket: validity, price, description, message and phone
 * number, with the price also kept as a string. They are read by key from JSON or in fixed order
 * from the binary stream, and save writes them in that same order.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONObject;

public class IpwsSmsTickets$IpwsSmsTicket extends ApiBase$ApiParcelable {
    public final String sValidity;
    public final String sPrice;
    public final String sDesc;
    public final String sMessage;
    public final String sPhoneNumber;

    /**
     * Declares no JSONException, since every field goes through JSONUtils.optStringNotNull and no
     * array is walked.
     */
    public IpwsSmsTickets$IpwsSmsTicket(JSONObject oObj) {
        this.sValidity = JSONUtils.optStringNotNull(oObj, "sValidity");
        this.sPrice = JSONUtils.optStringNotNull(oObj, "sPrice");
        this.sDesc = JSONUtils.optStringNotNull(oObj, "sDesc");
        this.sMessage = JSONUtils.optStringNotNull(oObj, "sMessage");
        this.sPhoneNumber = JSONUtils.optStringNotNull(oObj, "sPhoneNumber");
    }
    /**
     * All five values are strings, so swapping two reads here, or two writes in save, would not
     * fail; it would silently put text into the wrong field.
     */
    public IpwsSmsTickets$IpwsSmsTicket(ApiDataIO$ApiDataInput dataInput) {
        this.sValidity = dataInput.readString();
        this.sPrice = dataInput.readString();
        this.sDesc = dataInput.readString();
        this.sMessage = dataInput.readString();
        this.sPhoneNumber = dataInput.readString();
    }
    @Override
    public void save(ApiDataIO$ApiDataOutput dataOutput, int flags) {
        dataOutput.write(sValidity);
        dataOutput.write(sPrice);
        dataOutput.write(sDesc);
        dataOutput.write(sMessage);
        dataOutput.write(sPhoneNumber);
    }

    public static final ApiBase$ApiCreator<IpwsSmsTickets$IpwsSmsTicket> CREATOR = new ApiBase$ApiCreator<IpwsSmsTickets$IpwsSmsTicket>() {
        public IpwsSmsTickets$IpwsSmsTicket create(ApiDataIO$ApiDataInput dataInput) {
            return new IpwsSmsTickets$IpwsSmsTicket(dataInput);
        }

        public IpwsSmsTickets$IpwsSmsTicket[] newArray(int size) { return new IpwsSmsTickets$IpwsSmsTicket[size]; }
    };

}
