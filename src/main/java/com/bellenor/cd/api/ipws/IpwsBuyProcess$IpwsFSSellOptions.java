/*
 * Sale options read from JSON: a class number, a business flag, and minimum and maximum passenger
 * counts. save and the stream constructor store the same four values in the same order.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;

import org.json.JSONObject;

    public class IpwsBuyProcess$IpwsFSSellOptions extends ApiBase$ApiParcelable {
        public final int iClass; 
        public final boolean bBusiness;
        public final int iMinPassengersCount;
        public final int iMaxPassengersCount;
        
        public IpwsBuyProcess$IpwsFSSellOptions(JSONObject oJson) {
            // Missing keys give optInt's 0 and optBoolean's false, so absent counts give a range
            // of 0 to 0.
            this.iClass = oJson.optInt("iClass");
            this.bBusiness = oJson.optBoolean("bBusiness");
            this.iMinPassengersCount = oJson.optInt("iMinPassengersCount");
            this.iMaxPassengersCount = oJson.optInt("iMaxPassengersCount");
        }
        
        
        public static final ApiBase$ApiCreator<IpwsBuyProcess$IpwsFSSellOptions> CREATOR = new ApiBase$ApiCreator<IpwsBuyProcess$IpwsFSSellOptions>() { 
        	public IpwsBuyProcess$IpwsFSSellOptions create(ApiDataIO$ApiDataInput in) { 
        		return new IpwsBuyProcess$IpwsFSSellOptions(in); 
        	} 
        	public IpwsBuyProcess$IpwsFSSellOptions[] newArray(int size) {
        		return new IpwsBuyProcess$IpwsFSSellOptions[size];
        	}
        };
        /**
         * The order int, boolean, int, int must match the stream constructor; swapping one write
         * would shift every later read.
         */
        @Override public void save(ApiDataIO$ApiDataOutput out, int flags) {
        	out.write(iClass);
        	out.write(bBusiness);
        	out.write(iMinPassengersCount);
        	out.write(iMaxPassengersCount);
        }
        /**
         * Reads with no version check, so the data must have been written with this same save
         * layout.
         */
        public IpwsBuyProcess$IpwsFSSellOptions(ApiDataIO$ApiDataInput in) {
        	iClass = in.readInt();
        	bBusiness = in.readBoolean();
        	iMinPassengersCount = in.readInt();
        	iMaxPassengersCount = in.readInt();
        }
    }
