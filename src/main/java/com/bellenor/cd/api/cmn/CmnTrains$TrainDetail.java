/*
 * Holds the full detail of one train run: a header, its stops in route order, linked and following
 * trains, live positions, services, notes, restrictions and two flag words. It is built from an
 * IPWS train-data record in createFromIpws or from a timetable trip read through a C++ context in
 * createFromCpp, and it can also be read from or written to the app's data stream. Both factories
 * and all the clone methods go through the private constructor. That constructor works out the
 * next stop, whether the train is at it, the out stop, and the detour and nad state, using the
 * stop times, the current time and the delay from the single position. The stream constructor
 * reads fields in exactly the order save writes them, and it defaults or skips some fields
 * according to the version code of the stored data.
 */
package com.bellenor.cd.api.cmn;

import android.graphics.Bitmap;

import com.bellenor.cd.api.base.BaseClasses$FixedCodeString;
import com.bellenor.cd.api.base.BaseClasses$Note;
import com.bellenor.cd.api.cpp.CppCommon$CppContextWrp;
import com.bellenor.cd.api.cpp.CppPlaces$CppGroupPoi;
import com.bellenor.cd.api.cpp.CppTrips;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsExceptionExclusionData;
import com.bellenor.cd.api.ipws.IpwsJourneys$IpwsConnectionTrainInfo;
import com.bellenor.cd.api.ipws.IpwsTrains$IpwsFixedCodeInfo;
import com.bellenor.cd.api.ipws.IpwsTrains$IpwsTrainDataInfo;
import com.bellenor.cd.api.ipws.IpwsTrains$IpwsTrainRouteInfo;
import com.bellenor.cd.api.ipws.IpwsTrains$IpwsWeatherInfo;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.tt.cg.an.wrp.Utility$JniBoolean;
import com.bellenor.tt.cg.an.wrp.WrpTtComp;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;

/**
 * Every field is final except the anyStopHasOrdering cache, so the next-stop state is fixed when
 * an instance is built; to see it against a later time, build a new instance with
 * cloneWithUpdatedNextStopInd.
 */
public class CmnTrains$TrainDetail extends ApiBase$ApiParcelable {
    /**
     * Used by readObject and readImmutableList to rebuild instances through the stream
     * constructor.
     */
    public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
        public CmnTrains$TrainDetail create(final ApiDataIO$ApiDataInput input) {
            return new CmnTrains$TrainDetail(input);
        }

