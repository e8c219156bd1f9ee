/*
 * Holds the reservation, rent, reduced rent and deposit amounts, together with the set of bike ids
 * those amounts apply to. The amounts come from JSON, while the caller supplies the id set. In the
 * stream form the ids follow the four amounts as a count and then that many ints.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.google.common.collect.ImmutableSet;

import org.json.JSONObject;

public class IpwsCdBike$IpwsCdBikePrice extends ApiBase$ApiParcelable {
		public final int iReservationPriceHal;
		public final int iRentPriceHal;
		public final int iRentPriceReducedHal;
		public final int iDepositPriceHal;
		public final ImmutableSet<Integer> bikeIds;
		
		public IpwsCdBike$IpwsCdBikePrice(JSONObject o, ImmutableSet bikeIds) {
			// Each amount defaults to 0 when its key is missing, as optInt does.
			this.iReservationPriceHal = o.optInt("iReservationPriceHal");
			this.iRentPriceHal = o.optInt("iRentPriceHal");
			this.iRentPriceReducedHal = o.optInt("iRentPriceReducedHal");
			this.iDepositPriceHal = o.optInt("iDepositPriceHal");
			this.bikeIds = bikeIds;
		}
		
		public static final ApiBase$ApiCreator<IpwsCdBike$IpwsCdBikePrice> CREATOR = new ApiBase$ApiCreator<IpwsCdBike$IpwsCdBikePrice>() {
			public IpwsCdBike$IpwsCdBikePrice create(ApiDataIO$ApiDataInput in) { return new IpwsCdBike$IpwsCdBikePrice(in); }
			public IpwsCdBike$IpwsCdBikePrice[] newArray(int size) { return new IpwsCdBike$IpwsCdBikePrice[size]; }
		};
		public IpwsCdBike$IpwsCdBikePrice(ApiDataIO$ApiDataInput in) {
			this.iReservationPriceHal = in.readInt();
			this.iRentPriceHal = in.readInt();
			this.iRentPriceReducedHal = in.readInt();
			this.iDepositPriceHal = in.readInt();
			// This count and the loop after it must stay in step with writeIntegers in save; an id
			// read twice is kept once, because the builder makes a set.
			int len = in.readInt();
			ImmutableSet.Builder<Integer> lb = ImmutableSet.builder();
			for (int i = 0; i < len; i++) lb.add(in.readInt());
			this.bikeIds = lb.build();
		}
		@Override
		public void save(ApiDataIO$ApiDataOutput out, int iFlags) {
			out.write(iReservationPriceHal);
			out.write(iRentPriceHal);
			out.write(iRentPriceReducedHal);
			out.write(iDepositPriceHal);
			out.writeIntegers(bikeIds);
		}
	}
