/*
 * Holds a price result for one train: an id, a price as an int and a list of errors, read from
 * JSON or the binary stream and written back by save. The protected value constructor lets the
 * subclass with a description build copies directly.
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

	public class IpwsBuyProcess$IpwsTrainResPrice extends ApiBase$ApiParcelable {
		public final int iTrainId;
		public final int iPriceHal;
		public final ImmutableList<IpwsBuyProcess$IpwsTrainResError> aoErrors;
		
		/**
		 * Protected so the subclass can build instances from plain values; aoErrors is kept by
		 * reference without a null check.
		 */
		protected IpwsBuyProcess$IpwsTrainResPrice(int iTrainId, int iPriceHal, ImmutableList<IpwsBuyProcess$IpwsTrainResError> aoErrors) {
			this.iTrainId = iTrainId;
			this.iPriceHal = iPriceHal;
			this.aoErrors = aoErrors;
		}
		
		public IpwsBuyProcess$IpwsTrainResPrice(final JSONObject jo) throws JSONException {
			this.iTrainId = jo.optInt("iTrainId");
			// optInt gives 0 for a missing price, so a missing key cannot be told apart from a
			// price of 0.
			this.iPriceHal = jo.optInt("iPriceHal");
			final ImmutableList.Builder<IpwsBuyProcess$IpwsTrainResError> b = new ImmutableList.Builder<IpwsBuyProcess$IpwsTrainResError>();
			// Error entries are parsed in array order; a non-object element makes getJSONObject
			// throw, and construction fails.
			final JSONArray ja = JSONUtils.optJSONArraytNotNull(jo, "aoErrors");
			for (int i = 0; i < ja.length(); i++) b.add(new IpwsBuyProcess$IpwsTrainResError(ja.getJSONObject(i)));
			this.aoErrors = b.build();
		}
		
		public static final ApiBase$ApiCreator<IpwsBuyProcess$IpwsTrainResPrice> CREATOR = new ApiBase$ApiCreator<IpwsBuyProcess$IpwsTrainResPrice>() {
    		public IpwsBuyProcess$IpwsTrainResPrice create(final ApiDataIO$ApiDataInput source) { return new IpwsBuyProcess$IpwsTrainResPrice(source); }
			public IpwsBuyProcess$IpwsTrainResPrice[] newArray(int size) { return new IpwsBuyProcess$IpwsTrainResPrice[size]; }
    	};

	    public IpwsBuyProcess$IpwsTrainResPrice(final ApiDataIO$ApiDataInput source) {
	    	this.iTrainId = source.readInt();
	    	this.iPriceHal = source.readInt();
	    	this.aoErrors = source.readImmutableList(IpwsBuyProcess$IpwsTrainResError.CREATOR);
	    }

	    /**
	     * The subclass calls this first and then appends its own field, so this write order is
	     * also the start of the subclass layout.
	     */
	    public void save(final ApiDataIO$ApiDataOutput source, final int flags) {
			source.write(iTrainId);
	    	source.write(iPriceHal);
	    	source.write(aoErrors, flags);
		};
	}
