/*
 * Holds the passenger setup for a purchase: passenger types, card groups by country, predefined
 * passenger-and-card pairs, a default index and a passenger limit. It is built from server JSON or
 * from the library data stream. Lookups by id go through tables that are built on first use from
 * the immutable lists and then kept. The validity checks combine those lookups to test a price
 * request against this data.
 */
package com.bellenor.cd.api.ipws;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.EqualsUtils;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IpwsBuyProcess$IpwsPassengerListData extends ApiBase$ApiParcelable {

	public final String sDataVersion;
	public final ImmutableList<IpwsBuyProcess$IpwsPassenger> aoPassengers;
	public final ImmutableList<IpwsBuyProcess$IpwsPassengerCardsCountry> aoCountries;
	public final ImmutableList<IpwsBuyProcess$IpwsPassengerWithCards> aoPredefinedPassengers;
	public final int iDefaultPredefinedPassengerIndex;
	public final int iMaxPassengers;
	
	/**
	 * Only DEFAULT uses this constructor, and it stores the lists as given.
	 */
	private IpwsBuyProcess$IpwsPassengerListData(String sDataVersion, ImmutableList aoPassengers, ImmutableList aoCountries, ImmutableList aoPredefinedPassengers, int iDefaultPredefinedPassengerIndex, int iMaxPassengers) {
		this.sDataVersion = sDataVersion;
		this.aoPassengers = aoPassengers;
		this.aoCountries = aoCountries;
		this.aoPredefinedPassengers = aoPredefinedPassengers;
		this.iDefaultPredefinedPassengerIndex = iDefaultPredefinedPassengerIndex;
		this.iMaxPassengers = iMaxPassengers;
	}
	
    public IpwsBuyProcess$IpwsPassengerListData(JSONObject oJson) throws JSONException {
        this.sDataVersion = JSONUtils.optStringNotNull(oJson, "sDataVersion");
        
        ImmutableList.Builder aoPassengers = new ImmutableList.Builder();
        for (int i = 0, iCnt = JSONUtils.optJSONArraytNotNull(oJson, "aoPassengers").length(); i < iCnt; i++)
            aoPassengers.add(new IpwsBuyProcess$IpwsPassenger(JSONUtils.optJSONArraytNotNull(oJson, "aoPassengers").getJSONObject(i)));
        this.aoPassengers = aoPassengers.build();

        ImmutableList.Builder aoCountries = new ImmutableList.Builder();
        for (int i = 0, iCnt = JSONUtils.optJSONArraytNotNull(oJson, "aoCountries").length(); i < iCnt; i++)
            aoCountries.add(new IpwsBuyProcess$IpwsPassengerCardsCountry(JSONUtils.optJSONArraytNotNull(oJson, "aoCountries").getJSONObject(i)));
        this.aoCountries = aoCountries.build();
        
        ImmutableList.Builder aoPredefinedPassengers = new ImmutableList.Builder();
        for (int i = 0, iCnt = JSONUtils.optJSONArraytNotNull(oJson, "aoPredefinedPassengers").length(); i < iCnt; i++)
        	aoPredefinedPassengers.add(new IpwsBuyProcess$IpwsPassengerWithCards(JSONUtils.optJSONArraytNotNull(oJson, "aoPredefinedPassengers").getJSONObject(i)));
        this.aoPredefinedPassengers = aoPredefinedPassengers.build();
        
        // optInt returns 0 when the key is missing or is not a number. A missing default index
        // therefore gives index 0, and a missing limit reads as 0.
        this.iDefaultPredefinedPassengerIndex = oJson.optInt("iDefaultPredefinedPassengerIndex");
        this.iMaxPassengers = oJson.optInt("iMaxPassengers");
    }

    /////////////////////////////////////////////////////// Parceable //////////////////////////////////////////////

	public IpwsBuyProcess$IpwsPassengerListData(ApiDataIO$ApiDataInput oDataInput) {
		// Fields are read in exactly the order save writes them. Adding or reordering a field
		// needs the same change in both places.
		this.sDataVersion = oDataInput.readString();
		this.aoPassengers = oDataInput.readImmutableList(IpwsBuyProcess$IpwsPassenger.CREATOR);
		this.aoCountries = oDataInput.readImmutableList(IpwsBuyProcess$IpwsPassengerCardsCountry.CREATOR);
		this.aoPredefinedPassengers = oDataInput.readImmutableList(IpwsBuyProcess$IpwsPassengerWithCards.CREATOR);
		this.iDefaultPredefinedPassengerIndex = oDataInput.readInt();
		this.iMaxPassengers = oDataInput.readInt();
	}
	
	@Override
	public void save(ApiDataIO$ApiDataOutput oDataOutput, int iFlags) {
		oDataOutput.write(sDataVersion);
		oDataOutput.write(aoPassengers, iFlags);
		oDataOutput.write(aoCountries, iFlags);
		oDataOutput.write(aoPredefinedPassengers, iFlags);
		oDataOutput.write(iDefaultPredefinedPassengerIndex);
		oDataOutput.write(iMaxPassengers);
	}
	
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
		public IpwsBuyProcess$IpwsPassengerListData create(ApiDataIO$ApiDataInput oDataInput) { return new IpwsBuyProcess$IpwsPassengerListData(oDataInput); }
		public IpwsBuyProcess$IpwsPassengerListData[] newArray(int iSize) { return new IpwsBuyProcess$IpwsPassengerListData[iSize]; }
    };
    
    
    /**
     * One default passenger and no card countries. The one predefined passenger pairs the default
     * passenger with no cards, and both the index and the limit are 0.
     */
    public static final IpwsBuyProcess$IpwsPassengerListData DEFAULT = new IpwsBuyProcess$IpwsPassengerListData(
    		"*def_version*", 
    		ImmutableList.<IpwsBuyProcess$IpwsPassenger>of(IpwsBuyProcess$IpwsPassenger.DEFAULT), 
    		ImmutableList.<IpwsBuyProcess$IpwsPassengerCardsCountry>of(),
    		ImmutableList.of(IpwsBuyProcess$IpwsPassengerWithCards.DEFAULT), 0, 0);
    
    /**
     * Only the version string is compared. Any instance whose sDataVersion matches DEFAULT's
     * counts as default, whether it was parsed or read from the stream.
     */
    public boolean isDefault() {
    	return EqualsUtils.equalsCheckNull(sDataVersion, DEFAULT.sDataVersion);
    }
    
    /**
     * Cache keyed by passenger id, null until the first getPassengerById call. It is built once
     * and kept, because aoPassengers cannot change.
     */
    private SparseArray mapPassengers;
    public IpwsBuyProcess$IpwsPassenger getPassengerById(int iPassengerId) {
    	if (mapPassengers == null) {
    		// The table is filled in a local and assigned to the field only when complete. If two
    		// passengers share an id, put overwrites, so the later one in the list wins.
    		SparseArray mapPassengers = new SparseArray();
    		for (IpwsBuyProcess$IpwsPassenger oPassenger : aoPassengers)
    			mapPassengers.put(oPassenger.iId, oPassenger);
    		this.mapPassengers = mapPassengers;
    	}
    	return (IpwsBuyProcess$IpwsPassenger)mapPassengers.get(iPassengerId);
    }
    
    private SparseArray mapCards;
    /**
     * Cards from all countries share one table, so card ids are treated as unique across
     * countries. A duplicate id resolves to the last card met. An unknown id returns null.
     */
    public IpwsBuyProcess$IpwsPassengerCard getCardById(int iCardId) {
    	if (mapCards == null) {
    		SparseArray mapCards = new SparseArray();
    		for (IpwsBuyProcess$IpwsPassengerCardsCountry oCountry : aoCountries)
    			for (IpwsBuyProcess$IpwsPassengerCard oCard : (ImmutableList<IpwsBuyProcess$IpwsPassengerCard>)oCountry.aoCards)
    				mapCards.put(oCard.iId, oCard);
    		this.mapCards = mapCards;
    	}
    	return (IpwsBuyProcess$IpwsPassengerCard)mapCards.get(iCardId);
    }
    
    private SparseIntArray mapCountryInds;
    /**
     * Example: country 0 holds cards 4 and 7 and country 1 holds card 9. Id 9 gives 1, id 7 gives
     * 0, and id 5, held by no country, gives -1.
     */
    public int getCountryIndByCardId(int iCardId) {
    	if (mapCountryInds == null) {
    		SparseIntArray mapCountryInds = new SparseIntArray();
    		for (int iCountryInd = 0, iCnt = aoCountries.size(); iCountryInd < iCnt; iCountryInd++)
    			for (IpwsBuyProcess$IpwsPassengerCard oCard : (ImmutableList<IpwsBuyProcess$IpwsPassengerCard>)aoCountries.get(iCountryInd).aoCards)
    				mapCountryInds.put(oCard.iId, iCountryInd);
    		this.mapCountryInds = mapCountryInds;
    	}
    	return mapCountryInds.get(iCardId, -1);
    }
    
    private HashMap mapPredefinedPassengerToInds;
    /**
     * The lookup uses IpwsPassengerWithCards.equals and hashCode. A separately built object with
     * the same passenger id and the same card ids, given in any order, finds the stored index. No
     * match returns -1, and equal duplicates resolve to the last index.
     */
    public int getPredefinedPassengerInd(IpwsBuyProcess$IpwsPassengerWithCards oPredefinedPassenger) {
    	if (mapPredefinedPassengerToInds == null) {
    		HashMap mapPredefinedPassengerToInds = new HashMap();
    		for (int i = 0, iCnt = aoPredefinedPassengers.size(); i < iCnt; i++)
    			mapPredefinedPassengerToInds.put(aoPredefinedPassengers.get(i), i);
    		this.mapPredefinedPassengerToInds = mapPredefinedPassengerToInds;
    	}
    	Integer i = (Integer)mapPredefinedPassengerToInds.get(oPredefinedPassenger);
    	return i != null ? i : -1;
    }
    
    /**
     * An empty list passes. The loop stops at the first request passenger whose ids fail.
     */
    public boolean passengersHasValidIds(ImmutableList aoPriceRequestPassengers) {
    	for (IpwsBuyProcess$IpwsPriceRequestPassenger oRequestPassenger : (ImmutableList<IpwsBuyProcess$IpwsPriceRequestPassenger>)aoPriceRequestPassengers)
    		if (!passengerHasValidIds(oRequestPassenger.oPassenger))
    			return false;
    	return true;
    }
    
    /**
     * True when the passenger id is known and every card id exists in some country. Card ids are
     * not matched to a particular country, and a passenger with no cards needs only a known
     * passenger id.
     */
    public boolean passengerHasValidIds(IpwsBuyProcess$IpwsPassengerWithCards oTestPassenger) {
    	if (getPassengerById(oTestPassenger.iPassengerId) == null)
    		return false;
    	
    	for (int iCardId : oTestPassenger.aiCardIds)
    		if (getCardById(iCardId) == null)
    			return false;
    	
    	return true;
    }
}
