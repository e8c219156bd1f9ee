/*
 * Collects a list of passengers and a list of passenger cards. They are read from the JSON arrays
 * "aoPassengers" and "aoCards" or from the binary stream, and written back only to the stream.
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

public class IpwsBuyProcess$IpwsPriceRequestPassengersDesc extends ApiBase$ApiParcelable {

    public static final ApiBase$ApiCreator<IpwsBuyProcess$IpwsPriceRequestPassengersDesc> CREATOR = new ApiBase$ApiCreator<IpwsBuyProcess$IpwsPriceRequestPassengersDesc>() {
        @Override
        public IpwsBuyProcess$IpwsPriceRequestPassengersDesc create(ApiDataIO$ApiDataInput p) {
            return new IpwsBuyProcess$IpwsPriceRequestPassengersDesc(p);
        }

        @Override
        public IpwsBuyProcess$IpwsPriceRequestPassengersDesc[] newArray(int n) {
            return new IpwsBuyProcess$IpwsPriceRequestPassengersDesc[n];
        }
    };

	public final ImmutableList<IpwsBuyProcess$IpwsPassenger> aoPassengers;
    public final ImmutableList<IpwsBuyProcess$IpwsPassengerCard> aoCards;

	public IpwsBuyProcess$IpwsPriceRequestPassengersDesc(JSONObject oData) throws JSONException {
		ImmutableList.Builder<IpwsBuyProcess$IpwsPassenger> loPassengers = ImmutableList.builder();
		JSONArray oaPassengers = JSONUtils.optJSONArraytNotNull(oData, "aoPassengers");
		// Each entry is built in array order. getJSONObject throws JSONException on an entry that
		// is not an object, which fails the whole constructor.
		for (int i = 0; i < oaPassengers.length(); i++)
			loPassengers.add(new IpwsBuyProcess$IpwsPassenger(oaPassengers.getJSONObject(i)));

		aoPassengers = loPassengers.build();

        // Cards are read separately from passengers, so the two lists can differ in length and are
        // not matched up by index here.
        ImmutableList.Builder<IpwsBuyProcess$IpwsPassengerCard> loCards = ImmutableList.builder();
        JSONArray oaCards = JSONUtils.optJSONArraytNotNull(oData, "aoCards");
        for (int i = 0; i < oaCards.length(); i++)
            loCards.add(new IpwsBuyProcess$IpwsPassengerCard(oaCards.getJSONObject(i)));

        aoCards = loCards.build();
	}

    /**
     * Passengers are read before cards, which is the order save writes them. Swapping either side
     * would hand card data to the passenger creator.
     */
    public IpwsBuyProcess$IpwsPriceRequestPassengersDesc(ApiDataIO$ApiDataInput p) {
    	super();
        aoPassengers = p.readImmutableList(IpwsBuyProcess$IpwsPassenger.CREATOR);
        aoCards = p.readImmutableList(IpwsBuyProcess$IpwsPassengerCard.CREATOR);
    }

    @Override
    public void save(ApiDataIO$ApiDataOutput p, int flags) {
        p.write(aoPassengers, flags);
        p.write(aoCards, flags);
    }

}
