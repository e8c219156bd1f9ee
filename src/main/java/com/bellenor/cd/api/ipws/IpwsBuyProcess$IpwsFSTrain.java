/*
 * Identifies a train run by its number and two long keys and is used as a value: equals and
 * hashCode compare all three fields. createJSON writes them back under the same keys the JSON
 * constructor reads. Instances can be built directly, from JSON or from a data stream.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.EqualsUtils;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

    public class IpwsBuyProcess$IpwsFSTrain extends ApiBase$ApiParcelable {
        public final String sTrainNum;
        public final long iFromKey;
        public final long iToKey;
        
        public IpwsBuyProcess$IpwsFSTrain(String sTrainNum, long iFromKey, long iToKey) {
        	this.sTrainNum = sTrainNum;
        	this.iFromKey = iFromKey;
        	this.iToKey = iToKey;
        }
        
        public IpwsBuyProcess$IpwsFSTrain(JSONObject oJson) {
            this.sTrainNum = JSONUtils.optStringNotNull(oJson, "sTrainNum");
            // optLong gives 0 when a key is missing.
            this.iFromKey = oJson.optLong("iFromKey");
            this.iToKey = oJson.optLong("iToKey");
        }
        
        
        public static final ApiBase$ApiCreator<IpwsBuyProcess$IpwsFSTrain> CREATOR = new ApiBase$ApiCreator<IpwsBuyProcess$IpwsFSTrain>() { 
        	public IpwsBuyProcess$IpwsFSTrain create(ApiDataIO$ApiDataInput in) { 
        		return new IpwsBuyProcess$IpwsFSTrain(in); 
        	} 
        	public IpwsBuyProcess$IpwsFSTrain[] newArray(int size) {
        		return new IpwsBuyProcess$IpwsFSTrain[size];
        	}
        };
        /**
         * Writes a string and two longs; the stream constructor reads them back in that order.
         */
        @Override public void save(ApiDataIO$ApiDataOutput out, int flags) {
        	out.write(sTrainNum);
        	out.write(iFromKey);
        	out.write(iToKey);
        }
        public IpwsBuyProcess$IpwsFSTrain(ApiDataIO$ApiDataInput in) {
        	sTrainNum = in.readString();
        	iFromKey = in.readLong();
        	iToKey = in.readLong();
        }
        
        public JSONObject createJSON() throws JSONException {
            JSONObject ret = new JSONObject();
            ret.put("sTrainNum", sTrainNum);
            ret.put("iFromKey", iFromKey);
            ret.put("iToKey", iToKey);
            return ret;
        }
        
        
        @Override
        public int hashCode() {
            // Starts from 17, and for each field multiplies by 29 and adds that field's hash. The
            // same three values therefore always give the same result, which keeps the hash
            // consistent with equals.
            int res = 17;
            
            res = res * 29 + EqualsUtils.hashCodeCheckNull(sTrainNum);
            
            // Folds the long into an int by XORing its high half into its low half; for example,
            // 0x100000002 gives 2 XOR 1 = 3.
            res = res * 29 + (int) (iFromKey ^ (iFromKey >>> 32)); // hash long
            
            res = res * 29 + (int) (iToKey ^ (iToKey >>> 32)); // hash long
            
            return res;
        }
        @Override
        public boolean equals(Object oO) {
        	if (this == oO) return true;
            else if (!(oO instanceof IpwsBuyProcess$IpwsFSTrain)) return false;
            IpwsBuyProcess$IpwsFSTrain oOther = (IpwsBuyProcess$IpwsFSTrain) oO;
            // Compares the train number through EqualsUtils, as the hash does, and compares both
            // keys exactly.
            return  (
                    EqualsUtils.equalsCheckNull(this.sTrainNum, oOther.sTrainNum) &&
                    this.iFromKey == oOther.iFromKey &&
                    this.iToKey == oOther.iToKey
                 );
        }
    }
