/*
 * Pairs a train schema, parsed from a nested JSON object, with two integers, iHandle and iConnID.
 * save writes it and the stream constructor rebuilds it through CREATOR. The nested schema is
 * stored through its own save and CREATOR.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

    public class IpwsBuyProcess$IpwsFSMapTrainSchema extends ApiBase$ApiParcelable {
        public final IpwsBuyProcess$IpwsFSTrainSchema oTrainSchema;
        public final int iHandle;
        public final int iConnID;
        
        
        public IpwsBuyProcess$IpwsFSMapTrainSchema(JSONObject oJson) throws JSONException {
            // The nested object is obtained through JSONUtils and parsed by the schema's own JSON
            // constructor, which may throw JSONException.
            this.oTrainSchema = new IpwsBuyProcess$IpwsFSTrainSchema(JSONUtils.optJSONObjectNotNull(oJson, "oTrainSchema"));
            this.iHandle = oJson.optInt("iHandle");
            this.iConnID = oJson.optInt("iConnID");
        }
        
        
        public static final ApiBase$ApiCreator<IpwsBuyProcess$IpwsFSMapTrainSchema> CREATOR = new ApiBase$ApiCreator<IpwsBuyProcess$IpwsFSMapTrainSchema>() { 
        	public IpwsBuyProcess$IpwsFSMapTrainSchema create(ApiDataIO$ApiDataInput in) { 
        		return new IpwsBuyProcess$IpwsFSMapTrainSchema(in); 
        	} 
        	public IpwsBuyProcess$IpwsFSMapTrainSchema[] newArray(int size) {
        		return new IpwsBuyProcess$IpwsFSMapTrainSchema[size];
        	}
        };
        /**
         * The schema comes first, then the two ints; the stream constructor below must read them
         * in the same order.
         */
        @Override public void save(ApiDataIO$ApiDataOutput out, int flags) {
        	out.write(oTrainSchema, flags);
        	out.write(iHandle);
        	out.write(iConnID);
        }
        public IpwsBuyProcess$IpwsFSMapTrainSchema(ApiDataIO$ApiDataInput in) {
        	oTrainSchema = in.readObject(IpwsBuyProcess$IpwsFSTrainSchema.CREATOR);
        	iHandle = in.readInt();
        	iConnID = in.readInt();
        }
    }
