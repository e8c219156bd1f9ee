/*
 * Records a set of chosen places: a train, a coach identifier and place numbers. Unlike the
 * neighbouring types, it is not read from JSON. It is built from values, stored and restored
 * through the data streams, and turned into a JSON object by createJSON, which nests the train's
 * own createJSON output.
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

    public class IpwsBuyProcess$IpwsFSSelectedPlaces extends ApiBase$ApiParcelable {
        public final IpwsBuyProcess$IpwsFSTrain oTrain;
        public final String sCoachId;
        public final ImmutableList<Integer> aiPlaceNum;
        
        /**
         * Keeps the given references as passed; the list is an ImmutableList, so later reads see
         * the same numbers.
         */
        public IpwsBuyProcess$IpwsFSSelectedPlaces(IpwsBuyProcess$IpwsFSTrain oTrain, String sCoachId, ImmutableList<Integer> aiPlaceNum) {
        	this.oTrain = oTrain; 
        	this.sCoachId = sCoachId; 
        	this.aiPlaceNum = aiPlaceNum; 
        }
        
        
        public static final ApiBase$ApiCreator<IpwsBuyProcess$IpwsFSSelectedPlaces> CREATOR = new ApiBase$ApiCreator<IpwsBuyProcess$IpwsFSSelectedPlaces>() { 
        	public IpwsBuyProcess$IpwsFSSelectedPlaces create(ApiDataIO$ApiDataInput in) { 
        		return new IpwsBuyProcess$IpwsFSSelectedPlaces(in); 
        	} 
        	public IpwsBuyProcess$IpwsFSSelectedPlaces[] newArray(int size) {
        		return new IpwsBuyProcess$IpwsFSSelectedPlaces[size];
        	}
        };
        @Override public void save(ApiDataIO$ApiDataOutput out, int flags) {
        	out.write(oTrain, flags);
        	out.write(sCoachId);
        	// Place numbers are written after the train and the coach id with the integer-list
        	// writer, and readIntegers reads them back.
        	out.writeIntegers(aiPlaceNum);
        }
        public IpwsBuyProcess$IpwsFSSelectedPlaces(ApiDataIO$ApiDataInput in) {
        	oTrain = in.readObject(IpwsBuyProcess$IpwsFSTrain.CREATOR);
        	sCoachId = in.readString();
        	aiPlaceNum = in.readIntegers();
        }

        /**
         * Output keys match the field names. For example, place numbers [12, 13] become
         * "aiPlaceNum": [12, 13], in list order.
         */
        public JSONObject createJSON() throws JSONException {
            JSONObject ret = new JSONObject();
            ret.put("oTrain", oTrain.createJSON());
            ret.put("sCoachId", sCoachId);
            JSONArray aiPlaceNum = new JSONArray();
            for(Integer item : this.aiPlaceNum) { aiPlaceNum.put(item); }
            ret.put("aiPlaceNum", aiPlaceNum);
            return ret;
        }
    }
