/*
 * Wraps a single section name, read from the "sName" key of a JSON object or from one string in
 * the binary stream, and written back as that one string.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONObject;

public class IpwsSideBuy$IpwsSideBuySection extends ApiBase$ApiParcelable {
    public final String sName;

    /**
     * Declares no JSONException, so the data-result parser needs no extra handling for each
     * "aoSections" element beyond its own getJSONObject call.
     */
    public IpwsSideBuy$IpwsSideBuySection(JSONObject oObj) {
        this.sName = JSONUtils.optStringNotNull(oObj, "sName");
    }
    public IpwsSideBuy$IpwsSideBuySection(ApiDataIO$ApiDataInput dataInput) {
        this.sName = dataInput.readString();
    }
    @Override
    public void save(ApiDataIO$ApiDataOutput dataOutput, int flags) {
        dataOutput.write(sName);
    }

    /**
     * Used by the data-result stream constructor to rebuild its section list.
     */
    public static final ApiBase$ApiCreator<IpwsSideBuy$IpwsSideBuySection> CREATOR = new ApiBase$ApiCreator<IpwsSideBuy$IpwsSideBuySection>() {
        public IpwsSideBuy$IpwsSideBuySection create(ApiDataIO$ApiDataInput dataInput) {
            return new IpwsSideBuy$IpwsSideBuySection(dataInput);
        }

        public IpwsSideBuy$IpwsSideBuySection[] newArray(int size) { return new IpwsSideBuy$IpwsSideBuySection[size]; }
    };

}
