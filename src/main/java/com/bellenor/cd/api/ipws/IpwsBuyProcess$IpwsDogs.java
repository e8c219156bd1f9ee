/*
 * Describes the dogs on a ticket: how many, a direction code, a price, an error text, an upper
 * limit and a list of direction choices. It is filled from JSON, from a data stream or directly
 * from values. It exposes these values through the getters of IpwsBuyProcess$IIpwsLuggDog. Every
 * field is final, so cloneWithDir and cloneWithNum return new objects with one field changed.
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

    public class IpwsBuyProcess$IpwsDogs extends ApiBase$ApiParcelable implements IpwsBuyProcess$IIpwsLuggDog {
        public final int iNumDogs;
        public final int iDirection;
        public final int iPriceHal;
        public final String sErrMessage;
        public final int iMaxDogs;
        public final ImmutableList<IpwsBuyProcess$IpwsKeyAndText> aoDirections;
        
        
        /**
         * Stores the given list reference as is; the clone methods pass the current list here, so
         * copies share it.
         */
        public IpwsBuyProcess$IpwsDogs(int iNumDogs, int iDirection, int iPriceHal, String sErrMessage, int iMaxDogs, ImmutableList<IpwsBuyProcess$IpwsKeyAndText> aoDirections) {
        	this.iNumDogs = iNumDogs; 
        	this.iDirection = iDirection;  
        	this.iPriceHal = iPriceHal; 
        	this.sErrMessage = sErrMessage; 
        	this.iMaxDogs = iMaxDogs;  
        	this.aoDirections = aoDirections; 
        }
        
        public IpwsBuyProcess$IpwsDogs(JSONObject oJson) throws JSONException {
            // Missing numeric keys read as 0 through optInt.
            this.iNumDogs = oJson.optInt("iNumDogs");
            this.iDirection = oJson.optInt("iDirection");
            this.iPriceHal = oJson.optInt("iPriceHal");
            this.sErrMessage = JSONUtils.optStringNotNull(oJson, "sErrMessage");
            this.iMaxDogs = oJson.optInt("iMaxDogs");
            ImmutableList.Builder<IpwsBuyProcess$IpwsKeyAndText> aoDirections = new ImmutableList.Builder<IpwsBuyProcess$IpwsKeyAndText>();
            JSONArray aoDirectionsJson = JSONUtils.optJSONArraytNotNull(oJson, "aoDirections");
            // Every element of the array must be a JSON object; otherwise getJSONObject throws and
            // no object is built.
            for (int i = 0; i < aoDirectionsJson.length(); i++) aoDirections.add(new IpwsBuyProcess$IpwsKeyAndText(aoDirectionsJson.getJSONObject(i)));
            this.aoDirections = aoDirections.build();
        }
        

        public static final ApiBase$ApiCreator<IpwsBuyProcess$IpwsDogs> CREATOR = new ApiBase$ApiCreator<IpwsBuyProcess$IpwsDogs>() { 
        	public IpwsBuyProcess$IpwsDogs create(ApiDataIO$ApiDataInput in) { 
        		return new IpwsBuyProcess$IpwsDogs(in); 
        	} 
        	public IpwsBuyProcess$IpwsDogs[] newArray(int size) {
        		return new IpwsBuyProcess$IpwsDogs[size];
        	}
        };
        /**
         * The stream constructor reads the same six values in this order; the list is written
         * last, with the given flags.
         */
        @Override public void save(ApiDataIO$ApiDataOutput out, int flags) {
        	out.write(iNumDogs);
        	out.write(iDirection);
        	out.write(iPriceHal);
        	out.write(sErrMessage);
        	out.write(iMaxDogs);
        	out.write(aoDirections, flags);
        }
        public IpwsBuyProcess$IpwsDogs(ApiDataIO$ApiDataInput in) {
        	iNumDogs = in.readInt();
        	iDirection = in.readInt();
        	iPriceHal = in.readInt();
        	sErrMessage = in.readString();
        	iMaxDogs = in.readInt();
        	aoDirections = in.readImmutableList(IpwsBuyProcess$IpwsKeyAndText.CREATOR);
        }

		@Override public int getIDirection() {
			return iDirection;
		}
		@Override public int getIPriceHal() {
			return iPriceHal;
		}
		@Override public String getSErrMessage() {
			return sErrMessage;
		}
		/**
		 * The interface's generic limit getter maps to the dog-specific field iMaxDogs.
		 */
		@Override public int getIMaxCount() {
			return iMaxDogs;
		}
		@Override public ImmutableList<IpwsBuyProcess$IpwsKeyAndText> getAoDirections() {
			return aoDirections;
		}
		/**
		 * The interface's generic count getter maps to iNumDogs.
		 */
		@Override public int getINum() {
			return iNumDogs;
		}
		/**
		 * Leaves this object unchanged. For example, with 2 dogs and direction 1, cloneWithDir(3)
		 * gives 2 dogs and direction 3, with the same price, message, limit and list.
		 */
		@Override
		public IpwsBuyProcess$IpwsDogs cloneWithDir(int direction) {
			return new IpwsBuyProcess$IpwsDogs(iNumDogs, direction, iPriceHal, sErrMessage, iMaxDogs, aoDirections);
		}
		/**
		 * The new count is taken as given, with no check against iMaxDogs here.
		 */
		@Override
		public IpwsBuyProcess$IpwsDogs cloneWithNum(int num) {
			return new IpwsBuyProcess$IpwsDogs(num, iDirection, iPriceHal, sErrMessage, iMaxDogs, aoDirections);
		}
    }
