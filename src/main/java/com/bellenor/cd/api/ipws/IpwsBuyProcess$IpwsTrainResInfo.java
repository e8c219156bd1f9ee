/*
 * Holds five strings describing a train for reservation: two numbers, a type, and origin and
 * destination names. The JSON and stream constructors fill them in the same order, and save writes
 * them in that order so the stream round-trips.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONObject;

	public class IpwsBuyProcess$IpwsTrainResInfo extends ApiBase$ApiParcelable {
		public final String sNum1;
		public final String sNum2;
		public final String sType;
		public final String sFromName;
		public final String sToName;
		
		/**
		 * Each string comes through optStringNotNull; none is validated or trimmed.
		 */
		public IpwsBuyProcess$IpwsTrainResInfo(final JSONObject jo) {
			this.sNum1 = JSONUtils.optStringNotNull(jo, "sNum1");
			this.sNum2 = JSONUtils.optStringNotNull(jo, "sNum2");
			this.sType = JSONUtils.optStringNotNull(jo, "sType");
			this.sFromName = JSONUtils.optStringNotNull(jo, "sFromName");
			this.sToName = JSONUtils.optStringNotNull(jo, "sToName");
		}
		
		public static final ApiBase$ApiCreator<IpwsBuyProcess$IpwsTrainResInfo> CREATOR = new ApiBase$ApiCreator<IpwsBuyProcess$IpwsTrainResInfo>() {
    		public IpwsBuyProcess$IpwsTrainResInfo create(final ApiDataIO$ApiDataInput source) { return new IpwsBuyProcess$IpwsTrainResInfo(source); }
			public IpwsBuyProcess$IpwsTrainResInfo[] newArray(int size) { return new IpwsBuyProcess$IpwsTrainResInfo[size]; }
    	};

	    public IpwsBuyProcess$IpwsTrainResInfo(final ApiDataIO$ApiDataInput source) {
	    	this.sNum1 = source.readString();
	    	this.sNum2 = source.readString();
	    	this.sType = source.readString();
	    	this.sFromName = source.readString();
	    	this.sToName = source.readString();
	    }

	    /**
	     * Changing the order or count of writes here requires the same change in the stream
	     * constructor, or later fields read shifted values.
	     */
	    public void save(final ApiDataIO$ApiDataOutput source, final int flags) {
			source.write(sNum1);
	    	source.write(sNum2);
	    	source.write(sType);
			source.write(sFromName);
			source.write(sToName);
		};
	}
