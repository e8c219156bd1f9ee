/*
 * One discount item: a code, a description and two integer amounts. It is read from JSON or from a
 * data stream, and save writes it back in the same field order.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONObject;

    public class IpwsBuyProcess$IpwsDiscountsItemInfo extends ApiBase$ApiParcelable {
        public final String sCode;
        public final String sDesc;
        public final int iPriceChangeHal;
        public final int iValueHal;
        
        public IpwsBuyProcess$IpwsDiscountsItemInfo(JSONObject oJson) {
            this.sCode = JSONUtils.optStringNotNull(oJson, "sCode");
            this.sDesc = JSONUtils.optStringNotNull(oJson, "sDesc");
            // optInt gives 0 for a missing or non-numeric key, so an absent amount reads as 0.
            this.iPriceChangeHal = oJson.optInt("iPriceChangeHal");
            this.iValueHal = oJson.optInt("iValueHal");
        }
        
        
        public static final ApiBase$ApiCreator<IpwsBuyProcess$IpwsDiscountsItemInfo> CREATOR = new ApiBase$ApiCreator<IpwsBuyProcess$IpwsDiscountsItemInfo>() { 
        	public IpwsBuyProcess$IpwsDiscountsItemInfo create(ApiDataIO$ApiDataInput in) { 
        		return new IpwsBuyProcess$IpwsDiscountsItemInfo(in); 
        	} 
        	public IpwsBuyProcess$IpwsDiscountsItemInfo[] newArray(int size) {
        		return new IpwsBuyProcess$IpwsDiscountsItemInfo[size];
        	}
        };
        /**
         * Writes two strings, then two ints. The stream constructor reads them back in exactly
         * this order, so adding a field means changing both.
         */
        @Override public void save(ApiDataIO$ApiDataOutput out, int flags) {
        	out.write(sCode);
        	out.write(sDesc);
        	out.write(iPriceChangeHal);
        	out.write(iValueHal);
        }
        public IpwsBuyProcess$IpwsDiscountsItemInfo(ApiDataIO$ApiDataInput in) {
        	sCode = in.readString();
        	sDesc = in.readString();
        	iPriceChangeHal = in.readInt();
        	iValueHal = in.readInt();
        }
    }
