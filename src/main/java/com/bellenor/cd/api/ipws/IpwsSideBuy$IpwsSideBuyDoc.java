/*
 * Describes one purchasable document with two numeric ids, a name and a price, and converts it
 * between server JSON, the binary stream and back to JSON. createJSON writes the same four keys
 * the JSON constructor reads, and cloneWithPrice gives a copy that differs only in price.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IpwsSideBuy$IpwsSideBuyDoc extends ApiBase$ApiParcelable {
    public final int iDocId;
    public final int iReducId;
    public final String sName;
    public final int iPriceHal;

    public IpwsSideBuy$IpwsSideBuyDoc(int docId, int reducId, String name, int priceHal) {
        this.iDocId = docId;
        this.iReducId = reducId;
        this.sName = name;
        this.iPriceHal = priceHal;
    }
    /**
     * optInt returns 0 for a missing or non-numeric key, so an incomplete object yields zero ids
     * and a zero price rather than an exception.
     */
    public IpwsSideBuy$IpwsSideBuyDoc(JSONObject oObj) {
        this.iDocId = oObj.optInt("iDocId");
        this.iReducId = oObj.optInt("iReducId");
        this.sName = JSONUtils.optStringNotNull(oObj, "sName");
        this.iPriceHal = oObj.optInt("iPriceHal");
    }
    public IpwsSideBuy$IpwsSideBuyDoc(ApiDataIO$ApiDataInput dataInput) {
        this.iDocId = dataInput.readInt();
        this.iReducId = dataInput.readInt();
        this.sName = dataInput.readString();
        this.iPriceHal = dataInput.readInt();
    }
    @Override
    public void save(ApiDataIO$ApiDataOutput dataOutput, int flags) {
        dataOutput.write(iDocId);
        dataOutput.write(iReducId);
        dataOutput.write(sName);
        dataOutput.write(iPriceHal);
    }

    /**
     * Uses the same keys the JSON constructor reads, so the result can be fed back into that
     * constructor.
     */
    public JSONObject createJSON() throws JSONException {
        JSONObject jDoc = new JSONObject();
        jDoc.put("iDocId", iDocId);
        jDoc.put("iReducId", iReducId);
        jDoc.put("sName", sName);
        jDoc.put("iPriceHal", iPriceHal);
        return jDoc;
    }

    /**
     * Returns a new instance because all fields are final; the ids and name are carried over and
     * only the price is replaced. For example, a document priced at 1500 and cloned with 1200
     * gives the same document at 1200.
     */
    public IpwsSideBuy$IpwsSideBuyDoc cloneWithPrice(int priceHal) {
        return new IpwsSideBuy$IpwsSideBuyDoc(iDocId, iReducId, sName, priceHal);
    }

    public static final ApiBase$ApiCreator<IpwsSideBuy$IpwsSideBuyDoc> CREATOR = new ApiBase$ApiCreator<IpwsSideBuy$IpwsSideBuyDoc>() {
        public IpwsSideBuy$IpwsSideBuyDoc create(ApiDataIO$ApiDataInput dataInput) {
            return new IpwsSideBuy$IpwsSideBuyDoc(dataInput);
        }

        public IpwsSideBuy$IpwsSideBuyDoc[] newArray(int size) { return new IpwsSideBuy$IpwsSideBuyDoc[size]; }
    };
}
