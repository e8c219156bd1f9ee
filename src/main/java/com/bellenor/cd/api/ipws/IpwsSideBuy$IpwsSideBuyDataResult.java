/*
 * Holds a version string, a list of tickets and a list of sections, built from a server JSON
 * object or restored from the binary stream. Each list element is parsed by its own class, so this
 * class only walks the arrays and delegates. The stream constructor adapts to the app version code
 * stored with the data, while save always writes all three fields.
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

public class IpwsSideBuy$IpwsSideBuyDataResult extends ApiBase$ApiParcelable {
    /**
     * Shared placeholder with an empty version and two empty lists, built through the private
     * constructor.
     */
    public static final IpwsSideBuy$IpwsSideBuyDataResult EMPTY = new IpwsSideBuy$IpwsSideBuyDataResult("", ImmutableList.<IpwsSideBuy$IpwsSideBuyTicket>of(), ImmutableList.<IpwsSideBuy$IpwsSideBuySection>of());

    public final String sVersion;
    public final ImmutableList<IpwsSideBuy$IpwsSideBuyTicket> aoTickets;
    public final ImmutableList<IpwsSideBuy$IpwsSideBuySection> aoSections;

    private IpwsSideBuy$IpwsSideBuyDataResult(String version, ImmutableList<IpwsSideBuy$IpwsSideBuyTicket> aoTickets, ImmutableList<IpwsSideBuy$IpwsSideBuySection> aoSections) {
        this.sVersion = version;
        this.aoTickets = aoTickets;
        this.aoSections = aoSections;
    }
    /**
     * Every key is read through the JSONUtils opt helpers rather than strict getters;
     * getJSONObject still throws JSONException if an array element is not an object.
     */
    public IpwsSideBuy$IpwsSideBuyDataResult(JSONObject oObj) throws JSONException {
        this.sVersion = JSONUtils.optStringNotNull(oObj, "sVersion");

        ImmutableList.Builder<IpwsSideBuy$IpwsSideBuyTicket> aoTickets = new ImmutableList.Builder<IpwsSideBuy$IpwsSideBuyTicket>();
        JSONArray oArr = JSONUtils.optJSONArraytNotNull(oObj, "aoTickets");
        for (int i = 0; i < oArr.length(); i++) {
            aoTickets.add(new IpwsSideBuy$IpwsSideBuyTicket(oArr.getJSONObject(i)));
        }
        this.aoTickets = aoTickets.build();

        ImmutableList.Builder<IpwsSideBuy$IpwsSideBuySection> aoSections = new ImmutableList.Builder<IpwsSideBuy$IpwsSideBuySection>();
        JSONArray oArr2 = JSONUtils.optJSONArraytNotNull(oObj, "aoSections");
        for (int i = 0; i < oArr2.length(); i++) {
            aoSections.add(new IpwsSideBuy$IpwsSideBuySection(oArr2.getJSONObject(i)));
        }
        this.aoSections = aoSections.build();
    }
    public IpwsSideBuy$IpwsSideBuyDataResult(ApiDataIO$ApiDataInput dataInput) {
        this.sVersion = dataInput.readString();
        this.aoTickets = dataInput.readImmutableList(IpwsSideBuy$IpwsSideBuyTicket.CREATOR);
        // Data whose stored app version code is 266 or lower is read as having no section list, so
        // nothing is consumed and an empty list is used; for example, code 266 yields an empty
        // list, while 267 reads the list that save wrote.
        this.aoSections = dataInput.getDataAppVersionCode() <= 266 ? ImmutableList.<IpwsSideBuy$IpwsSideBuySection>of() : dataInput.readImmutableList(IpwsSideBuy$IpwsSideBuySection.CREATOR);
    }
    @Override
    public void save(ApiDataIO$ApiDataOutput dataOutput, int flags) {
        // The order must match the stream constructor: version, then tickets, then sections.
        dataOutput.write(sVersion);
        dataOutput.write(aoTickets, flags);
        dataOutput.write(aoSections, flags);
    }

    public static final ApiBase$ApiCreator<IpwsSideBuy$IpwsSideBuyDataResult> CREATOR = new ApiBase$ApiCreator<IpwsSideBuy$IpwsSideBuyDataResult>() {
        public IpwsSideBuy$IpwsSideBuyDataResult create(ApiDataIO$ApiDataInput dataInput) {
            return new IpwsSideBuy$IpwsSideBuyDataResult(dataInput);
        }

        public IpwsSideBuy$IpwsSideBuyDataResult[] newArray(int size) { return new IpwsSideBuy$IpwsSideBuyDataResult[size]; }
    };
}