        public CmnTrains$TrainDetail[] newArray(int size) {
            return new CmnTrains$TrainDetail[size];
        }
    };

    private final CmnTrains$TrainHeader header;
    private final String carrierAndIds;
    private final String trainDesc;
    private final int handle;
    private final int connId;
    private final int trainIndInJourney;
    /**
     * CmnTrains$TrainStop entries in route order; every *StopInd field and each restriction range
     * is an index into this list.
     */
    private final ImmutableList stops;
    private final ImmutableList journeyTrains;
    private final ImmutableList nextTrains;
    private final ImmutableList positions;
    private final String orderingHtml;
    /**
     * -1 when there is no ordering station, as in the C++ path and in data older than version code
     * 118.
     */
    private final int orderingStationIndex;
    private final ImmutableList services;
    private final ImmutableList notes;
    private final ImmutableList restrictions;
    /**
     * Bit 0x01 marks a simple notification registration and 0x02 a complete one. The remaining
     * bits come from the remapping in createFromIpws, or are 0x20 alone for the C++ path.
     */
    private final int flags;
    /**
     * Holds -1 when unknown; in the IPWS path fjOutStopInd is -1 unless the change station lies in
     * 1..size-1 of the route.
     */
    private final int fjInStopInd;
    private final int fjOutStopInd;
    private final int occupancyLevel;

    /**
     * -1 while the train is more than 30 minutes before its first stop, or more than 30 minutes
     * past its delayed arrival at the last non-skipped stop.
     */
    private final int nextStopInd;
    private final int outStopInd;
    private final boolean nextStopIsCurr;
    private final boolean nextStopIsDetour;
    private final boolean nextStopIsNad;
    private final boolean trainArrivedToDest;

    /**
     * Index of the stop the user chose to leave at, or -1 when no stop matched; values of 0 or
     * less defer to fjOutStopInd.
     */
    private final int userOutStopInd;

    /**
     * Bit word decoded by getHasDelayAnticipated, getHasDelayConfirmed, getRestrNotRunning,
     * getRestrSubstTraffic, getHasDetour and getHasOtherMeasure.
     */
    private final int operationalFlags;

    /**
     * Turns each route entry into a TrainStop. Per-stop run types come from the entry's flag bits
     * together with the previous entry's bits. A stop is marked excepted or excluded when any
     * exception or exclusion range covers it. prevTrainStopArrId is matched against the new stop
     * list to find the user's out stop.
     */
    public static CmnTrains$TrainDetail createFromIpws(final IpwsTrains$IpwsTrainDataInfo src, final CmnTrains$TrainStopArrId prevTrainStopArrId) {
        final CmnTrains$TrainHeader header = new CmnTrains$TrainHeader(src, src.sNumIds, src.sCombID, false);

        final ImmutableList.Builder stops = ImmutableList.builder();
        boolean prevSkip = false, prevPottsEx = false;

        for (int stopInd = 0; stopInd < src.aoRoute.size(); stopInd++) {
            final IpwsTrains$IpwsTrainRouteInfo stop = src.aoRoute.get(stopInd);
            final IpwsTrains$IpwsWeatherInfo weatherInfo = stop.oWeather;
            final int flags = stop.iFlags;

            // Stop flag bits: 0x08 skip, 0x10 pottsEx, 0x01 path difference, 0x02 detour, 0x04
            // detour substitution; 0x40 is read below as forUser.
            boolean skip = (flags & 0x08) != 0;
            boolean pottsEx = (flags & 0x10) != 0;
            boolean pathDiff = (flags & 0x01) != 0;
            boolean detour = (flags & 0x02) != 0;
            boolean detourSubst = (flags & 0x04) != 0;

            boolean excepted = false, excluded = false;
            // Ranges include both ends, so first 2 and last 4 covers stops 2, 3 and 4. A stop
            // covered by ranges of both kinds ends up both excepted and excluded.
            for (final Object item : src.aoExceptionExclusion) {
                final IpwsCommon$IpwsExceptionExclusionData exceptionExclusion = (IpwsCommon$IpwsExceptionExclusionData) item;
                if (exceptionExclusion.iFirstStation <= stopInd && exceptionExclusion.iLastStation >= stopInd) {
                    if (exceptionExclusion.bException) excepted = true;
                    else excluded = true;
                }
            }

            final long stopKey = stop.iKey;
            final String stopName = stop.sStationName;
            final DateTime dt1 = stop.dtArrTime, dt2 = stop.dtDepTime;
            final String platform = stop.sStand;
            final CmnTrains$WeatherInfo weather = weatherInfo != null ? new CmnTrains$WeatherInfo(weatherInfo.sIcon, weatherInfo.sText, weatherInfo.iTemp) : null;
            final String smsTicketCityId = stop.sSmsTicketCityId;
            final boolean hasDetails = stop.bStationInfo;
            // 0 = none, 1 = begins here, 2 = continues, 3 = ended at previous stop
            final int skipType = skip ? prevSkip ? 2 : 1 : prevSkip ? 3 : 0;
            // Same encoding as skipType. For example, pottsEx bits false, true, true, false on
            // four stops give 0, 1, 2, 3.
            final int potsExType = pottsEx ? prevPottsEx ? 2 : 1 : prevPottsEx ? 3 : 0;
            // Detour without substitution gives 1, substitution without detour gives 3, and both
            // or neither give 0; this expression yields only 0, 1 or 3.
            final int detourType = detour ? !detourSubst ? 1 : 0 : detourSubst ? 3 : 0;
            final BaseClasses$FixedCodeString fixedCodes = stop.sFixedCodes;
            final boolean forUser = (stop.iFlags & 0x40) != 0;
            final CmnTrains$TrainStop trainStop = new CmnTrains$TrainStop(stopKey, stopName, dt1, dt2, platform, weather, smsTicketCityId, hasDetails, skipType, potsExType, detourType, pathDiff, excepted, excluded, fixedCodes, forUser);
            stops.add(trainStop);
            prevSkip = skip;
            prevPottsEx = pottsEx;
        }

        final ImmutableList.Builder connTrains = ImmutableList.builder();
        for (final Object refTrainInfo : src.aoConnTrains) {
            connTrains.add(new CmnFindJourneys$FjTrainDetail((IpwsJourneys$IpwsConnectionTrainInfo) refTrainInfo));
        }

        final ImmutableList.Builder nextTrains = ImmutableList.builder();
        for (final Object nextTrainInfo : src.aoNxTrain) {
            nextTrains.add(new CmnFindJourneys$FjTrainDetail((IpwsJourneys$IpwsConnectionTrainInfo) nextTrainInfo));
        }

        final ImmutableList positions = CmnCommon$TrainPosition.convertFromIpws(src.aoTrainPos);

        final ImmutableList.Builder services = ImmutableList.builder();
        for (final Object item : src.aoFixedCode) {
            final IpwsTrains$IpwsFixedCodeInfo fc = (IpwsTrains$IpwsFixedCodeInfo) item;
            services.add(new CmnTrains$TrainService(fc.cCode, fc.sDesc, fc.sDescExt));
        }

        // Built once, so the same list is stored in the instance and searched by
        // tryFindTrainStopInd.
        final ImmutableList stopsList = stops.build();

        // Compresses the source bits: 0x01 or 0x02 become 0x01, 0x04 or 0x08 become 0x02, and
        // 0x10, 0x20, 0x40, 0x80 shift down to 0x04, 0x08, 0x10, 0x20. For example, src.iFlags
        // 0x89 gives 0x01 | 0x02 | 0x20 = 0x23.
        final int flags =
                ((src.iFlags & (0x01 | 0x02)) != 0 ? 0x01 : 0x0) |
                ((src.iFlags & (0x04 | 0x08)) != 0 ? 0x02 : 0x0) |
                ((src.iFlags & 0x10) != 0 ? 0x04 : 0x0) |
                ((src.iFlags & 0x20) != 0 ? 0x08 : 0x0) |
                ((src.iFlags & 0x40) != 0 ? 0x10 : 0x0) |
                ((src.iFlags & 0x80) != 0 ? 0x20 : 0x0);

        // Arguments follow the constructor's order: sNum3 goes to carrierAndIds, sTrace to
        // trainDesc, iConnTrain to trainIndInJourney and iInStation to fjInStopInd. With 5 route
        // stops, a change station of 0 or 5 yields -1, while 3 is kept.
        return new CmnTrains$TrainDetail(header, src.sNum3, src.sTrace,
                src.iHandle, src.iID,
                src.iConnTrain, stopsList,
                connTrains.build(), nextTrains.build(), positions, src.sOrdering, src.iOrderingStationIndex, services.build(),
                src.asRemarks, src.aoExceptionExclusion, flags, src.iInStation,
                src.iChangeStation > 0 && src.iChangeStation < src.aoRoute.size() ? src.iChangeStation : -1,
                tryFindTrainStopInd(stopsList, prevTrainStopArrId),
                src.iOperationalFlags, src.iOccupancyLevel);
    }

    /**
     * Builds stops from the trip through ctx, with no platform, weather or SMS city id, and with
     * all run types 0. tripIndex must be a valid index into trainIds, because the header takes its
     * id from there.
     */
    public static CmnTrains$TrainDetail createFromCpp(final CppCommon$CppContextWrp ctx, final List trainIds,
            int tripIndex, final CppTrips.CppTrip trip, final DateMidnight tripOriginDate,
            final int fjInStopInd, final int fjOutStopInd,
            final CmnTrains$TrainStopArrId prevTrainStopArrId) {
        final CmnTrains$TrainHeader header = new CmnTrains$TrainHeader(ctx, (CmnCommon$ITrainId) trainIds.get(tripIndex), trip, 0);

        final int stopC = trip.getTripLength(ctx);
        final ImmutableList.Builder stops = ImmutableList.builder();
        for (int stopInd = 0; stopInd < stopC; stopInd++) {
            final long stopKey = trip.getTripStopStopId(ctx, stopInd);
            DateTime dt1 = trip.getTripStopInTime(ctx, tripOriginDate, stopInd);
            DateTime dt2 = trip.getTripStopOutTime(ctx, tripOriginDate, stopInd);
            // When arrival and departure match, only one is kept. The last stop keeps its arrival
            // and gets the minimum value for departure; every other stop keeps its departure and
            // gets the minimum value for arrival. For example, with stopC 3, stop 2 loses dt2 and
            // stop 0 loses dt1.
            if (dt1.equals(dt2)) {
                if (stopInd + 1 == stopC) dt2 = TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC;
                else dt1 = TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC;
            }
            final String stopName = trip.getTripStopGroupPoi(ctx, stopInd).getFullName(ctx);
            final String platform = "";
            final CmnTrains$WeatherInfo weather = null;
            final String smsTicketCityId = "";
            // Only stops whose key passes isStationKeyCz offer details.
            final boolean hasDetails = CppPlaces$CppGroupPoi.isStationKeyCz(stopKey);
            final int skipType = 0;
            final int potsExType = 0;
            final int detourType = 0;
            final boolean pathDiff = false, excepted = false, excluded = false;
            final BaseClasses$FixedCodeString stopTtNotes = trip.getTripStopNotesTtFont(ctx, stopInd, true);
            final boolean forUser = false;
            final CmnTrains$TrainStop trainStop = new CmnTrains$TrainStop(stopKey, stopName, dt1, dt2, platform, weather, smsTicketCityId, hasDetails, skipType, potsExType, detourType, pathDiff, excepted, excluded, stopTtNotes, forUser);
            stops.add(trainStop);
        }

        final ImmutableList.Builder nextTrains = ImmutableList.builder();

        final ImmutableList.Builder services = ImmutableList.builder();
        // Notes fetched with argument 1 become services: the timetable font char is the code and
        // the text is the description. The text is repeated as the extended description only when
        // note flag 0x40 is set, otherwise it is "".
        for (final Object item : trip.getNotes(ctx, 1)) {
            final BaseClasses$Note note = (BaseClasses$Note) item;
            final boolean hasDetails = (note.getFlags() & 0x40) != 0;
            services.add(new CmnTrains$TrainService(note.getTtFontChar(), note.getText(), hasDetails ? note.getText() : ""));
        }

        final ImmutableList.Builder notes = ImmutableList.builder();
        // Notes fetched with argument 2 are kept as plain text.
        for (final Object item : trip.getNotes(ctx, 2)) {
            notes.add(((BaseClasses$Note) item).getText());
        }

        final int firstStopInd = 0;
        final int lastStopInd = trip.getTripLength(ctx) - 1;
        // Gives "first stop name - last stop name"; the trip needs at least one stop, or
        // lastStopInd is -1.
        final String trainDesc = trip.getTripStopGroupPoi(ctx, firstStopInd).getFullName(ctx) + " - " + trip.getTripStopGroupPoi(ctx, lastStopInd).getFullName(ctx);

        final ImmutableList stopsList = stops.build();

        // Reads trip flag 11 from the native component. When that flag is not set, the train
        // counts as posbus and gets flags bit 0x20, the same bit IPWS source bit 0x80 maps to.
        final boolean isPosbus = !WrpTtComp.WrpTrips.getTripFlag(trip.getTt().getTtComp(ctx).getPointer(), trip.getTripInd(), 11);
        final int trainFlags =
                (isPosbus ? 0x20 : 0);
        // Handle, connId, operational flags and occupancy are 0, and orderingStationIndex is -1.
        // Journey trains, positions and restrictions are empty, so the delay used in the next-stop
        // logic is 0. tripIndex becomes trainIndInJourney.
        return new CmnTrains$TrainDetail(
                header,
                "",
                trainDesc,
                0, 0,
                tripIndex, stops.build(),
                ImmutableList.of(), nextTrains.build(), ImmutableList.of(), "", -1, services.build(),
                notes.build(), ImmutableList.of(), trainFlags, fjInStopInd, fjOutStopInd,
                tryFindTrainStopInd(stopsList, prevTrainStopArrId),
                0, 0);
    }

    /**
     * All fields must be assigned before the derived values are computed, because the compute
     * helpers read them through this. The order matters: nextStopInd comes first, then
     * nextStopIsCurr, then outStopInd, which needs both, and finally the detour and nad state of
     * the next stop.
     */
    private CmnTrains$TrainDetail(final CmnTrains$TrainHeader header, final String carrierAndIds, final String trainDesc,
            final int handle, final int connId, final int trainIndInJourney,
            final ImmutableList stops, final ImmutableList journeyTrains,
            final ImmutableList nextTrains, final ImmutableList positions,
            final String orderingHtml, final int orderingStationIndex, final ImmutableList services,
            final ImmutableList notes, final ImmutableList restrictions, final int flags,
            final int fjInStopInd, final int fjOutStopInd, final int userOutStopInd,
            final int operationalFlags, final int occupancyLevel) {
        this.header = header;
        this.carrierAndIds = carrierAndIds;
        this.trainDesc = trainDesc;
        this.handle = handle;
        this.connId = connId;
        this.trainIndInJourney = trainIndInJourney;
        this.stops = stops;
        this.journeyTrains = journeyTrains;
        this.nextTrains = nextTrains;
        this.positions = positions;
        this.orderingHtml = orderingHtml;
        this.orderingStationIndex = orderingStationIndex;
        this.services = services;
        this.notes = notes;
        this.restrictions = restrictions;
        this.flags = flags;
        this.fjInStopInd = fjInStopInd;
        this.fjOutStopInd = fjOutStopInd;
        this.userOutStopInd = userOutStopInd;
        this.operationalFlags = operationalFlags;
        this.occupancyLevel = occupancyLevel;

        // Acts as an out parameter, so computeNextStopInd can return both an index and the arrived
        // flag.
        final Utility$JniBoolean trainArrivedToDest = new Utility$JniBoolean();
        this.nextStopInd = computeNextStopInd(this, trainArrivedToDest);
        this.trainArrivedToDest = trainArrivedToDest.value;
        this.nextStopIsCurr = getNextStopIsCurr(this, this.nextStopInd);
        this.outStopInd = computeOutStopInd(this, this.nextStopInd, this.nextStopIsCurr);
        if (this.nextStopInd >= 0) {
            final CmnTrains$TrainStop nextStop = (CmnTrains$TrainStop) stops.get(this.nextStopInd);
            // Detour counts when the next stop lies inside a detour (type 2), or when the detour
            // ends there (type 3) and the train has not reached it yet. Nad type 1 counts once the
            // train is at the stop, type 2 always counts, and type 3 counts only before the train
            // reaches the stop.
            this.nextStopIsDetour = nextStop.getDetourType() == 2 || (nextStop.getDetourType() == 3 && !nextStopIsCurr);
            this.nextStopIsNad = (nextStop.getNadType() == 1 && nextStopIsCurr) || nextStop.getNadType() == 2 || (nextStop.getNadType() == 3 && !nextStopIsCurr);
        } else {
            this.nextStopIsDetour = false;
            this.nextStopIsNad = false;
        }
    }

    /**
     * Defaults used for older data: carrierAndIds "" up to 191, handle and connId 0 up to 117,
     * orderingStationIndex -1 up to 117, fjInStopInd -1 up to 134, operationalFlags 0 up to 65,
     * occupancyLevel 0 up to 263.
     */
    public CmnTrains$TrainDetail(final ApiDataIO$ApiDataInput input) {
        this.header = (CmnTrains$TrainHeader) input.readObject(CmnTrains$TrainHeader.CREATOR);
        if (input.getDataAppVersionCode() <= 191) {
            this.carrierAndIds = "";
        } else {
            this.carrierAndIds = input.readString();
        }
        this.trainDesc = input.readString();
        if (input.getDataAppVersionCode() <= 117) {
            this.handle = 0;
            this.connId = 0;
        } else {
            this.handle = input.readInt();
            this.connId = input.readInt();
        }
        this.trainIndInJourney = input.readInt();
        this.stops = input.readImmutableList(CmnTrains$TrainStop.CREATOR);
        this.journeyTrains = input.readImmutableList(CmnFindJourneys$FjTrainDetail.CREATOR);
        this.nextTrains = input.readImmutableList(CmnFindJourneys$FjTrainDetail.CREATOR);
        this.positions = input.readImmutableList(CmnCommon$TrainPosition.CREATOR);
        this.orderingHtml = input.readString();
        if (input.getDataAppVersionCode() <= 117) {
            this.orderingStationIndex = -1;
        } else {
            this.orderingStationIndex = input.readInt();
        }
        this.services = input.readImmutableList(CmnTrains$TrainService.CREATOR);
        this.notes = input.readStrings();
        this.restrictions = input.readImmutableList(IpwsCommon$IpwsExceptionExclusionData.CREATOR);
        if (input.getDataAppVersionCode() <= 286) { // skip data no longer stored
            input.readOptBitmap();
            input.readString();
        }
        // Data up to version 51 held a single boolean, which maps to the simple notification bit
        // 0x01 or to 0.
        if (input.getDataAppVersionCode() <= 51) this.flags = input.readBoolean() ? 1 : 0;
        else this.flags = input.readInt();
        if (input.getDataAppVersionCode() <= 134) {
            this.fjInStopInd = -1;
        } else {
            this.fjInStopInd = input.readInt();
        }
        this.fjOutStopInd = input.readInt();
        this.userOutStopInd = input.readInt();
        if (input.getDataAppVersionCode() <= 65) this.operationalFlags = 0;
        else this.operationalFlags = input.readInt();
        if (input.getDataAppVersionCode() <= 263) this.occupancyLevel = 0;
        else this.occupancyLevel =  input.readInt();

        // Derived next-stop values are taken as stored, not recomputed, so they reflect the time
        // of saving until the instance is rebuilt.
        this.nextStopInd = input.readInt();
        this.outStopInd = input.readInt();
        this.nextStopIsCurr = input.readBoolean();
        // skip values written by older versions
        if (input.getDataAppVersionCode() <= 65) {
            input.readInt();
            input.readInt();
            input.readBoolean();
        }
        this.nextStopIsDetour = input.readBoolean();
        this.nextStopIsNad = input.readBoolean();
        this.trainArrivedToDest = input.readBoolean();
    }

    @Override
    public void save(ApiDataIO$ApiDataOutput dataOutput, int extFlags) {
        dataOutput.write(header, extFlags);
        dataOutput.write(carrierAndIds);
        dataOutput.write(trainDesc);
        dataOutput.write(handle);
        dataOutput.write(connId);
        dataOutput.write(trainIndInJourney);
        dataOutput.write(stops, extFlags);
        dataOutput.write(journeyTrains, extFlags);
        dataOutput.write(nextTrains, extFlags);
        dataOutput.write(positions, extFlags);
        dataOutput.write(orderingHtml);
        dataOutput.write(orderingStationIndex);
        dataOutput.write(services, extFlags);
        dataOutput.writeStrings(notes);
        dataOutput.write(restrictions, extFlags);
        dataOutput.write(flags);
        dataOutput.write(fjInStopInd);
        dataOutput.write(fjOutStopInd);
        dataOutput.write(userOutStopInd);
        dataOutput.write(operationalFlags);
        dataOutput.write(occupancyLevel);

        dataOutput.write(nextStopInd);
        dataOutput.write(outStopInd);
        dataOutput.write(nextStopIsCurr);
        dataOutput.write(nextStopIsDetour);
        dataOutput.write(nextStopIsNad);
        dataOutput.write(trainArrivedToDest);
    }

    public CmnTrains$TrainHeader getHeader() {
        return header;
    }

    public String getCarrierAndIds() {
        return carrierAndIds;
    }

    public String getTrainDesc() {
        return trainDesc;
    }

    public int getHandle() {
        return handle;
    }

    public int getConnId() {
        return connId;
    }

    public int getTrainIndInJourney() {
        return trainIndInJourney;
    }

    public ImmutableList<CmnTrains$TrainStop> getStops() {
        return stops;
    }

    public ImmutableList<CmnFindJourneys$FjTrainDetail> getJourneyTrains() {
        return journeyTrains;
    }

    public ImmutableList<CmnFindJourneys$FjTrainDetail> getNextTrains() {
        return nextTrains;
    }

    public ImmutableList<CmnCommon$TrainPosition> getPositions() {
        return positions;
    }

    public String getOrderingHtml() {
        return orderingHtml;
    }

    public int getOrderingStationIndex() {
        return orderingStationIndex;
    }

    public ImmutableList<CmnTrains$TrainService> getServices() {
        return services;
    }

    public ImmutableList<String> getNotes() {
        return notes;
    }

    public ImmutableList<IpwsCommon$IpwsExceptionExclusionData> getRestrictions() {
        return restrictions;
    }

    public int getFlags() {
        return flags;
    }

    public int getFjInStopInd() {
        return fjInStopInd;
    }

    public int getFjOutStopInd() {
        return fjOutStopInd;
    }

    public int getOccupancyLevel() {
        return occupancyLevel;
    }

    public int getNextStopInd() {
        return nextStopInd;
    }

    public int getOutStopInd() {
        return outStopInd;
    }

    public boolean getNextStopIsCurr() {
        return nextStopIsCurr;
    }

    public boolean getNextStopIsDetour() {
        return nextStopIsDetour;
    }

    public boolean getNextStopIsNad() {
        return nextStopIsNad;
    }

    public boolean getTrainArrivedToDest() {
        return trainArrivedToDest;
    }

    /**
     * Bit 0x20 marks an anticipated delay; 0x40 below marks a confirmed one.
     */
    public boolean getHasDelayAnticipated() {
        return (operationalFlags & 0x20) != 0;
    }

    public boolean getHasDelayConfirmed() {
        return (operationalFlags & 0x40) != 0;
    }

    public int getRestrNotRunning() {
        // Returns 1 when 0x2 is set, 2 when only 0x1 is set, and 0 otherwise; for example, 0x3
        // gives 1. getRestrSubstTraffic works the same way with 0x8 and 0x4.
        return (operationalFlags & 0x2) != 0 ? 1 : (operationalFlags & 0x1) != 0 ? 2 : 0;
    }

    public int getRestrSubstTraffic() {
        return (operationalFlags & 0x8) != 0 ? 1 : (operationalFlags & 0x4) != 0 ? 2 : 0;
    }

    public boolean getHasDetour() {
        return (operationalFlags & 0x10) != 0;
    }

    public boolean getHasOtherMeasure() {
        return (operationalFlags & 0x200) != 0;
    }

    /**
     * The same test as hasAnyPathChange, plus any exception or exclusion range. Other measures and
     * delays do not count.
     */
    public boolean hasAnyRestriction() {
        return restrictions.size() > 0 ||
            getHasDetour() ||
            getRestrNotRunning() != 0 ||
            getRestrSubstTraffic() != 0;
    }

    public boolean hasAnyPathChange() {
        return getHasDetour() ||
            getRestrNotRunning() != 0 ||
            getRestrSubstTraffic() != 0;
    }

    /**
     * While the train is at the next stop, a range counts if it starts at or before that stop and
     * ends after it. While the train is heading to the stop, a range counts if it starts before it
     * and ends at or after it. For example, with range 2..4: at stop 4 it is false, heading to 4
     * it is true, at stop 2 it is true, heading to 2 it is false.
     */
    public boolean isInSectionWithRestr() {
        if (nextStopInd >= 0 && nextStopInd < stops.size()) {
            final CmnTrains$TrainStop nextStopObj = (CmnTrains$TrainStop) stops.get(nextStopInd);
            if (getNextStopIsCurr()) {
                if (nextStopObj.getDetourType() == 2) return true;
                if (nextStopObj.getNadType() == 1 ||
                        nextStopObj.getNadType() == 2) return true;
                for (final Object item : restrictions) {
                    final IpwsCommon$IpwsExceptionExclusionData exceptionExclusion = (IpwsCommon$IpwsExceptionExclusionData) item;
                    if (exceptionExclusion.iFirstStation <= nextStopInd && exceptionExclusion.iLastStation > nextStopInd) return true;
                }
            } else {
                if (nextStopObj.getDetourType() == 2 || nextStopObj.getDetourType() == 3) return true;
                if (nextStopObj.getNadType() == 3 ||
                        nextStopObj.getNadType() == 2) return true;
                for (final Object item : restrictions) {
                    final IpwsCommon$IpwsExceptionExclusionData exceptionExclusion = (IpwsCommon$IpwsExceptionExclusionData) item;
                    if (exceptionExclusion.iFirstStation < nextStopInd && exceptionExclusion.iLastStation >= nextStopInd) return true;
                }
            }
            return false;
        }
        return false;
    }

    public int getOptUserOrFjOutStopInd() {
        // A user index of 0 or -1 falls back to the find-journey index.
        return userOutStopInd > 0 ? userOutStopInd : fjOutStopInd;
    }

    public boolean getIsDefaultOutStopInd() {
        // True when outStopInd came from the last-stop fallback or an exception end rather than
        // from either chosen index.
        return outStopInd != fjOutStopInd && outStopInd != userOutStopInd;
    }

    public int getDelayMinutesValidNotNegative() {
        // The delay is used only when there is exactly one position; zero or several positions
        // give 0.
        return positions.size() == 1 ? ((CmnCommon$TrainPosition) positions.get(0)).getDelayMinutesValidNotNegative() : 0;
    }

    public int getDelayMinutesValid() {
        return positions.size() == 1 ? ((CmnCommon$TrainPosition) positions.get(0)).getDelayMinutesValid() : 0;
    }

    public boolean isRegisteredForSimpleNotif() {
        return (flags & 0x01) != 0;
    }

    public boolean isRegisteredForRegularNotif() {
        return (flags & 0x02) != 0;
    }

    /**
     * Looks up userOutStopInd again in this instance's stops (-1 if no key and arrival time
     * match), and recomputes the derived state for the current time.
     */
    public CmnTrains$TrainDetail cloneWithDiffUserOutStopId(final CmnTrains$TrainStopArrId trainStopArrId) {
        return new CmnTrains$TrainDetail(header, carrierAndIds, trainDesc, handle, connId, trainIndInJourney,
                stops, journeyTrains, nextTrains, positions, orderingHtml, orderingStationIndex, services, notes,
                restrictions, flags, fjInStopInd, fjOutStopInd, tryFindTrainStopInd(this, trainStopArrId), operationalFlags, occupancyLevel);
    }

    /**
     * Recomputes the next stop and whether the train is at it for the current time, without
     * building an instance. outStopInd and the detour and nad state are not compared, because they
     * follow from these values and fixed fields.
     */
    public boolean nextStopNeedsChange() {
        final Utility$JniBoolean trainArrivedToDest = new Utility$JniBoolean();
        final int nextStopInd = computeNextStopInd(this, trainArrivedToDest);
        final boolean nextStopIsCurr = getNextStopIsCurr(this, nextStopInd);
        return this.nextStopInd != nextStopInd ||
                this.nextStopIsCurr != nextStopIsCurr ||
                this.trainArrivedToDest != trainArrivedToDest.value;
    }

    /**
     * Filled on the first call and then reused; it is neither final nor written by save.
     */
    private Boolean anyStopHasOrdering = null;
    public boolean getAnyStopHasOrdering() {
        if (anyStopHasOrdering == null) {
            anyStopHasOrdering = false;
            for (Object item : stops) {
                if (((CmnTrains$TrainStop) item).hasOrdering) {
                    anyStopHasOrdering = true;
                    break;
                }
            }
        }
        return anyStopHasOrdering;
    }

    public CmnTrains$TrainDetail cloneWithUpdatedNextStopInd() {
        // Copies every field, so only the constructor's derived values change, recomputed against
        // the current time.
        return new CmnTrains$TrainDetail(header, carrierAndIds, trainDesc, handle, connId, trainIndInJourney,
                stops, journeyTrains, nextTrains, positions, orderingHtml, orderingStationIndex, services, notes,
                restrictions, flags, fjInStopInd, fjOutStopInd, userOutStopInd, operationalFlags, occupancyLevel);
    }

    public CmnTrains$TrainDetail cloneWithTrainRegisteredForNotif(boolean isRegistered, boolean completeRegistration) {
        // Clears both registration bits, then sets 0x02 for a complete registration, 0x01 for a
        // simple one, or neither. For example, 0x21 registered completely becomes 0x22.
        final int flags = (this.flags & ~(0x01 | 0x02)) |
                            (isRegistered ? (completeRegistration ? 0x02 : 0x01) : 0);
        return new CmnTrains$TrainDetail(header, carrierAndIds, trainDesc, handle, connId, trainIndInJourney,
                stops, journeyTrains, nextTrains, positions, orderingHtml, orderingStationIndex, services, notes,
                restrictions, flags, fjInStopInd, fjOutStopInd, userOutStopInd, operationalFlags, occupancyLevel);
    }

    public CmnTrains$TrainDetail cloneWithDiffMap(Bitmap mapPhoto, String mapImageUrl) {
        return new CmnTrains$TrainDetail(header, carrierAndIds, trainDesc, handle, connId, trainIndInJourney,
                stops, journeyTrains, nextTrains, positions, orderingHtml, orderingStationIndex, services, notes,
                restrictions, flags, fjInStopInd, fjOutStopInd, userOutStopInd, operationalFlags, occupancyLevel);
    }

    /**
     * Walks the non-skipped stops. The next stop is the first one whose departure plus delay plus
     * one minute is still ahead, but only once the time is within 30 minutes before stop 0's
     * arrival; before that it returns -1. If every departure has passed, the last non-skipped stop
     * is returned with arrived set, until 30 minutes after its delayed arrival, and then -1. For
     * example, with a delay of 5 and a last arrival of 10:00, the index is returned until 10:35.
     */
    private static int computeNextStopInd(final CmnTrains$TrainDetail trainDetail, final Utility$JniBoolean trainArrivedToDest) {
        trainArrivedToDest.value = false;
        final DateTime now = new DateTime();
        final int delayMinutes = trainDetail.getDelayMinutesValidNotNegative();
        int lastVisitedStopIndex = -1;
        for (int stopInd = 0; stopInd < trainDetail.getStops().size(); stopInd++) {
            final CmnTrains$TrainStop stopObj = trainDetail.getStops().get(stopInd);
            if (stopObj.getSkip()) continue;
            // For example, a departure of 10:00 with a delay of 3 keeps the stop as next until
            // 10:04.
            if (now.isBefore(stopObj.getDateTime2Valid().plusMinutes(1 + delayMinutes))) {
                // Uses stop 0's arrival even when stop 0 is skipped.
                if (now.isAfter(trainDetail.getStops().get(0).getDateTime1Valid().plusMinutes(-30))) {
                    for (int nxstopInd = stopInd + 1; nxstopInd < trainDetail.getStops().size(); nxstopInd++) {
                        final CmnTrains$TrainStop nxstopObj = trainDetail.getStops().get(nxstopInd);
                        if (!nxstopObj.getSkip()) {
                            return stopInd;
                        }
                    }
                    // Reached only when no later stop is non-skipped, so the arrived flag can be
                    // set only at the final stop.
                    trainArrivedToDest.value = !now.isBefore(stopObj.getDateTime1Valid().plusMinutes(delayMinutes));
                    return stopInd;
                } else return -1;
            }
            lastVisitedStopIndex = stopInd;
        }
        if (lastVisitedStopIndex >= 0) {
            final CmnTrains$TrainStop lastVisitedStopObj = trainDetail.getStops().get(lastVisitedStopIndex);
            trainArrivedToDest.value = true;
            if (now.isBefore(lastVisitedStopObj.getDateTime1Valid().plusMinutes(delayMinutes + 30))) {
                return lastVisitedStopIndex;
            }
        }
        return -1;
    }

    /**
     * The default out stop is the user index, then the find-journey index, then the last stop. The
     * last stop is used when the chosen index is 0 or less, or lies before the next stop. A stop on
     * the way to it where the train ends today (exception end, type 3) is taken instead. Needs a
     * non-empty stop list, because stops.get is called on the default index.
     */
    private static int computeOutStopInd(final CmnTrains$TrainDetail trainDetail, final int nextStopInd, final boolean nextStopIsCurr) {
        int defaultOutStopInd = trainDetail.userOutStopInd;
        if (defaultOutStopInd <= 0) defaultOutStopInd = trainDetail.fjOutStopInd;
        // For example, with user index 0, find-journey index -1 and next stop 3, the default
        // becomes the last index.
        if (defaultOutStopInd < nextStopInd || defaultOutStopInd <= 0)
            defaultOutStopInd = trainDetail.stops.size() - 1;
        // Scans from just after the next stop when the train is at it, and from the next stop
        // itself otherwise; Math.max makes a next stop of -1 start at 0.
        for (int i = Math.max(0, nextStopInd + (nextStopIsCurr ? 1 : 0)); i < defaultOutStopInd; i++) {
            if (((CmnTrains$TrainStop) trainDetail.stops.get(i)).getExcStartStopType() == 3 && !((CmnTrains$TrainStop) trainDetail.stops.get(i)).getSkip()) {
                return i;
            }
        }
        // A skipped default falls back to the last non-skipped stop in the whole list, or -1 if
        // every stop is skipped.
        if (!((CmnTrains$TrainStop) trainDetail.stops.get(defaultOutStopInd)).getSkip()) return defaultOutStopInd;
        int lastStopInd = -1;
        for (int i = 0; i < trainDetail.stops.size(); i++) {
            if (!((CmnTrains$TrainStop) trainDetail.stops.get(i)).getSkip()) lastStopInd = i;
        }
        return lastStopInd;
    }

    private static boolean getNextStopIsCurr(final CmnTrains$TrainDetail trainDetail, final int nextStopInd) {
        if (nextStopInd >= 0) {
            final CmnTrains$TrainStop nextStopObj = (CmnTrains$TrainStop) trainDetail.stops.get(nextStopInd);
            // The train is at the stop once its arrival plus the position delay lies in the past;
            // for example, an arrival of 10:00 with a delay of 2 counts from 10:02.
            return nextStopObj.getDateTime1Valid().plusMinutes(trainDetail.getDelayMinutesValid()).isBeforeNow();
        } else return false;
    }

    private static int tryFindTrainStopInd(final CmnTrains$TrainDetail trainDetail, final CmnTrains$TrainStopArrId trainStopArrId) {
        return tryFindTrainStopInd(trainDetail.stops, trainStopArrId);
    }

    /**
     * A stop matches only when both its station key and its arrival instant (isEqual ignores zone)
     * are equal; the first match wins, and -1 means none. The id is dereferenced for each stop, so
     * a null id can be passed only with an empty list.
     */
    private static int tryFindTrainStopInd(final ImmutableList trainDetailStops, final CmnTrains$TrainStopArrId trainStopArrId) {
        for (int i = 0; i < trainDetailStops.size(); i++) {
            final CmnTrains$TrainStop trainStop = (CmnTrains$TrainStop) trainDetailStops.get(i);
            if (trainStop.getKey() == trainStopArrId.getStationKey() &&
                    trainStop.getDateTime1Valid().isEqual(trainStopArrId.getArrDateTime())) return i;
        }
        return -1;
    }
}
