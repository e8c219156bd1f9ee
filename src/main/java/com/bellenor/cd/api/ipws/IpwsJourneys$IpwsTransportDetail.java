/*
 * Transport category, subcategory and type of a train leg. It is read from JSON or the binary
 * stream, written back to either, and compared by value. Absent JSON keys read as 0. The shared
 * default instance is what the base train class uses when its version check skips reading this
 * field from the stream.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;

import org.json.JSONException;
import org.json.JSONObject;

public class IpwsJourneys$IpwsTransportDetail extends ApiBase$ApiParcelable {
		public final static IpwsJourneys$IpwsTransportDetail DEFAULT = new IpwsJourneys$IpwsTransportDetail(1, 0, 1);
		public final int iTrCat, iTrSubCat, iType;

		private IpwsJourneys$IpwsTransportDetail(int iTrCat, int iTrSubCat, int iType) {
			this.iTrCat = iTrCat;
			this.iTrSubCat = iTrSubCat;
			this.iType = iType;
		}
		
		public IpwsJourneys$IpwsTransportDetail(JSONObject jObj) {
			this.iTrCat = jObj.optInt("iTrCat");
			this.iTrSubCat = jObj.optInt("iTrSubCat");
			this.iType = jObj.optInt("iType");
		}
		
		/**
		 * Reads the three ints in the order save writes them.
		 */
		public IpwsJourneys$IpwsTransportDetail(ApiDataIO$ApiDataInput in) {
			this.iTrCat = in.readInt();
			this.iTrSubCat = in.readInt();
			this.iType = in.readInt();
		}
		
		@Override
		public void save(ApiDataIO$ApiDataOutput out, int flags) {
			out.write(iTrCat);
			out.write(iTrSubCat);
			out.write(iType);
		}
		
		public JSONObject createJSON() throws JSONException {
			JSONObject res = new JSONObject();
			res.put("iTrCat", iTrCat);
			res.put("iTrSubCat", iTrSubCat);
			res.put("iType", iType);
			return res;
		}
		
		/**
		 * For the default values (1, 0, 1) this gives 17*29+1 = 494, then 494*29+0 = 14326, then
		 * 14326*29+1 = 415455.
		 */
		@Override
		public int hashCode() {
			int hash = 17;
			hash = hash * 29 + iTrCat;
			hash = hash * 29 + iTrSubCat;
			hash = hash * 29 + iType;
			return hash;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj) return true;
			if (!(obj instanceof IpwsJourneys$IpwsTransportDetail)) return false;
			IpwsJourneys$IpwsTransportDetail tmp = (IpwsJourneys$IpwsTransportDetail)obj;
			return this.iTrCat == tmp.iTrCat && this.iTrSubCat == tmp.iTrSubCat && this.iType == tmp.iType;
		}
		
		/**
		 * Ignores iType, so category 1, subcategory 0 and type 3 counts as default here, even
		 * though equals tells it apart from DEFAULT.
		 */
		public boolean isDefault() {
			return this.iTrCat==1 && this.iTrSubCat==0;
		}

		public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
			@Override
			public IpwsJourneys$IpwsTransportDetail create(ApiDataIO$ApiDataInput in) {
				return new IpwsJourneys$IpwsTransportDetail(in);
			}
			
			@Override
			public IpwsJourneys$IpwsTransportDetail[] newArray(int length) {
				return new IpwsJourneys$IpwsTransportDetail[length];
			}
		};
	}
