/*
 * Holds the two booking limits that the rental place methods apply: the last allowed day is today
 * plus iReservationDaysBefore, and the earliest allowed moment is now plus
 * iReservationAtLeastHours. Missing keys read as 0, which allows only today and no lead time. save
 * and the stream constructor both handle days before hours.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;

import org.json.JSONObject;

public class IpwsCdBike$IpwsCdBikeRentalSettings extends ApiBase$ApiParcelable {
		public final int iReservationDaysBefore;
		public final int iReservationAtLeastHours;
		
		public IpwsCdBike$IpwsCdBikeRentalSettings(JSONObject o) {
			this.iReservationDaysBefore = o.optInt("iReservationDaysBefore");
			this.iReservationAtLeastHours = o.optInt("iReservationAtLeastHours");
		}
		
		public static final ApiBase$ApiCreator<IpwsCdBike$IpwsCdBikeRentalSettings> CREATOR = new ApiBase$ApiCreator<IpwsCdBike$IpwsCdBikeRentalSettings>() {
			public IpwsCdBike$IpwsCdBikeRentalSettings create(ApiDataIO$ApiDataInput in) { return new IpwsCdBike$IpwsCdBikeRentalSettings(in); }
			public IpwsCdBike$IpwsCdBikeRentalSettings[] newArray(int size) { return new IpwsCdBike$IpwsCdBikeRentalSettings[size]; }
		};
		public IpwsCdBike$IpwsCdBikeRentalSettings(ApiDataIO$ApiDataInput in) {
			this.iReservationDaysBefore = in.readInt();
			this.iReservationAtLeastHours = in.readInt();
		}
		@Override
		public void save(ApiDataIO$ApiDataOutput out, int iFlags) {
			out.write(iReservationDaysBefore);
			out.write(iReservationAtLeastHours);
		}
	}
