/*
 * Carries one error entry with an int type and title and text strings. It is built from JSON or
 * from the binary stream, and save writes the fields back in the same order the stream constructor
 * reads them.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONObject;

	public class IpwsBuyProcess$IpwsTrainResError extends ApiBase$ApiParcelable {
		public final int iType;
		public final String sTitle;
		public final String sText;
		
		public IpwsBuyProcess$IpwsTrainResError(final JSONObject jo) {
			this.iType = jo.optInt("iType");
			// On the JSON path both strings go through optStringNotNull, while the stream path
			// takes the readString results as they are.
			this.sTitle = JSONUtils.optStringNotNull(jo, "sTitle");
			this.sText = JSONUtils.optStringNotNull(jo, "sText");
		}
		
		public static final ApiBase$ApiCreator<IpwsBuyProcess$IpwsTrainResError> CREATOR = new ApiBase$ApiCreator<IpwsBuyProcess$IpwsTrainResError>() {
    		public IpwsBuyProcess$IpwsTrainResError create(final ApiDataIO$ApiDataInput source) { return new IpwsBuyProcess$IpwsTrainResError(source); }
			public IpwsBuyProcess$IpwsTrainResError[] newArray(int size) { return new IpwsBuyProcess$IpwsTrainResError[size]; }
    	};

	    public IpwsBuyProcess$IpwsTrainResError(final ApiDataIO$ApiDataInput source) {
	    	this.iType = source.readInt();
	    	this.sTitle = source.readString();
	    	this.sText = source.readString();
	    }

	    public void save(final ApiDataIO$ApiDataOutput source, final int flags) {
			source.write(iType);
	    	source.write(sTitle);
			source.write(sText);
		};
	}
