/*
 * Builds a named group of side-buy documents from a server JSON object or from the binary stream
 * that save writes, and writes it back in the same field order. On the JSON path each element of
 * "aoDoc" is parsed by the document class's JSON constructor; on the binary path the list is
 * handed to that class's CREATOR.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsSideBuy$IpwsSideBuyCategory extends ApiBase$ApiParcelable {
    public final String sName;
    public final ImmutableList<IpwsSideBuy$IpwsSideBuyDoc> aoDoc;

    /**
     * Uses the strict getString and getJSONArray, so a missing "sName" or "aoDoc" key throws
     * JSONException instead of falling back to a default.
     */
    public IpwsSideBuy$IpwsSideBuyCategory(JSONObject oObj) throws JSONException {
        this.sName = oObj.getString("sName");
        ImmutableList.Builder<IpwsSideBuy$IpwsSideBuyDoc> aoDoc = new ImmutableList.Builder<IpwsSideBuy$IpwsSideBuyDoc>();
        JSONArray oArr = oObj.getJSONArray("aoDoc");
        for (int i = 0; i < oArr.length(); i++) {
            aoDoc.add(new IpwsSideBuy$IpwsSideBuyDoc(oArr.getJSONObject(i)));
        }
        this.aoDoc = aoDoc.build();
    }
    public IpwsSideBuy$IpwsSideBuyCategory(ApiDataIO$ApiDataInput dataInput) {
        this.sName = dataInput.readString();
        this.aoDoc = dataInput.readImmutableList(IpwsSideBuy$IpwsSideBuyDoc.CREATOR);
    }
    @Override
    public void save(ApiDataIO$ApiDataOutput dataOutput, int flags) {
        // Writes the name and then the list, the exact order the stream constructor reads them;
        // changing one side without the other misaligns every later read.
        dataOutput.write(sName);
        dataOutput.write(aoDoc, flags);
    }

    public static final ApiBase$ApiCreator<IpwsSideBuy$IpwsSideBuyCategory> CREATOR = new ApiBase$ApiCreator<IpwsSideBuy$IpwsSideBuyCategory>() {
        public IpwsSideBuy$IpwsSideBuyCategory create(ApiDataIO$ApiDataInput dataInput) {
            return new IpwsSideBuy$IpwsSideBuyCategory(dataInput);
        }

        public IpwsSideBuy$IpwsSideBuyCategory[] newArray(int size) { return new IpwsSideBuy$IpwsSideBuyCategory[size]; }
    };

}
