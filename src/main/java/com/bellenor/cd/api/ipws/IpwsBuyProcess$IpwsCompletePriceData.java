/*
 * Extends the basic price data with the full state of a pricing step. This covers error and
 * warning text, the back connection ids, passengers, class, document type, flags, and the selected
 * tickets, reservations, services and promo offers. It is built from JSON, with the basket
 * language supplied by the caller, or from the app's stream. save writes the parent's fields first
 * and then its own, in the order the stream constructor reads them. The createSetParam methods
 * copy the current selection into a session parameter with one value replaced, and cloneWt takes
 * such a parameter back into a new instance.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsBuyProcess$IpwsCompletePriceData extends IpwsBuyProcess$IpwsPriceData {

	public final boolean bPartialCd;
	public final int iErrCode;
	public final String sErrMessage;
	public final IpwsBuyProcess$IpwsPriceRequestAgeError oAgeError;
	public final String sWarning;
	/**
	 * iConnHandleBack and iConnIDBack are copied unchanged into every session parameter built
	 * below, except in createSetParamWtConnBack, which takes them as arguments.
	 */
	public final int iConnHandleBack;
	public final int iConnIDBack;
	public final ImmutableList<IpwsBuyProcess$IpwsPriceRequestPassenger> aoPassenger;
	public final IpwsBuyProcess$IpwsPriceRequestClass oSelectedClass;
	/**
	 * iDocType is carried into each session parameter, except the one from
	 * createSetParamWtDocType, which uses its argument instead.
	 */
	public final int iDocType;
	/**
	 * Passed to the price request and to every session parameter. It is 0 when read from a stream
	 * whose version code is 230 or below.
	 */
	public final int iVlakPlusActionId;
	public final int iFlags;
	public final int iAddedServices;
	public final int iSelectedAddedServices;
	public final ImmutableList<IpwsBuyProcess$IpwsPriceDataTicketRow> aoSelectedTickets;
	public final ImmutableList<IpwsBuyProcess$IpwsPriceDataReservationRow> aoSelectedReservations;
	public final ImmutableList<IpwsBuyProcess$IpwsPriceDataAdditionalServiceRow> aoSelectedServices;
	public final ImmutableList<IpwsBuyProcess$IpwsPriceDataOffer> aoPromoOffer;
	/**
	 * Not part of the JSON: the JSON constructor takes it from the caller, and the stream stores
	 * it as the last field.
	 */
	public final int iBasketLang;
	
	/**
	 * Private, so only cloneWt can build an instance from explicit values. The first four
	 * arguments go to the parent constructor.
	 */
	private IpwsBuyProcess$IpwsCompletePriceData(int iPriceHal, int iLoyaltyPoints, boolean bHasLoyaltyBonusPoints, boolean bLoyaltyProgram,
			boolean bPartialCd, int iErrCode, String sErrMessage, IpwsBuyProcess$IpwsPriceRequestAgeError oAgeError, String sWarning,
			int iConnHandleBack, int iConnIDBack, ImmutableList<IpwsBuyProcess$IpwsPriceRequestPassenger> aoPassenger, IpwsBuyProcess$IpwsPriceRequestClass oSelectedClass,
			int iDocType, int iVlakPlusActionId, int iFlags, int iAddedServices, int iSelectedAddedServices,
			ImmutableList<IpwsBuyProcess$IpwsPriceDataTicketRow> aoSelectedTickets, ImmutableList<IpwsBuyProcess$IpwsPriceDataReservationRow> aoSelectedReservations,
			ImmutableList<IpwsBuyProcess$IpwsPriceDataAdditionalServiceRow> aoSelectedServices, ImmutableList<IpwsBuyProcess$IpwsPriceDataOffer> aoPromoOffer, int iBasketLang)
	{
		super(iPriceHal, iLoyaltyPoints, bHasLoyaltyBonusPoints, bLoyaltyProgram);
		this.bPartialCd = bPartialCd;
		this.iErrCode = iErrCode;
		this.sErrMessage = sErrMessage;
		this.oAgeError = oAgeError;
		this.sWarning = sWarning;
		this.iConnHandleBack = iConnHandleBack;
		this.iConnIDBack = iConnIDBack;
		this.aoPassenger = aoPassenger;
		this.oSelectedClass = oSelectedClass;
		this.iDocType = iDocType;
		this.iVlakPlusActionId = iVlakPlusActionId;
		this.iFlags = iFlags;
		this.iAddedServices = iAddedServices;
		this.iSelectedAddedServices = iSelectedAddedServices;
		this.aoSelectedTickets = aoSelectedTickets;
		this.aoSelectedReservations = aoSelectedReservations;
		this.aoSelectedServices = aoSelectedServices;
		this.aoPromoOffer = aoPromoOffer;
		this.iBasketLang = iBasketLang;
	}
	/**
	 * optInt and optBoolean turn missing keys into 0 and false. oAgeError stays null when its key
	 * is absent or JSON null, while oSelectedClass is always constructed. Each array becomes an
	 * immutable list in array order.
	 */
	public IpwsBuyProcess$IpwsCompletePriceData(JSONObject json, int iBasketLang) throws JSONException
	{
		super(json);
		this.bPartialCd = json.optBoolean("bPartialCd");
		this.iErrCode = json.optInt("iErrCode");
		this.sErrMessage = JSONUtils.optStringNotNull(json, "sErrMessage");
		this.oAgeError = json.isNull("oAgeError") ? null : new IpwsBuyProcess$IpwsPriceRequestAgeError(JSONUtils.optJSONObjectNotNull(json, "oAgeError"));
		this.sWarning = JSONUtils.optStringNotNull(json, "sWarning");
		this.iConnHandleBack = json.optInt("iConnHandleBack");
		this.iConnIDBack = json.optInt("iConnIDBack");
		
		ImmutableList.Builder<IpwsBuyProcess$IpwsPriceRequestPassenger> aoPassengerSb = new ImmutableList.Builder<IpwsBuyProcess$IpwsPriceRequestPassenger>();
		final JSONArray jPassenger = JSONUtils.optJSONArraytNotNull(json, "aoPassenger");
		for (int i = 0; i < jPassenger.length(); i++)
			aoPassengerSb.add(new IpwsBuyProcess$IpwsPriceRequestPassenger(jPassenger.getJSONObject(i)));
		this.aoPassenger = aoPassengerSb.build();
		
		this.oSelectedClass = new IpwsBuyProcess$IpwsPriceRequestClass(JSONUtils.optJSONObjectNotNull(json, "oSelectedClass"));
		this.iDocType = json.optInt("iDocType");
		this.iVlakPlusActionId = json.optInt("iVlakPlusActionId");
		this.iFlags = json.optInt("iFlags");
		this.iAddedServices = json.optInt("iAddedServices");
		this.iSelectedAddedServices = json.optInt("iSelectedAddedServices");
		
		ImmutableList.Builder<IpwsBuyProcess$IpwsPriceDataTicketRow> aoSelectedTicketsSb = new ImmutableList.Builder<IpwsBuyProcess$IpwsPriceDataTicketRow>();
		final JSONArray jSelectedTickets = JSONUtils.optJSONArraytNotNull(json, "aoSelectedTickets");
		for (int i = 0; i < jSelectedTickets.length(); i++)
			aoSelectedTicketsSb.add(new IpwsBuyProcess$IpwsPriceDataTicketRow(jSelectedTickets.getJSONObject(i)));
		this.aoSelectedTickets = aoSelectedTicketsSb.build();
		
		ImmutableList.Builder<IpwsBuyProcess$IpwsPriceDataReservationRow> aoSelectedReservationsSb = new ImmutableList.Builder<IpwsBuyProcess$IpwsPriceDataReservationRow>();
		final JSONArray jSelectedReservations = JSONUtils.optJSONArraytNotNull(json, "aoSelectedReservations");
		for (int i = 0; i < jSelectedReservations.length(); i++)
			aoSelectedReservationsSb.add(new IpwsBuyProcess$IpwsPriceDataReservationRow(jSelectedReservations.getJSONObject(i)));
		this.aoSelectedReservations = aoSelectedReservationsSb.build();
		
		ImmutableList.Builder<IpwsBuyProcess$IpwsPriceDataAdditionalServiceRow> aoSelectedServicesSb = new ImmutableList.Builder<IpwsBuyProcess$IpwsPriceDataAdditionalServiceRow>();
		final JSONArray jSelectedServices = JSONUtils.optJSONArraytNotNull(json, "aoSelectedServices");
		for (int i = 0; i < jSelectedServices.length(); i++)
			aoSelectedServicesSb.add(new IpwsBuyProcess$IpwsPriceDataAdditionalServiceRow(jSelectedServices.getJSONObject(i)));
		this.aoSelectedServices = aoSelectedServicesSb.build();
		
		ImmutableList.Builder<IpwsBuyProcess$IpwsPriceDataOffer> aoPromoOfferSb = new ImmutableList.Builder<IpwsBuyProcess$IpwsPriceDataOffer>();
		final JSONArray jPromoOffer = JSONUtils.optJSONArraytNotNull(json, "aoPromoOffer");
		for (int i = 0; i < jPromoOffer.length(); i++)
			aoPromoOfferSb.add(new IpwsBuyProcess$IpwsPriceDataOffer(jPromoOffer.getJSONObject(i)));
		this.aoPromoOffer = aoPromoOfferSb.build();		
		
		this.iBasketLang = iBasketLang;
	}
	/**
	 * super(in) must come first because the parent's save runs first. At version code 165 or
	 * below, bPartialCd is false and not read. At 191 or below, oAgeError is null. At 230 or
	 * below, iVlakPlusActionId (0) and aoPromoOffer (empty) are both skipped. Any reordering
	 * misaligns every later field.
	 */
	public IpwsBuyProcess$IpwsCompletePriceData(ApiDataIO$ApiDataInput in)
	{
		super(in);
		this.bPartialCd = in.getDataAppVersionCode() <= 165 ? false : in.readBoolean();
		this.iErrCode = in.readInt();
		this.sErrMessage = in.readString();
		// readOptObject matches the writeOpt call in save, since oAgeError may be null.
		this.oAgeError = in.getDataAppVersionCode() <= 191 ? null : (IpwsBuyProcess$IpwsPriceRequestAgeError)in.readOptObject(IpwsBuyProcess$IpwsPriceRequestAgeError.CREATOR);
		this.sWarning = in.readString();
		this.iConnHandleBack = in.readInt();
		this.iConnIDBack = in.readInt();
		this.aoPassenger = in.readImmutableList(IpwsBuyProcess$IpwsPriceRequestPassenger.CREATOR);
		this.oSelectedClass = (IpwsBuyProcess$IpwsPriceRequestClass)in.readObject(IpwsBuyProcess$IpwsPriceRequestClass.CREATOR);
		this.iDocType = in.readInt();
		this.iVlakPlusActionId = in.getDataAppVersionCode() <= 230 ? 0 : in.readInt();
		this.iFlags = in.readInt();
		this.iAddedServices = in.readInt();
		this.iSelectedAddedServices = in.readInt();
		this.aoSelectedTickets = in.readImmutableList(IpwsBuyProcess$IpwsPriceDataTicketRow.CREATOR);
		this.aoSelectedReservations = in.readImmutableList(IpwsBuyProcess$IpwsPriceDataReservationRow.CREATOR);
		this.aoSelectedServices = in.readImmutableList(IpwsBuyProcess$IpwsPriceDataAdditionalServiceRow.CREATOR);
		this.aoPromoOffer = in.getDataAppVersionCode() <= 230 ? ImmutableList.<IpwsBuyProcess$IpwsPriceDataOffer>of() : in.readImmutableList(IpwsBuyProcess$IpwsPriceDataOffer.CREATOR);
		// Read without condition, after the promo offers, as the final field.
		this.iBasketLang = in.readInt();
	}
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
	    public IpwsBuyProcess$IpwsCompletePriceData create(ApiDataIO$ApiDataInput in) { return new IpwsBuyProcess$IpwsCompletePriceData(in); }
	    public IpwsBuyProcess$IpwsCompletePriceData[] newArray(int size) { return new IpwsBuyProcess$IpwsCompletePriceData[size]; }
	};
	
	/**
	 * Writes every field, including those the stream constructor skips for low version codes. The
	 * order must mirror that constructor exactly.
	 */
	@Override
	public void save(ApiDataIO$ApiDataOutput out, int flags)
	{
		super.save(out, flags);
		out.write(bPartialCd);
		out.write(iErrCode);
		out.write(sErrMessage);
		out.writeOpt(oAgeError, flags);
		out.write(sWarning);
		out.write(iConnHandleBack);
		out.write(iConnIDBack);
		out.write(aoPassenger, flags);
		out.write(oSelectedClass, flags);
		out.write(iDocType);
		out.write(iVlakPlusActionId);
		out.write(iFlags);
		out.write(iAddedServices);
		out.write(iSelectedAddedServices);
		out.write(aoSelectedTickets, flags);
		out.write(aoSelectedReservations, flags);
		out.write(aoSelectedServices, flags);
		out.write(aoPromoOffer, flags);
		out.write(iBasketLang);
	}
	
	/**
	 * Depends only on the tickets. For example, no ticket rows and one selected service row gives
	 * true. createPriceRequest uses this result to choose its third argument.
	 */
	public boolean isAddedServicesOnly() {
		return (aoSelectedTickets.size() == 0);
	}
	/**
	 * Returns false as soon as any reservation row has bMustReserve set, and returns true when
	 * there are no reservations.
	 */
	public boolean getCanRemoveReservations() {
		Iterator iterator = aoSelectedReservations.iterator();
		while (iterator.hasNext()) // zkusit zda je tu nejaka rezervace, ktera se nesmi smazat
		{
			IpwsBuyProcess$IpwsPriceDataReservationRow o = (IpwsBuyProcess$IpwsPriceDataReservationRow)iterator.next();
			if (o.bMustReserve)
				return false;
		}
		return true;
	}
	/**
	 * Sums iCount over the passenger rows rather than counting rows. Rows with counts 2 and 1 give
	 * 3, and an empty list gives 0.
	 */
	public int getPassengersCount() {
		int iRet = 0;
		Iterator iterator = aoPassenger.iterator();
		while (iterator.hasNext())
			iRet += ((IpwsBuyProcess$IpwsPriceRequestPassenger)iterator.next()).iCount;
		return iRet;
	}
	
	/**
	 * The third argument is 2 when no tickets are selected and 1 otherwise.
	 */
	public IpwsBuyProcess$IpwsPriceRequest createPriceRequest() {
		return new IpwsBuyProcess$IpwsPriceRequest(aoPassenger, oSelectedClass, isAddedServicesOnly() ? 2 : 1, iVlakPlusActionId);
	}
	/**
	 * The parameter shadows the iDocType field, so the new document type is the one passed. -1
	 * sits in the offer-index position in every factory except createSetParamWtOfferIndex.
	 */
	public IpwsBuyProcess$IpwsSetTckSessionParam createSetParamWtDocType(int iDocType) {
		return new IpwsBuyProcess$IpwsSetTckSessionParam(iDocType, aoPassenger, oSelectedClass, iConnHandleBack, iConnIDBack, -1, iVlakPlusActionId);
	}
	/**
	 * The parameters shadow the fields, so the given iConnHandleBack and iConnIDBack replace the
	 * stored ones while everything else is copied.
	 */
	public IpwsBuyProcess$IpwsSetTckSessionParam createSetParamWtConnBack(int iConnHandleBack, int iConnIDBack) {
		return new IpwsBuyProcess$IpwsSetTckSessionParam(iDocType, aoPassenger, oSelectedClass, iConnHandleBack, iConnIDBack, -1, iVlakPlusActionId);
	}
	/**
	 * The argument list replaces the stored passengers, and the other values are copied from this
	 * instance.
	 */
	public IpwsBuyProcess$IpwsSetTckSessionParam createSetParamWtPass(ImmutableList<IpwsBuyProcess$IpwsPriceRequestPassenger> aoPassenger) {
		return new IpwsBuyProcess$IpwsSetTckSessionParam(iDocType, aoPassenger, oSelectedClass, iConnHandleBack, iConnIDBack, -1, iVlakPlusActionId);
	}
	/**
	 * Only the selected class is replaced, again through a parameter that shadows the field.
	 */
	public IpwsBuyProcess$IpwsSetTckSessionParam createSetParamWtSelectedClass(IpwsBuyProcess$IpwsPriceRequestClass oSelectedClass) {
		return new IpwsBuyProcess$IpwsSetTckSessionParam(iDocType, aoPassenger, oSelectedClass, iConnHandleBack, iConnIDBack, -1, iVlakPlusActionId);
	}
	/**
	 * The only factory that passes a caller-chosen offer index instead of -1.
	 */
	public IpwsBuyProcess$IpwsSetTckSessionParam createSetParamWtOfferIndex(int iSelectedOffer) {
		return new IpwsBuyProcess$IpwsSetTckSessionParam(iDocType, aoPassenger, oSelectedClass, iConnHandleBack, iConnIDBack, iSelectedOffer, iVlakPlusActionId);
	}
	
	/**
	 * Connection ids, passengers, class, document type and iVlakPlusActionId come from oSetParam.
	 * Price, loyalty, error, warning, flags, selected rows, promo offers and basket language are
	 * kept from this instance.
	 */
	public IpwsBuyProcess$IpwsCompletePriceData cloneWt(IpwsBuyProcess$IpwsSetTckSessionParam oSetParam) {
		return new IpwsBuyProcess$IpwsCompletePriceData(iPriceHal, iLoyaltyPoints, bHasLoyaltyBonusPoints, bLoyaltyProgram, bPartialCd,
				iErrCode, sErrMessage, oAgeError, sWarning, oSetParam.iConnHandleBack, oSetParam.iConnIDBack,
				oSetParam.aoPassenger, oSetParam.oClass, oSetParam.iDocType, oSetParam.iVlakPlusActionId, iFlags,
				iAddedServices, iSelectedAddedServices, aoSelectedTickets, aoSelectedReservations, aoSelectedServices, aoPromoOffer, iBasketLang);
	}
}
