/*
 * Holds one daily opening interval as a start and an end minute of the day, for example 480 and
 * 1020 for 8:00 to 17:00. Both ends count as open, since callers compare against iTo with
 * less-or-equal. A missing key reads as 0, and save writes iFrom before iTo, the order the stream
 * constructor reads them.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;

import org.json.JSONObject;

public class IpwsCdBike$IpwsCdBikeRentalOpeningHoursInterval extends ApiBase$ApiParcelable {
		public final int iFrom;
		public final int iTo;
		
		public IpwsCdBike$IpwsCdBikeRentalOpeningHoursInterval(JSONObject o) {
			this.iFrom = o.optInt("iFrom");
			this.iTo = o.optInt("iTo");
		}
		
		public static final ApiBase$ApiCreator<IpwsCdBike$IpwsCdBikeRentalOpeningHoursInterval> CREATOR = new ApiBase$ApiCreator<IpwsCdBike$IpwsCdBikeRentalOpeningHoursInterval>() {
			public IpwsCdBike$IpwsCdBikeRentalOpeningHoursInterval create(ApiDataIO$ApiDataInput in) { return new IpwsCdBike$IpwsCdBikeRentalOpeningHoursInterval(in); }
			public IpwsCdBike$IpwsCdBikeRentalOpeningHoursInterval[] newArray(int size) { return new IpwsCdBike$IpwsCdBikeRentalOpeningHoursInterval[size]; }
		};
		public IpwsCdBike$IpwsCdBikeRentalOpeningHoursInterval(ApiDataIO$ApiDataInput in) {
			this.iFrom = in.readInt();
			this.iTo = in.readInt();
		}
		@Override
		public void save(ApiDataIO$ApiDataOutput out, int iFlags) {
			out.write(iFrom);
			out.write(iTo);
		}
	}
