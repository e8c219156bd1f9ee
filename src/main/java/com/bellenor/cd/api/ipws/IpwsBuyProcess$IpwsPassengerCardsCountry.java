/*
 * Holds one named group of passenger cards. It can be read from a server JSON object or from the
 * library's data stream, and save writes it back to that stream. The JSON constructor turns each
 * element of the "aoCards" array into a card object, keeping array order. The stream constructor
 * and save must handle sName first and the card list second; if they differ, the stream is read
 * back into the wrong fields.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import org.json.JSONException;
import org.json.JSONObject;

public class IpwsBuyProcess$IpwsPassengerCardsCountry extends ApiBase$ApiParcelable {

	public final String sName;
	public final ImmutableList aoCards;
    
    public IpwsBuyProcess$IpwsPassengerCardsCountry(JSONObject oJson) throws JSONException {
        this.sName = JSONUtils.optStringNotNull(oJson, "sName");
        
        ImmutableList.Builder aoCards = new ImmutableList.Builder();
        // Each element must be a JSON object. Otherwise getJSONObject throws JSONException, and
        // the whole country fails to build.
        for (int iCard = 0, iCardsCnt = JSONUtils.optJSONArraytNotNull(oJson, "aoCards").length(); iCard < iCardsCnt; iCard++)
            aoCards.add(new IpwsBuyProcess$IpwsPassengerCard(JSONUtils.optJSONArraytNotNull(oJson, "aoCards").getJSONObject(iCard)));
        this.aoCards = aoCards.build();
    }

    /////////////////////////////////////////////////////// Parceable //////////////////////////////////////////////

	public IpwsBuyProcess$IpwsPassengerCardsCountry(ApiDataIO$ApiDataInput oDataInput) {
		this.sName = oDataInput.readString();
		this.aoCards = oDataInput.readImmutableList(IpwsBuyProcess$IpwsPassengerCard.CREATOR);
	}
	
	@Override
	public void save(ApiDataIO$ApiDataOutput oDataOutput, int iFlags) {
		oDataOutput.write(sName);
		oDataOutput.write(aoCards, iFlags);
	}
	
	/**
	 * A parent's readImmutableList uses CREATOR to rebuild each country from the stream.
	 */
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
		public IpwsBuyProcess$IpwsPassengerCardsCountry create(ApiDataIO$ApiDataInput oDataInput) { return new IpwsBuyProcess$IpwsPassengerCardsCountry(oDataInput); }
		public IpwsBuyProcess$IpwsPassengerCardsCountry[] newArray(int iSize) { return new IpwsBuyProcess$IpwsPassengerCardsCountry[iSize]; }
    };
}
