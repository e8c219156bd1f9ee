/*
 * Holds one journey search result: its trains, display strings for distance and duration, flags,
 * delay info and a price offer. The result can be built from a server connection record
 * (createFromIpws), from a native search result (createFromCpp), or read back from a data stream.
 * Both factories finish in the context-taking constructor, which gets station texts from the
 * shared context. The stream constructor does the same through the global context.
 * cloneWithPriceOffer reuses station texts that were already computed. save must write fields in
 * exactly the order the stream constructor reads them.
 */
package com.bellenor.cd.api.cmn;

import android.content.res.Resources;

import com.bellenor.cd.api.R$plurals;
import com.bellenor.cd.api.cpp.CppCommon$CppContextWrp;
import com.bellenor.cd.api.cpp.CppGroups$CppGroup;
import com.bellenor.cd.api.cpp.CppTrips;
import com.bellenor.cd.api.cpp.CppUtils$CppDateTimeUtils;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsBasicPriceOffer;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPriceOffer;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPriceRequest;
import com.bellenor.cd.api.ipws.IpwsJourneys$IpwsConnectionInfo1;
import com.bellenor.cd.api.ipws.IpwsJourneys$IpwsConnectionTrainInfo1;
import com.bellenor.cd.api.ipws.IpwsPriceCache;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.GlobalContextLib;
import com.bellenor.tt.cg.an.wrp.WrpFindJourneysAlg;
import com.bellenor.tt.cg.an.wrp.WrpTtComp;
import com.google.common.collect.ImmutableList;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class CmnFindJourneys$FjJourney extends ApiBase$ApiParcelable {
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
		public CmnFindJourneys$FjJourney create(ApiDataIO$ApiDataInput in) { return new CmnFindJourneys$FjJourney(in); }
		public CmnFindJourneys$FjJourney[] newArray(int size) { return new CmnFindJourneys$FjJourney[size]; }
	};
	
	/**
	 * Comes from the server record's iID; createFromCpp always passes 0.
	 */
	final int connId;
	final ImmutableList<CmnFindJourneys$FjTrain> trains;
	private final String distance;
	private final String duration;
	private final String durationContentDesc;
	private final int connectionInfoFlags;
	private final int delayColorEnum;
	private final String delayText;
	private final int operationalFlags;
	/**
	 * Either the basic offer from the record or a full IpwsPriceOffer taken from the price cache;
	 * getOptPriceOfferOltas tells the two apart.
	 */
	private final IpwsBuyProcess$IpwsBasicPriceOffer priceOffer;
	private final int occupancyLevel;
	private final CmnFindJourneys$FjStationText stationFromText;
	private final CmnFindJourneys$FjStationText stationToText;
	private final String connDesc;
	
	/**
	 * Lazy tri-state cache for isAnyTrainHistorical: 0 means not computed yet, -1 means no
	 * historical train, 1 means at least one. It is not serialized, so it is recomputed after
	 * reading.
	 */
	private int anyHistorical;
	
	static CmnFindJourneys$FjJourney createFromIpws(CmnCommon$ICmnContext context, IpwsJourneys$IpwsConnectionInfo1 connInfo1, IpwsBuyProcess$IpwsPriceRequest priceRequest) {
		ImmutableList.Builder<CmnFindJourneys$FjTrain> trains = ImmutableList.builder();
		for (IpwsJourneys$IpwsConnectionTrainInfo1 ipwsTrain : connInfo1.aoTrains) {
			trains.add(new CmnFindJourneys$FjTrain(ipwsTrain));
		}
		
		// Defaults to the raw string, which is kept when there is no colon or the colon is the
		// first character.
		String durationInfo = connInfo1.sTimeLength;
		int durationI = -1;
		try {
			// For example, "1:05" gives index 1, h=1, m=5, so the hour plural for 1, a space, then
			// the minute plural for 5. With "0:40" the hour part is left out.
			durationI = connInfo1.sTimeLength.indexOf(':');
			if (durationI > 0) {
				int h = Integer.parseInt(connInfo1.sTimeLength.substring(0, durationI));
				int m = Integer.parseInt(connInfo1.sTimeLength.substring(durationI + 1));
				durationInfo = "";
				final Resources res = context.getAndroidContext().getResources();
				if (h > 0) durationInfo = durationInfo + res.getQuantityString(R$plurals.hour, h, h) + " ";
				durationInfo = durationInfo + res.getQuantityString(R$plurals.minute, m, m);
			}
		}
		catch (Exception ex) {
			// fall back to the original string
			durationInfo = connInfo1.sTimeLength;
		}
		
		IpwsBuyProcess$IpwsBasicPriceOffer priceOfferFinal = connInfo1.oPriceOffer;
		
		ImmutableList<CmnFindJourneys$FjTrain> trainsBuilt = trains.build();
		// The boolean passed depends on whether the request's document type is 2. Only offer type
		// 2 leads to a cache lookup.
		int basicOfferType = priceOfferFinal.getType(priceRequest.iDocType == 2);
		if (basicOfferType == 2) {
			// The cache key uses the same train id/departure/arrival generator as connDesc, so it
			// matches the key of identical train sequences.
			String tid = CmnCommon$TrainIdDepArr.generateIpwsConnId(CmnFindJourneys$FjTrain.createTrainIdDepArrs(trainsBuilt));			
			IpwsBuyProcess$IpwsPriceOffer priceOffer = IpwsPriceCache.getInstance().tryGetPriceOffer(tid, priceRequest);
			// On a cache hit, the cached full offer is cloned with this record's basic info. On a
			// miss, the basic offer stays.
			if (priceOffer != null) priceOfferFinal = priceOffer.cloneWithNewBasicInfo(connInfo1.oPriceOffer);
		}
		
		// The raw sTimeLength becomes duration, and the localized text becomes the content
		// description.
		return new CmnFindJourneys$FjJourney(context, connInfo1.iID, trainsBuilt, connInfo1.sDistance, connInfo1.sTimeLength, durationInfo,
			connInfo1.iFlags, connInfo1.iDelayColor, connInfo1.sDelay, connInfo1.iOperationalFlags, priceOfferFinal, connInfo1.iOccupancyLevel);
	}
	
	static CmnFindJourneys$FjJourney createFromCpp(CppCommon$CppContextWrp contextWrp, CppGroups$CppGroup group, long fjJourneyCPtr) {
		ImmutableList.Builder<CmnFindJourneys$FjTrain> trains = ImmutableList.builder();
		
		// ORs trip flag 16 over every trip section; the result goes to createForOffline.
		boolean flag = false;
		
		// Holds the time span of a type-0 section until it is attached to the next trip section.
		Duration duration = Duration.ZERO;
		int count = WrpFindJourneysAlg.WrpFjJourney.getFjJourneySectionsCount(fjJourneyCPtr);
		for (int i = 0; i < count; i++) {
			long fjJourneySecCPtr = WrpFindJourneysAlg.WrpFjJourney.getFjJourneySectionAtCPtr(fjJourneyCPtr, i);
			switch (WrpFindJourneysAlg.WrpFjJourneySection.getFjJourneySectionType(fjJourneySecCPtr)) {
				case 0:

					// A type-0 section at index 0 is ignored. For sections [0,1,0,1], the first
					// train gets zero and the second gets the span of section 2.
					if (i > 0) {
						duration = CppUtils$CppDateTimeUtils.getTimeSpan32FromCpp(WrpFindJourneysAlg.WrpFjJourneySection.getTimeSpan32(fjJourneySecCPtr));
					}
				break;
				
				case 1: { // TRIP
				
					CppTrips.CppTripSection tripSection = CppTrips.CppTripSection.createFromPtr(contextWrp, group, WrpFindJourneysAlg.WrpFjJourneySection.WrpTripSection.getTripSectionCPtr(fjJourneySecCPtr));
					
					flag |= WrpTtComp.WrpTrips.getTripFlag(tripSection.getTrip().getTt().getTtComp(contextWrp).getPointer(), tripSection.getTrip().getTripInd(), 16);
					
					CmnFindJourneys$FjTrain fjTrain = new CmnFindJourneys$FjTrain(contextWrp, group, tripSection.getTrip(), tripSection.getTripStopInd1(), tripSection.getOptTripStopInd2(), tripSection.getBaseDate(), duration, false);
					trains.add(fjTrain);
				  
					// Reset so that a trip section not preceded by a type-0 section gets zero.
					duration = Duration.ZERO; // for next section
				} break;
				
				default:
					// Any other section type aborts building the whole journey.
					throw new RuntimeException("Not implemented");
			}
		}
		
		Duration durationHM = CppUtils$CppDateTimeUtils.getTimeSpan32FromCpp(WrpFindJourneysAlg.WrpFjJourney.getTimeSpan32(fjJourneyCPtr));
		
		// For example, a total of 125 minutes gives hours=2 and minutes=125%60=5. Hours of 0 leave
		// out the hour text.
		int hours = (int)durationHM.getStandardHours();
		int minutes = (int)(durationHM.getStandardMinutes() % 60);
		
		String durationInfo = "";		
		final Resources res = contextWrp.context.getAndroidContext().getResources();
		if (hours > 0) durationInfo = durationInfo + res.getQuantityString(R$plurals.hour, hours, hours) + " ";
		durationInfo = durationInfo + res.getQuantityString(R$plurals.minute, minutes, minutes);
		
		// Native results carry no connection id, flags, delay, delay text or occupancy, so these
		// are passed as 0 or empty. Distance and duration are formatted from the native values.
		return new CmnFindJourneys$FjJourney((CmnCommon$ICmnContext)contextWrp.context, 0, trains.build(), TimeAndDistanceUtils.getDistanceToString(contextWrp.context.getAndroidContext(), WrpFindJourneysAlg.WrpFjJourney.getDistance(fjJourneyCPtr)),
			TimeAndDistanceUtils.getDurationToStringHM(contextWrp.context.getAndroidContext(), durationHM, false), durationInfo, 0, 0, "", 0, IpwsBuyProcess$IpwsBasicPriceOffer.createForOffline(flag), 0);
	}
	
	/**
	 * Station texts are requested only after every other field except connDesc is assigned,
	 * because the context receives this partly built object.
	 */
	private CmnFindJourneys$FjJourney(CmnCommon$ICmnContext context, int connId, ImmutableList<CmnFindJourneys$FjTrain> trains, String distance, String duration, String durationContentDesc, int connectionInfoFlags, int delayColorEnum, String delayText,
			int operationalFlags, IpwsBuyProcess$IpwsBasicPriceOffer priceOffer, int occupancyLevel
	) {
		this.connId = connId;
		this.trains = trains;
		this.distance = distance;
		this.duration = duration;
		this.durationContentDesc = durationContentDesc;
		this.connectionInfoFlags = connectionInfoFlags;
		this.delayColorEnum = delayColorEnum;
		this.delayText = delayText;
		this.operationalFlags = operationalFlags;
		this.priceOffer = priceOffer;
		this.occupancyLevel = occupancyLevel;
		this.stationFromText = context.getFjResultJourneyStationText(this, true);
		this.stationToText = context.getFjResultJourneyStationText(this, false);
		this.connDesc = CmnCommon$TrainIdDepArr.generateIpwsConnId(CmnFindJourneys$FjTrain.createTrainIdDepArrs(trains));
	}
	
	/**
	 * Used by cloneWithPriceOffer. It takes station texts as given instead of asking the context
	 * again, but it still recomputes connDesc from the trains.
	 */
	private CmnFindJourneys$FjJourney(int connId, ImmutableList<CmnFindJourneys$FjTrain> trains, String distance, String duration, String durationContentDesc, int connectionInfoFlags, int delayColorEnum, String delayText,
			int operationalFlags, IpwsBuyProcess$IpwsBasicPriceOffer priceOffer, int occupancyLevel, CmnFindJourneys$FjStationText stationFromText, CmnFindJourneys$FjStationText stationToText)
	{
		this.connId = connId;
		this.trains = trains;
		this.distance = distance;
		this.duration = duration;
		this.durationContentDesc = durationContentDesc;
		this.connectionInfoFlags = connectionInfoFlags;
		this.delayColorEnum = delayColorEnum;
		this.delayText = delayText;
		this.operationalFlags = operationalFlags;
		this.priceOffer = priceOffer;
		this.occupancyLevel = occupancyLevel;
		this.stationFromText = stationFromText;
		this.stationToText = stationToText;
		this.connDesc = CmnCommon$TrainIdDepArr.generateIpwsConnId(CmnFindJourneys$FjTrain.createTrainIdDepArrs(trains));
	}
	
	/**
	 * Returns a new journey that differs only in price offer. The other values, including the
	 * train list, are shared with this one.
	 */
	public CmnFindJourneys$FjJourney cloneWithPriceOffer(IpwsBuyProcess$IpwsBasicPriceOffer priceOffer) {
		return new CmnFindJourneys$FjJourney(connId, trains, distance, duration, durationContentDesc, connectionInfoFlags, delayColorEnum, delayText, operationalFlags, priceOffer, occupancyLevel, stationFromText, stationToText);
	}
	
	/**
	 * Reads in save's order. Data with version code up to 117 has no content description and
	 * reuses duration. Data up to 263 has no occupancy and gets 0. Station texts are not stored,
	 * so the global context must be an ICmnContext to rebuild them.
	 */
	public CmnFindJourneys$FjJourney(ApiDataIO$ApiDataInput in) {
		connId = in.readInt();
		trains = in.readImmutableList(CmnFindJourneys$FjTrain.CREATOR);
		distance = in.readString();
		duration = in.readString();
		durationContentDesc = in.getDataAppVersionCode() <= 117 ? duration : in.readString();
		connectionInfoFlags = in.readInt();
		delayColorEnum = in.readInt();
		delayText = in.readString();
		operationalFlags = in.readInt();
		priceOffer = in.readParcelableWithName();
		occupancyLevel = in.getDataAppVersionCode() <= 263 ? 0 : in.readInt();
		
		CmnCommon$ICmnContext context = (CmnCommon$ICmnContext)GlobalContextLib.get();
		stationFromText = context.getFjResultJourneyStationText(this, true);
		stationToText = context.getFjResultJourneyStationText(this, false);
		connDesc = CmnCommon$TrainIdDepArr.generateIpwsConnId(CmnFindJourneys$FjTrain.createTrainIdDepArrs(trains));
	}
	
	/**
	 * Writes the current format, including content description and occupancy. Station texts,
	 * connDesc and anyHistorical are rebuilt on read, not stored.
	 */
	@Override
	public void save(ApiDataIO$ApiDataOutput out, int flags) {		
		out.write(connId);
		out.write(trains, flags);
		out.write(distance);
		out.write(duration);
		out.write(durationContentDesc);
		out.write(connectionInfoFlags);
		out.write(delayColorEnum);
		out.write(delayText);
		out.write(operationalFlags);
		out.writeWithName(priceOffer, flags);		
		out.write(occupancyLevel);
	}
	
	public int getConnId() {
		return connId;
	}
	
	public ImmutableList<CmnFindJourneys$FjTrain> getTrains() {
		return trains;
	}
	
	public String getDistance() {
		return distance;
	}
	
	public String getDuration() {
		return duration;
	}
	
	public String getDurationContentDesc() {
		return durationContentDesc;
	}
	
	public int getDelayColorEnum() {
		return delayColorEnum;
	}
	
	public String getDelayText() {
		return delayText;
	}
	
	public int getOperationalFlags() {
		return operationalFlags;
	}
	
	/**
	 * Uses the first train's departure, so it throws on an empty train list.
	 */
	public DateTime getDepTime() {
		return trains.get(0).getTrainId().getId().getDateTimeDep1();
	}
	
	/**
	 * Uses the last train's arrival; an empty list throws here too.
	 */
	public DateTime getArrTime() {
		return trains.get(trains.size() - 1).getTrainId().getId().getDateTimeArr2();
	}
	
	public CmnFindJourneys$FjStationText getStationFromText() {
		return stationFromText;
	}
	
	public CmnFindJourneys$FjStationText getStationToText() {
		return stationToText;
	}
	
	public IpwsBuyProcess$IpwsBasicPriceOffer getPriceOffer() {
		return priceOffer;
	}
	
	public int getOccupancyLevel() {
		return occupancyLevel;
	}
	
	public String getConnDesc() {
		return connDesc;
	}
	
	/**
	 * Only the first call scans the trains; it stops at the first historical one. Later calls read
	 * the cached value.
	 */
	public boolean isAnyTrainHistorical() {
		if (anyHistorical == 0) {
			anyHistorical = -1;
			
			for (CmnFindJourneys$FjTrain currTrain : trains) {
				if (currTrain.getHistorical()) {
					anyHistorical = 1;
					break;
				}
			}
		}
		
		return anyHistorical > 0;
	}
	
	/**
	 * Returns null unless the offer is a full IpwsPriceOffer, for example one substituted from the
	 * price cache in createFromIpws.
	 */
	public IpwsBuyProcess$IpwsPriceOffer getOptPriceOfferOltas() {
		return priceOffer instanceof IpwsBuyProcess$IpwsPriceOffer ? (IpwsBuyProcess$IpwsPriceOffer)priceOffer : null;
	}
}
