/*
 * Immutable snapshot of a ticket-buying session: outbound and optional return journey, document
 * type, passengers, class, optional reservation-change result, selected places and extra action
 * info. Each change goes through a cloneWith method that copies every other field into a new
 * instance, so callers replace their reference instead of mutating. The state feeds two server
 * parameter objects, one to start the ticket session and one to update it; both require an
 * outbound journey. Fields are serialized in declaration order, with optional writes for the two
 * journeys and the change result.
 */
package com.bellenor.cd.app.common;

import com.bellenor.cd.api.cmn.CmnBuyProcess$BpInitTckSessionParam;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjPlaceVia;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsCompletePriceData;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsFSSelectedPlaces;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPriceRequestClass;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPriceRequestPassenger;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsSetTckSessionParam;
import com.bellenor.cd.api.ipws.IpwsRefunds$IpwsChangeReservationResult;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.google.common.collect.ImmutableList;

public class BpClasses$BpState2 extends ApiBase$ApiParcelable
{
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
		@Override public BpClasses$BpState2 create(ApiDataIO$ApiDataInput in) { return new BpClasses$BpState2(in); }
		@Override public BpClasses$BpState2[] newArray(int size) { return new BpClasses$BpState2[size]; } };

	public final BpClasses$BpJourneyInfo journeyThere;
	public final BpClasses$BpJourneyInfo journeyBack; // may be null
	/**
	 * Values set in this code are 1 and 2; isAddServicesOnly treats 2 as added services only, and
	 * cloneWithPriceData chooses between them.
	 */
	public final int docType;
	public final ImmutableList<IpwsBuyProcess$IpwsPriceRequestPassenger> passengers;
	public final IpwsBuyProcess$IpwsPriceRequestClass requestClass;

	public final IpwsRefunds$IpwsChangeReservationResult optChangeResResult; // pokud je tu tak je to přebokovaní, jinak je to běžný bookování
	
	public final ImmutableList<IpwsBuyProcess$IpwsFSSelectedPlaces> selectedPlaces;

	public final BpClasses$BpVlakPlusInfo vlakPlusInfo;
	

	/**
	 * Each direction gets a journey only when the change result holds that connection; docType is
	 * fixed to 2, selected places start empty and the extra info starts at DEFAULT, while chrRes
	 * itself is kept as optChangeResResult.
	 */
	public static BpClasses$BpState2 createForChangeRes(IpwsRefunds$IpwsChangeReservationResult chrRes) 
	{ 
		return new BpClasses$BpState2(
				chrRes.oThereConnection != null ? BpClasses$BpJourneyInfo.createFromRepeatConnection(FavHistDb.FjRecord.createFrom(chrRes.oThereConnectionParams), chrRes.oThereConnection) : null,
				chrRes.oBackConnection != null ? BpClasses$BpJourneyInfo.createFromRepeatConnection(FavHistDb.FjRecord.createFrom(chrRes.oBackConnectionParams), chrRes.oBackConnection) : null,
				2, chrRes.aoPassengers, chrRes.oClass, chrRes, ImmutableList.<IpwsBuyProcess$IpwsFSSelectedPlaces>of(), BpClasses$BpVlakPlusInfo.DEFAULT);
	}
	
	
	public BpClasses$BpState2(BpClasses$BpJourneyInfo journeyThere, BpClasses$BpJourneyInfo journeyBack, int docType, 
			ImmutableList<IpwsBuyProcess$IpwsPriceRequestPassenger> passengers, IpwsBuyProcess$IpwsPriceRequestClass requestClass, 
			IpwsRefunds$IpwsChangeReservationResult optChangeResResult, ImmutableList<IpwsBuyProcess$IpwsFSSelectedPlaces> selectedPlaces,
			BpClasses$BpVlakPlusInfo vlakPlusInfo)
	{
		this.journeyThere = journeyThere;
		this.journeyBack = journeyBack;
		this.docType = docType;
		this.passengers = passengers;
		this.requestClass = requestClass;
		this.optChangeResResult = optChangeResResult;
		this.selectedPlaces = selectedPlaces;
		this.vlakPlusInfo = vlakPlusInfo;
	}
	

	/**
	 * Reading order mirrors save; journeys and the change result use the optional reader because
	 * they may be null, while passengers, class, places and extra info must be present.
	 */
	public BpClasses$BpState2(ApiDataIO$ApiDataInput in)
	{
		this.journeyThere = (BpClasses$BpJourneyInfo) in.readOptObject(BpClasses$BpJourneyInfo.CREATOR);
		this.journeyBack = (BpClasses$BpJourneyInfo) in.readOptObject(BpClasses$BpJourneyInfo.CREATOR);
		this.docType = in.readInt();
		this.passengers = in.readImmutableList(IpwsBuyProcess$IpwsPriceRequestPassenger.CREATOR);
		this.requestClass = (IpwsBuyProcess$IpwsPriceRequestClass) in.readObject(IpwsBuyProcess$IpwsPriceRequestClass.CREATOR);
		this.optChangeResResult = (IpwsRefunds$IpwsChangeReservationResult) in.readOptObject(IpwsRefunds$IpwsChangeReservationResult.CREATOR);
		this.selectedPlaces = in.readImmutableList(IpwsBuyProcess$IpwsFSSelectedPlaces.CREATOR);
		this.vlakPlusInfo = (BpClasses$BpVlakPlusInfo) in.readObject(BpClasses$BpVlakPlusInfo.CREATOR);
	}

	/**
	 * Keep in step with the reading constructor: a new field must be appended at the same position
	 * in both.
	 */
	@Override
	public void save(ApiDataIO$ApiDataOutput out, int flags)
	{	
		out.writeOpt(this.journeyThere, flags);
		out.writeOpt(this.journeyBack, flags);
		out.write(this.docType);
		out.write(this.passengers, flags);
		out.write(this.requestClass, flags);
		out.writeOpt(this.optChangeResResult, flags);
		out.write(this.selectedPlaces, flags);
		out.write(this.vlakPlusInfo, flags);
	}
	

	public boolean isChangeResJourneyThereNow()
	{
		// True only during a reservation change with no outbound journey chosen yet and direction
		// 0 or 1; for example iDirection 2, or a set journeyThere, gives false.
		return optChangeResResult != null && journeyThere == null && (optChangeResResult.iDirection == 0 || optChangeResResult.iDirection == 1);
	}
		
	public boolean isAddServicesOnly()
	{
		return this.docType == 2;
	}
	
	public BpClasses$BpState2 cloneWithPassengers(ImmutableList<IpwsBuyProcess$IpwsPriceRequestPassenger> passengers)
	{
		return new BpClasses$BpState2(this.journeyThere, this.journeyBack, this.docType, passengers, this.requestClass, this.optChangeResResult, this.selectedPlaces, this.vlakPlusInfo);
	}
	
	public BpClasses$BpState2 cloneWithJourneyThere(BpClasses$BpJourneyInfo journeyThere)
	{
		return new BpClasses$BpState2(journeyThere, this.journeyBack, this.docType, this.passengers, this.requestClass, this.optChangeResResult, this.selectedPlaces, this.vlakPlusInfo);
	}
	
	public BpClasses$BpState2 cloneWithJourneyBack(BpClasses$BpJourneyInfo journeyBack)
	{
		return new BpClasses$BpState2(this.journeyThere, journeyBack, this.docType, this.passengers, this.requestClass, this.optChangeResResult, this.selectedPlaces, this.vlakPlusInfo);
	}
	
	public BpClasses$BpState2 cloneWithPriceData(IpwsBuyProcess$IpwsCompletePriceData pd)
	{
		// docType, passengers and class come from the server price data, with docType 2 when only
		// added services are priced and 1 otherwise. The extra info keeps its flag; only its
		// action id is replaced, and the same instance is reused if the id is unchanged.
		return new BpClasses$BpState2(this.journeyThere, this.journeyBack, pd.isAddedServicesOnly() ? 2 : 1, pd.aoPassenger, pd.oSelectedClass, this.optChangeResResult, this.selectedPlaces, this.vlakPlusInfo.cloneWtActionId(pd.iVlakPlusActionId));
	}
	
	public BpClasses$BpState2 cloneWithVlakPlusInfo(BpClasses$BpVlakPlusInfo vlakPlusInfo)
	{
		return new BpClasses$BpState2(this.journeyThere, this.journeyBack, this.docType, this.passengers, this.requestClass, this.optChangeResResult, this.selectedPlaces, vlakPlusInfo);
	}
	
	public CmnBuyProcess$BpInitTckSessionParam createInitTckSessionParam(int sessionId)
	{
		// Throws IllegalStateException without an outbound journey. Endpoints, via ids and
		// extended search params come from the outbound record; a missing return journey is sent
		// as handle 0 and connection 0, and the change flag is true whenever a change result is
		// held.
		if(journeyThere == null) throw new IllegalStateException(); 
		return new CmnBuyProcess$BpInitTckSessionParam(journeyThere.fjRecord.getFrom().getPlaceId(), CmnFindJourneys$FjPlaceVia.createIds(journeyThere.fjRecord.getVias()), 
				journeyThere.fjRecord.getTo().getPlaceId(), journeyThere.fjRecord.createFjExtParam(), 
				journeyThere.handle, journeyThere.connID, journeyThere.wasInfo, 
				journeyBack != null ? journeyBack.handle : 0, journeyBack != null ? journeyBack.connID : 0, 
				docType, passengers, requestClass, this.optChangeResResult != null, sessionId, vlakPlusInfo.actionId);
	}
	
	public IpwsBuyProcess$IpwsSetTckSessionParam createSetTckSessionParam(int sessionId)
	{
		// Same outbound precondition as above, though only the return journey values, with the
		// same 0 defaults, and the shared session settings are sent.
		if(journeyThere == null) throw new IllegalStateException(); 
		return new IpwsBuyProcess$IpwsSetTckSessionParam(docType, passengers, requestClass, journeyBack != null ? journeyBack.handle : 0, journeyBack != null ? journeyBack.connID : 0, sessionId, vlakPlusInfo.actionId);
	}
	
	
	public static int getBpClassType(IpwsBuyProcess$IpwsPriceRequestClass requestClass)
	{
		// Business overrides the numeric class with 3; otherwise iClass is returned, e.g. class 2
		// without business gives 2.
		return requestClass.bBusiness ? 3 : requestClass.iClass;
	}
}
