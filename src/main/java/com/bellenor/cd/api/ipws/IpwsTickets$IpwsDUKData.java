/*
 * Wraps a ticket id with its nested ticket data, parsed from JSON or rebuilt from the binary
 * stream. A missing iTicketId reads as 0. A missing oTicketData still yields an object built from
 * the non-null object optJSONObjectNotNull supplies, so after JSON parsing oTicketData is never
 * null.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IpwsTickets$IpwsDUKData extends ApiBase$ApiParcelable {
    public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
        @Override
        public IpwsTickets$IpwsDUKData create(ApiDataIO$ApiDataInput in) {
            return new IpwsTickets$IpwsDUKData(in);
        }

        @Override
        public IpwsTickets$IpwsDUKData[] newArray(int size) {
            return new IpwsTickets$IpwsDUKData[size];
        }
    };
    public final int iTicketId;
    public final IpwsTickets$IpwsDUKTicketData oTicketData;

    public IpwsTickets$IpwsDUKData(JSONObject o) throws JSONException {
        this.iTicketId = o.optInt("iTicketId");
        this.oTicketData = new IpwsTickets$IpwsDUKTicketData(JSONUtils.optJSONObjectNotNull(o, "oTicketData"));
    }

    public IpwsTickets$IpwsDUKData(ApiDataIO$ApiDataInput in) {
        this.iTicketId = in.readInt();
        this.oTicketData = (IpwsTickets$IpwsDUKTicketData) in.readObject(IpwsTickets$IpwsDUKTicketData.CREATOR);
    }

    @Override
    public void save(ApiDataIO$ApiDataOutput output, int dest) {
        output.write(this.iTicketId);
        // The nested object is written with dest and read back through its own CREATOR, in the
        // same position after the id.
        output.write(this.oTicketData, dest);
    }
}
