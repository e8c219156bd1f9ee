/*
 * Extends the train price result with a description string, which is read and written after all
 * inherited fields in both the JSON and stream paths. It can also produce a copy whose price is
 * replaced by -1 and whose error list is emptied.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import org.json.JSONException;
import org.json.JSONObject;

	public class IpwsBuyProcess$IpwsTrainResPriceWithDesc extends IpwsBuyProcess$IpwsTrainResPrice {
		public final String sDesc;

		private IpwsBuyProcess$IpwsTrainResPriceWithDesc(int iTrainId, int iPriceHal, ImmutableList<IpwsBuyProcess$IpwsTrainResError> aoErrors, String sDesc) {
			super(iTrainId, iPriceHal, aoErrors);
			this.sDesc = sDesc;
		}
		
		/**
		 * Keeps iTrainId and sDesc but sets iPriceHal to -1 and uses an empty error list; the
		 * instance it is called on is left unchanged.
		 */
		public IpwsBuyProcess$IpwsTrainResPriceWithDesc cloneWithInvalidPrice() {
			return new IpwsBuyProcess$IpwsTrainResPriceWithDesc(iTrainId, -1, ImmutableList.<IpwsBuyProcess$IpwsTrainResError>of(), sDesc);
		}
		
		public IpwsBuyProcess$IpwsTrainResPriceWithDesc(final JSONObject jo) throws JSONException {
			super(jo);
			this.sDesc = JSONUtils.optStringNotNull(jo, "sDesc");
		}
		
		public static final ApiBase$ApiCreator<IpwsBuyProcess$IpwsTrainResPriceWithDesc> CREATOR = new ApiBase$ApiCreator<IpwsBuyProcess$IpwsTrainResPriceWithDesc>() {
    		public IpwsBuyProcess$IpwsTrainResPriceWithDesc create(final ApiDataIO$ApiDataInput source) { return new IpwsBuyProcess$IpwsTrainResPriceWithDesc(source); }
			public IpwsBuyProcess$IpwsTrainResPriceWithDesc[] newArray(int size) { return new IpwsBuyProcess$IpwsTrainResPriceWithDesc[size]; }
    	};

	    public IpwsBuyProcess$IpwsTrainResPriceWithDesc(final ApiDataIO$ApiDataInput source) {
	    	// super(source) must consume the inherited fields first so that readString lands on
	    	// sDesc, mirroring the order in save.
	    	super(source);
	    	this.sDesc = source.readString();
	    }

	    @Override public void save(final ApiDataIO$ApiDataOutput out, final int flags) {
	    	super.save(out, flags);
			out.write(sDesc);
		};
	}
