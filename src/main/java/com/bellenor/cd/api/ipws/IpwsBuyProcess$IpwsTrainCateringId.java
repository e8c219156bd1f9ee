/*
 * Identifies a train leg for catering by train id, direction flag, train number and two long keys.
 * createJSON writes the same key names the JSON constructor reads, so its output can be parsed
 * back. Binary storage goes through save and the stream constructor, which must keep the same
 * field order. equals and hashCode use the same five fields, so equal ids hash alike and can serve
 * as map keys.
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

public class IpwsBuyProcess$IpwsTrainCateringId extends ApiBase$ApiParcelable {
	public final int iTrainId;
	public final boolean bBack;
	public final String sTrainNum;
	public final long iFromKey;
	public final long iToKey;
	
	public IpwsBuyProcess$IpwsTrainCateringId(JSONObject json) {
		iTrainId = json.optInt("iTrainId");
		bBack = json.optBoolean("bBack");
		sTrainNum = JSONUtils.optStringNotNull(json, "sTrainNum");
		iFromKey = json.optLong("iFromKey");
		iToKey = json.optLong("iToKey");
	}
	
	public IpwsBuyProcess$IpwsTrainCateringId(ApiDataIO$ApiDataInput in) {
		// data saved by older app versions carry no train id
		iTrainId = in.getDataAppVersionCode() <= 217 ? 0 : in.readInt();
		bBack = in.readBoolean();
		sTrainNum = in.readString();
		iFromKey = in.readLong();
		iToKey = in.readLong();
	}

	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
		public IpwsBuyProcess$IpwsTrainCateringId create(ApiDataIO$ApiDataInput in) {
			return new IpwsBuyProcess$IpwsTrainCateringId(in);
		}

		public IpwsBuyProcess$IpwsTrainCateringId[] newArray(int size) {
			return new IpwsBuyProcess$IpwsTrainCateringId[size];
		}
	};

	@Override
	public void save(ApiDataIO$ApiDataOutput out, int flags) {
		// The train id is written first because that is where the stream constructor expects it
		// when the data carries one.
		out.write(iTrainId);
		out.write(bBack);
		out.write(sTrainNum);
		out.write(iFromKey);
		out.write(iToKey);
	}

	public JSONObject createJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("iTrainId", iTrainId);
		json.put("bBack", bBack);
		json.put("sTrainNum", sTrainNum);
		json.put("iFromKey", iFromKey);
		json.put("iToKey", iToKey);
		return json;
	}
			
	@Override
	public int hashCode() {
		int iRes = 17;
		iRes = 29 * iRes + iTrainId;
		iRes = 29 * iRes + (bBack ? 1 : 0);
		iRes = 29 * iRes + EqualsUtils.hashCodeCheckNull(sTrainNum);
		// Each long is folded to an int by XORing its high and low halves; for example 0x100000002
		// gives 1 ^ 2 = 3.
		iRes = 29 * iRes + (int) (iFromKey ^ (iFromKey >>> 32));
		iRes = 29 * iRes + (int) (iToKey ^ (iToKey >>> 32));
		return iRes;
	}
	
	@Override
	public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof IpwsBuyProcess$IpwsTrainCateringId))
            return false;

        final IpwsBuyProcess$IpwsTrainCateringId that = (IpwsBuyProcess$IpwsTrainCateringId) obj;
        // Fields are compared in the order hashCode mixes them; a field added here must also be
        // added to hashCode, or equal objects could hash differently.
        return this.iTrainId == that.iTrainId
        		&& this.bBack == that.bBack
        		&& EqualsUtils.equalsCheckNull(this.sTrainNum, that.sTrainNum)
        		&& this.iFromKey == that.iFromKey
        		&& this.iToKey == that.iToKey;
	}
}
