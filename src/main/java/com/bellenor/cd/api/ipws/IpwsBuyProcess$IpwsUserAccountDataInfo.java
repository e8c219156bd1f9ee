/*
 * Pairs two optional account records, loyalty and CA, either of which may be null. The JSON
 * constructor leaves a field null when its key is missing or JSON null, and the stream path uses
 * readOptObject with writeOpt for both fields, so a null can be stored and restored. equals and
 * hashCode compare both fields through EqualsUtils helpers.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.EqualsUtils;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONObject;

	public class IpwsBuyProcess$IpwsUserAccountDataInfo extends ApiBase$ApiParcelable {

		public static final ApiBase$ApiCreator<IpwsBuyProcess$IpwsUserAccountDataInfo> CREATOR = new ApiBase$ApiCreator<IpwsBuyProcess$IpwsUserAccountDataInfo>() {
    		public IpwsBuyProcess$IpwsUserAccountDataInfo create(final ApiDataIO$ApiDataInput source) { return new IpwsBuyProcess$IpwsUserAccountDataInfo(source); }
			public IpwsBuyProcess$IpwsUserAccountDataInfo[] newArray(int size) { return new IpwsBuyProcess$IpwsUserAccountDataInfo[size]; }
    	};

		public final IpwsBuyProcess$IpwsLoyaltyAccountData oLoyalty;
		public final IpwsBuyProcess$IpwsCAAccountData oCA;
		
		public IpwsBuyProcess$IpwsUserAccountDataInfo(IpwsBuyProcess$IpwsLoyaltyAccountData oLoyalty, IpwsBuyProcess$IpwsCAAccountData oCA) {
			this.oLoyalty = oLoyalty;
			this.oCA = oCA;
		}		
		
		public IpwsBuyProcess$IpwsUserAccountDataInfo(final JSONObject jo) {
			// isNull is true both for an absent key and for an explicit JSON null, so either case
			// gives a null field instead of an object parsed from nothing.
			if (!jo.isNull("oLoyalty")) this.oLoyalty = new IpwsBuyProcess$IpwsLoyaltyAccountData(JSONUtils.optJSONObjectNotNull(jo, "oLoyalty"));
			else this.oLoyalty = null;
			if (!jo.isNull("oCA")) this.oCA = new IpwsBuyProcess$IpwsCAAccountData(JSONUtils.optJSONObjectNotNull(jo, "oCA"));
			else this.oCA = null;
		}
		
		public IpwsBuyProcess$IpwsUserAccountDataInfo(final ApiDataIO$ApiDataInput source) {
			// readOptObject pairs with writeOpt in save, and the two optional reads must stay in
			// this order.
			this.oLoyalty = source.readOptObject(IpwsBuyProcess$IpwsLoyaltyAccountData.CREATOR);
			this.oCA = source.readOptObject(IpwsBuyProcess$IpwsCAAccountData.CREATOR);
	    }

	    public void save(final ApiDataIO$ApiDataOutput source, final int flags) {
			source.writeOpt(this.oLoyalty, flags);
			source.writeOpt(this.oCA, flags);
		}
		
		@Override public int hashCode() {
			final int prime = 29;
			int result = 17;
			// Seed 17 and multiplier 29 combine the two fields in order; any field added to equals
			// needs a matching term here so equal objects keep equal hashes.
			result = prime * result + EqualsUtils.hashCodeCheckNull(oLoyalty);
			result = prime * result + EqualsUtils.hashCodeCheckNull(oCA);
			return result;
		}

		@Override public boolean equals(Object obj) {
			if (this == obj) return true;
			if (!(obj instanceof IpwsBuyProcess$IpwsUserAccountDataInfo)) return false;
			final IpwsBuyProcess$IpwsUserAccountDataInfo oOther = (IpwsBuyProcess$IpwsUserAccountDataInfo)obj; 
			return EqualsUtils.equalsCheckNull(oLoyalty, oOther.oLoyalty)
				&& EqualsUtils.equalsCheckNull(oCA, oOther.oCA);
		}
	}
