/*
 * Holds one commuter ticket's tariff data: stations with their keys, class, passenger details,
 * commuter type and start date. It is built either from a JSON object or from the app's binary
 * stream. The stream constructor and save() form a pair. save() writes the fields in a fixed order
 * and the ApiDataInput constructor reads them back in that same order, so any added field must go
 * into both at the same position.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.joda.time.DateMidnight;
import org.json.JSONException;
import org.json.JSONObject;

    public class IpwsInkarta$IpwsCommuterTicketInfo extends ApiBase$ApiParcelable {
		public final String sFromStation;
        public final long iFromStationKey;
        public final String sToStation;
        public final long iToStationKey;
        public final int iClass;
        public final IpwsBuyProcess$IpwsPriceRequestPassenger oPassenger;
        public final IpwsBuyProcess$IpwsPriceRequestPassengersDesc oPassengersDesc;
        public final int iCommuterType;
        public final DateMidnight dtValidFrom;

        /**
         * optLong and optInt turn missing numeric keys into 0. The string and nested-object fields
         * go through the JSONUtils helpers, and IpwsUtils.convertJSONToDateUtc parses dtValidFrom
         * from its string form.
         */
        public IpwsInkarta$IpwsCommuterTicketInfo(JSONObject oTariffInfo) throws JSONException {
			this.sFromStation = JSONUtils.optStringNotNull(oTariffInfo, "sFromStation");
            this.iFromStationKey = oTariffInfo.optLong("iFromStationKey");
			this.sToStation = JSONUtils.optStringNotNull(oTariffInfo, "sToStation");
            this.iToStationKey = oTariffInfo.optLong("iToStationKey");
            this.iClass = oTariffInfo.optInt("iClass");
            this.oPassenger = new IpwsBuyProcess$IpwsPriceRequestPassenger(JSONUtils.optJSONObjectNotNull(oTariffInfo, "oPassenger"));
            this.oPassengersDesc = new IpwsBuyProcess$IpwsPriceRequestPassengersDesc(JSONUtils.optJSONObjectNotNull(oTariffInfo, "oPassengersDesc"));
            this.iCommuterType = oTariffInfo.optInt("iCommuterType");
            this.dtValidFrom = IpwsUtils.convertJSONToDateUtc(JSONUtils.optStringNotNull(oTariffInfo, "dtValidFrom"));
		}
		
		/**
		 * Lets generic stream code rebuild instances and typed arrays; create() delegates to the
		 * ApiDataInput constructor.
		 */
		public static final ApiBase$ApiCreator<IpwsInkarta$IpwsCommuterTicketInfo> CREATOR = new ApiBase$ApiCreator<IpwsInkarta$IpwsCommuterTicketInfo>() {
			public IpwsInkarta$IpwsCommuterTicketInfo create(ApiDataIO$ApiDataInput data) {
				return new IpwsInkarta$IpwsCommuterTicketInfo(data);
			}

			public IpwsInkarta$IpwsCommuterTicketInfo[] newArray(int size) {
				return new IpwsInkarta$IpwsCommuterTicketInfo[size];
			}
		};
		public IpwsInkarta$IpwsCommuterTicketInfo(ApiDataIO$ApiDataInput oIn) {
			this.sFromStation = oIn.readString();
            this.iFromStationKey = oIn.readLong();
            this.sToStation = oIn.readString();
            this.iToStationKey = oIn.readLong();
            this.iClass = oIn.readInt();
            // Nested objects are read through their own CREATOR, matching the write(object,
            // iFlags) calls in save().
            this.oPassenger = oIn.readObject(IpwsBuyProcess$IpwsPriceRequestPassenger.CREATOR);
            this.oPassengersDesc = oIn.readObject(IpwsBuyProcess$IpwsPriceRequestPassengersDesc.CREATOR);
            this.iCommuterType = oIn.readInt();
            this.dtValidFrom = oIn.readDateMidnight();
		}

		@Override
		public void save(ApiDataIO$ApiDataOutput oOut, int iFlags) {
			oOut.write(sFromStation);
            oOut.write(iFromStationKey);
            oOut.write(sToStation);
            oOut.write(iToStationKey);
            oOut.write(iClass);
            oOut.write(oPassenger, iFlags);
            oOut.write(oPassengersDesc, iFlags);
            oOut.write(iCommuterType);
            oOut.write(dtValidFrom);
		}
	}
