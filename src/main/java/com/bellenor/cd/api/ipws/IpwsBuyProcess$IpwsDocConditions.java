/*
 * Conditions for one document item: a title, a validity text, a list of condition strings, a price
 * and an info link. It is parsed from JSON or rebuilt from a data stream. The stream constructor
 * checks the version code recorded with the data before it reads the last two fields.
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

    public class IpwsBuyProcess$IpwsDocConditions extends ApiBase$ApiParcelable {
        public final String sItemTitle;
        public final String sItemValidity;
        public final ImmutableList<String> asDocumentConditions;
        public final int iPriceHal;
        public final String sMoreInfoUrl;
        
        public IpwsBuyProcess$IpwsDocConditions(JSONObject oJson) throws JSONException {
            this.sItemTitle = JSONUtils.optStringNotNull(oJson, "sItemTitle");
            this.sItemValidity = JSONUtils.optStringNotNull(oJson, "sItemValidity");
            
            ImmutableList.Builder<String> asDocumentConditions = new ImmutableList.Builder<String>();
            JSONArray asDocumentConditionsJson = JSONUtils.optJSONArraytNotNull(oJson, "asDocumentConditions");
            // Conditions keep the array's order and any duplicates.
            for (int i = 0; i < asDocumentConditionsJson.length(); i++) asDocumentConditions.add(asDocumentConditionsJson.getString(i));
            this.asDocumentConditions = asDocumentConditions.build();
            // A missing price reads as 0 here, unlike the stream path, which sets -1 for old data.
            this.iPriceHal = oJson.optInt("iPriceHal");
            this.sMoreInfoUrl = JSONUtils.optStringNotNull(oJson, "sMoreInfoUrl");
        }

        
        public static final ApiBase$ApiCreator<IpwsBuyProcess$IpwsDocConditions> CREATOR = new ApiBase$ApiCreator<IpwsBuyProcess$IpwsDocConditions>() { 
        	public IpwsBuyProcess$IpwsDocConditions create(ApiDataIO$ApiDataInput in) { 
        		return new IpwsBuyProcess$IpwsDocConditions(in); 
        	} 
        	public IpwsBuyProcess$IpwsDocConditions[] newArray(int size) {
        		return new IpwsBuyProcess$IpwsDocConditions[size];
        	}
        };
        /**
         * save always writes the price and the url after the strings. The stream constructor reads
         * them only when the data's version code is above 202, so both sides must keep this order.
         */
        @Override public void save(ApiDataIO$ApiDataOutput out, int flags) {
        	out.write(sItemTitle);
        	out.write(sItemValidity);
        	out.writeStrings(asDocumentConditions);
        	out.write(iPriceHal);
        	out.write(sMoreInfoUrl);
        }
        public IpwsBuyProcess$IpwsDocConditions(ApiDataIO$ApiDataInput in) {
        	sItemTitle = in.readString();
        	sItemValidity = in.readString();
        	asDocumentConditions = in.readStrings();
        	// older saved data has no price and info url
        	if (in.getDataAppVersionCode() <= 202) {
        		// For example, data marked with version code 202 skips both reads and gets price
        		// -1 and an empty url, while data marked 203 reads an int and then a string.
        		iPriceHal = -1;
        		sMoreInfoUrl = "";
        	} else {
        		iPriceHal = in.readInt();
        		sMoreInfoUrl = in.readString();
        	}
        }
    }
