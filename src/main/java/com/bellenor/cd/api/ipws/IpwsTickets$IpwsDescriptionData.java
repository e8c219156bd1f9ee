/*
 * Holds a label, text, struck-through text and a format number for one description line, converted
 * between JSON, the binary stream and JSON again. The stream constructor checks the saved data's
 * version code: it reads sStrikedText only for codes above 184 and iFormat only from 39 on,
 * filling "" and 0 otherwise. save always writes all four fields, so newly saved data always has
 * the full layout.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IpwsTickets$IpwsDescriptionData extends ApiBase$ApiParcelable {
    public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
        @Override
        public IpwsTickets$IpwsDescriptionData create(ApiDataIO$ApiDataInput in) {
            return new IpwsTickets$IpwsDescriptionData(in);
        }

        @Override
        public IpwsTickets$IpwsDescriptionData[] newArray(int size) {
            return new IpwsTickets$IpwsDescriptionData[size];
        }
    };

    public final int iFormat;

    public final String sLabel;

    public final String sStrikedText;

    public final String sText;

    /**
     * Missing keys give the non-null string optStringNotNull returns, and 0 for iFormat.
     */
    public IpwsTickets$IpwsDescriptionData(JSONObject o) {
        this.sLabel = JSONUtils.optStringNotNull(o, "sLabel");
        this.sText = JSONUtils.optStringNotNull(o, "sText");
        this.sStrikedText = JSONUtils.optStringNotNull(o, "sStrikedText");
        this.iFormat = o.optInt("iFormat");
    }

    public IpwsTickets$IpwsDescriptionData(ApiDataIO$ApiDataInput in) {
        this.sLabel = in.readString();
        this.sText = in.readString();
        // Older saved data lacks the following fields
        if (in.getDataAppVersionCode() <= 184) {
            this.sStrikedText = "";
        } else {
            this.sStrikedText = in.readString();
        }
        // The two checks are independent: data from version code 39 to 184 reads label, text, then
        // iFormat, with sStrikedText left as "".
        if (in.getDataAppVersionCode() < 39) {
            this.iFormat = 0;
        } else {
            this.iFormat = in.readInt();
        }
    }

    @Override
    public void save(ApiDataIO$ApiDataOutput output, int dest) {
        output.write(this.sLabel);
        output.write(this.sText);
        output.write(this.sStrikedText);
        output.write(this.iFormat);
    }

    /**
     * Writes the keys the JSON constructor reads, so a round trip keeps all four values.
     */
    public JSONObject createJSON() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("sLabel", this.sLabel);
        o.put("sText", this.sText);
        o.put("sStrikedText", this.sStrikedText);
        o.put("iFormat", this.iFormat);
        return o;
    }
}
