/*
 * Holds three int values named top, middle and bottom with value-based equality, and converts them
 * to and from JSON and the binary stream. createJSON writes the same keys the JSON constructor
 * reads, and save writes in the order the stream constructor reads, so both formats round-trip.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;

import org.json.JSONException;
import org.json.JSONObject;

	public class IpwsBuyProcess$IpwsTrainPlaceResPositions extends ApiBase$ApiParcelable {

		public static final ApiBase$ApiCreator<IpwsBuyProcess$IpwsTrainPlaceResPositions> CREATOR = new ApiBase$ApiCreator<IpwsBuyProcess$IpwsTrainPlaceResPositions>() {
    		public IpwsBuyProcess$IpwsTrainPlaceResPositions create(final ApiDataIO$ApiDataInput source) { return new IpwsBuyProcess$IpwsTrainPlaceResPositions(source); }
			public IpwsBuyProcess$IpwsTrainPlaceResPositions[] newArray(int size) { return new IpwsBuyProcess$IpwsTrainPlaceResPositions[size]; }
    	};

		public final int iTop;
		public final int iMiddle;
		public final int iBottom;
	    
	    public IpwsBuyProcess$IpwsTrainPlaceResPositions(final int iTop, final int iMiddle, final int iBottom) {
	    	this.iTop = iTop;
	    	this.iMiddle = iMiddle;
	    	this.iBottom = iBottom;
	    } 
	    
		/**
		 * optInt gives 0 for a missing key, so an empty JSON object yields (0, 0, 0).
		 */
		public IpwsBuyProcess$IpwsTrainPlaceResPositions(final JSONObject jo) {
			this.iTop = jo.optInt("iTop");
			this.iMiddle = jo.optInt("iMiddle");
			this.iBottom = jo.optInt("iBottom");
		}
		
		public IpwsBuyProcess$IpwsTrainPlaceResPositions(final ApiDataIO$ApiDataInput source) {
	    	this.iTop = source.readInt();
	    	this.iMiddle = source.readInt();
	    	this.iBottom = source.readInt();
	    }

	    public void save(final ApiDataIO$ApiDataOutput source, final int flags) {
			source.write(iTop);
			source.write(iMiddle);
			source.write(iBottom);
		};
		
		/**
		 * Produces an object that the JSON constructor above reads back into an equal instance.
		 */
		public JSONObject createJSON() throws JSONException {
			JSONObject jo = new JSONObject();
			jo.put("iTop", iTop);
			jo.put("iMiddle", iMiddle);
			jo.put("iBottom", iBottom);
			return jo;
		}
		
		/**
		 * Seed 17 and multiplier 29 fold the three fields in order; for (1, 2, 3) the result is
		 * ((17*29+1)*29+2)*29+3 = 415515. Large values wrap around silently on int overflow.
		 */
		@Override public int hashCode() {
			final int prime = 29;
			int result = 17;
			result = prime * result + (iTop);
			result = prime * result + (iMiddle);
			result = prime * result + (iBottom);
			return result;
		}

		@Override public boolean equals(Object obj) {
			if (this == obj) return true;
			// instanceof returns false for null and also accepts subclasses.
			if (!(obj instanceof IpwsBuyProcess$IpwsTrainPlaceResPositions)) return false;
			final IpwsBuyProcess$IpwsTrainPlaceResPositions oOther = (IpwsBuyProcess$IpwsTrainPlaceResPositions)obj; 
			return iTop == oOther.iTop && iMiddle == oOther.iMiddle && iBottom == oOther.iBottom;
		}
	    
	}
