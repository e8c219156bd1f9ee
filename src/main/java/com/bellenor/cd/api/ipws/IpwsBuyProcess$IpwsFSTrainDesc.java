/*
 * Describes a train: the train itself as an IpwsBuyProcess$IpwsFSTrain, plus a type, a name and
 * the from and to names, all read from JSON. The train part is stored through its own save and
 * CREATOR, inside this object's save and stream constructor.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONObject;

    public class IpwsBuyProcess$IpwsFSTrainDesc extends ApiBase$ApiParcelable {
        public final IpwsBuyProcess$IpwsFSTrain oTrainDesc;
        public final String sTrainType;
        public final String sTrainName;
        public final String sFromName;
        public final String sToName;
        
        public IpwsBuyProcess$IpwsFSTrainDesc(JSONObject oJson) {
            // The nested train is parsed by its JSON constructor. It therefore carries that type's
            // equality on the number and both keys and can be compared with other trains.
            this.oTrainDesc = new IpwsBuyProcess$IpwsFSTrain(JSONUtils.optJSONObjectNotNull(oJson, "oTrainDesc"));
            this.sTrainType = JSONUtils.optStringNotNull(oJson, "sTrainType");
            this.sTrainName = JSONUtils.optStringNotNull(oJson, "sTrainName");
            this.sFromName = JSONUtils.optStringNotNull(oJson, "sFromName");
            this.sToName = JSONUtils.optStringNotNull(oJson, "sToName");
        }
        
        
        public static final ApiBase$ApiCreator<IpwsBuyProcess$IpwsFSTrainDesc> CREATOR = new ApiBase$ApiCreator<IpwsBuyProcess$IpwsFSTrainDesc>() { 
        	public IpwsBuyProcess$IpwsFSTrainDesc create(ApiDataIO$ApiDataInput in) { 
        		return new IpwsBuyProcess$IpwsFSTrainDesc(in); 
        	} 
        	public IpwsBuyProcess$IpwsFSTrainDesc[] newArray(int size) {
        		return new IpwsBuyProcess$IpwsFSTrainDesc[size];
        	}
        };
        /**
         * The train comes first, then four strings, which is the order the stream constructor
         * reads them in.
         */
        @Override public void save(ApiDataIO$ApiDataOutput out, int flags) {
        	out.write(oTrainDesc, flags);
        	out.write(sTrainType);
        	out.write(sTrainName);
        	out.write(sFromName);
        	out.write(sToName);
        }
        /**
         * No version check is made, so every field must be present in the stream.
         */
        public IpwsBuyProcess$IpwsFSTrainDesc(ApiDataIO$ApiDataInput in) {
        	oTrainDesc = in.readObject(IpwsBuyProcess$IpwsFSTrain.CREATOR);
        	sTrainType = in.readString();
        	sTrainName = in.readString();
        	sFromName = in.readString();
        	sToName = in.readString();
        }
    }
