/*
 * Keeps the user's favourite and history lists for three record kinds (saved journey searches in
 * FjRecord, train lookups in TdRecord and stations in SdRecord) and stores them with a passenger
 * list in one file. Each of the six lists is an immutable list that is replaced whole while
 * holding the instance monitor, which is also the lock given to the file descriptor. The add
 * methods go through addRecords, which puts valid new records first with a fresh timestamp and
 * keeps older non-matching ones up to a cap. After a change, the file is written asynchronously
 * and a local broadcast reaches OnFavHistDbChangedReceiver subclasses. Matching uses titlesEquals
 * rather than equals, and read-side generators merge favourites and history into recommendations,
 * train suggestions and autocomplete places.
 */
package com.bellenor.cd.app.common;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bellenor.cd.api.base.BaseClasses$IPlace;
import com.bellenor.cd.api.base.BaseClasses$IStopId;
import com.bellenor.cd.api.base.BaseClasses$Place;
import com.bellenor.cd.api.base.BaseClasses$StopId;
import com.bellenor.cd.api.cmn.CmnAutocomplete$AcPlaceWtDistance;
import com.bellenor.cd.api.cmn.CmnCommon$ICmnContext;
import com.bellenor.cd.api.cmn.CmnCommon$ITrainIdDepArr;
import com.bellenor.cd.api.cmn.CmnCommon$TrainId;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjCommonParam;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjExtParam;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjPath;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjPlaceVia;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjPlaceViaId;
import com.bellenor.cd.api.cmn.CmnTrains$TrainSuggestion;
import com.bellenor.cd.api.cmn.CmnTrains$GetTrainDetailParam;
import com.bellenor.cd.api.cmn.CmnTrains$GetTrainDetailParamFromVa;
import com.bellenor.cd.api.cmn.CmnTrains$TrainHeader;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPassengerListData;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPriceRequest;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsGlobalListItemInfo;
import com.bellenor.cd.api.ipws.IpwsRefunds$IpwsChangeReservationConnectionParams;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.activity.FjDetailActivity2.FjDetailActivity2Param;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiBase$IApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.BaseBroadcastReceivers$BaseLocalReceiverProt;
import com.bellenor.liban.location.LocPoint;
import com.bellenor.liban.utils.FileUtils;
import com.bellenor.liban.utils.FileUtils.FileObjsStaticInfo;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableList.Builder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;

import static com.bellenor.liban.utils.EqualsUtils.equalsCheckNull;

public class FavHistDb {
    /**
     * Lets the shared helpers addRecords and removeRecord write their result back to whichever of
     * the six list fields the caller means. The helpers only receive the current list as a value
     * and cannot assign the field themselves. The raw ImmutableList parameter accepts any of the
     * three record types.
     */
    public interface IFavHistListSetter {
        public void setList(ImmutableList list);
    }
    /**
     * The contract the generic helpers rely on. titlesEquals is the identity used to deduplicate,
     * remove and test favourites. isValid filters records before they are stored or recommended.
     * cloneWithCurrTimeStamp re-stamps a record when it is added again, so it sorts as newest.
     */
    public interface IFavHistRecord extends ApiBase$IApiParcelable {
        public boolean titlesEquals(CmnCommon$ICmnContext cntx, IFavHistRecord rec);
        public boolean isValid();
        public IFavHistRecord cloneWithCurrTimeStamp();
    }
    
    /**
     * A saved journey search: start and end places, ordered via places, the search options and the
     * time it was last added. All fields are final, so every change produces a new instance.
     */
    public static class FjRecord extends ApiBase$ApiParcelable implements IFavHistRecord {
        /**
         * Used by readImmutableList when the database file is loaded. It rebuilds each record
         * through the data-reading constructor.
         */
        public static final ApiBase$ApiCreator<FjRecord> CREATOR = new ApiBase$ApiCreator<FjRecord>() {
            public FjRecord create(ApiDataIO$ApiDataInput data) {
                return new FjRecord(data);
            }
            public FjRecord[] newArray(int size) {
                return new FjRecord[size];
            }  
        };
        
        private final BaseClasses$IPlace from, to;
        private final ImmutableList<CmnFindJourneys$FjPlaceVia> vias;
        /**
         * Plain ints copied to and from FjExtParam. When older data lacks them, and in createFrom,
         * the defaults are -1 for maxInterchanges and minInterchangeTime, 0 for useBeds and 2 for
         * carrier.
         */
        private final int searchConnectionFlags, maxInterchanges, minInterchangeTime, useBeds, carrier;
        private final ImmutableList<Integer> trTypeIdsIpws, trTypeIdsCpp;
        /**
         * Milliseconds from System.currentTimeMillis at creation or refresh.
         * generateAcRecommendedPlaces sorts places by it, newest first.
         */
        private final long timeStamp;
        
        /**
         * Unpacks the FjExtParam getters into separate fields and stamps the current time.
         * createFjExtParam packs the same seven values back in the same order.
         */
        public FjRecord(BaseClasses$IPlace from, BaseClasses$IPlace to, ImmutableList<CmnFindJourneys$FjPlaceVia> vias, CmnFindJourneys$FjExtParam fjExtParam) {
            this(from, to, vias, 
                    fjExtParam.getSearchConnectionFlags(),
                    fjExtParam.getMaxInterchanges(),
                    fjExtParam.getMinInterchangeTime(),
                    fjExtParam.getUseBeds(),
                    fjExtParam.getCarrier(),
                    fjExtParam.getTrTypeIdsIpws(),
                    fjExtParam.getTrTypeIdsCpp());
        }
        public FjRecord(BaseClasses$IPlace from, BaseClasses$IPlace to, ImmutableList<CmnFindJourneys$FjPlaceVia> vias,
                int searchConnectionFlags, int maxInterchanges, int minInterchangeTime, int useBeds, int carrier,
                ImmutableList<Integer> trTypeIdsIpws, ImmutableList<Integer> trTypeIdsCpp) {
            this(from, to, vias, 
                    searchConnectionFlags, maxInterchanges, minInterchangeTime, useBeds, carrier,
                    trTypeIdsIpws, trTypeIdsCpp,
                    System.currentTimeMillis());
        }
        /**
         * The full constructor takes an explicit timestamp, so clones that are not refreshes, such
         * as reversed or place-replaced records, keep their original time.
         */
        private FjRecord(BaseClasses$IPlace from, BaseClasses$IPlace to, ImmutableList<CmnFindJourneys$FjPlaceVia> vias,
                int searchConnectionFlags, int maxInterchanges, int minInterchangeTime, int useBeds, int carrier,
                ImmutableList<Integer> trTypeIdsIpws, ImmutableList<Integer> trTypeIdsCpp, long timeStamp) {
            this.from = from;  this.to = to;  this.vias = vias;
            this.searchConnectionFlags = searchConnectionFlags;
            this.maxInterchanges = maxInterchanges;
            this.minInterchangeTime = minInterchangeTime;
            this.useBeds = useBeds;
            this.carrier = carrier;
            this.trTypeIdsIpws = trTypeIdsIpws;
            this.trTypeIdsCpp = trTypeIdsCpp;
            this.timeStamp = timeStamp;
        }
        /**
         * Reads fields in exactly the order save writes them. The version checks let files written
         * by older app versions load by substituting defaults for fields those versions did not
         * store. Example: data with version code 39 reads the flags and maxInterchanges (39 is at
         * least 37). It then takes the defaults -1, 0, 2 and two empty lists (39 is at most 39)
         * and reads the timestamp.
         */
        public FjRecord(ApiDataIO$ApiDataInput data) {
            from = (BaseClasses$IPlace)data.readParcelableWithName(); 
            to = (BaseClasses$IPlace)data.readParcelableWithName(); 
            vias = data.readImmutableList(CmnFindJourneys$FjPlaceVia.CREATOR);
            searchConnectionFlags = data.readInt();
            // maxInterchanges is only present in data written with version code 37 or higher.
            if (data.getDataAppVersionCode() < 37)
                maxInterchanges = -1;
            else 
                maxInterchanges = data.readInt();
            // Up to version code 39 none of the five fields below were stored, so nothing is read
            // for them and the stream stays aligned for the timestamp.
            if (data.getDataAppVersionCode() <= 39) {
                minInterchangeTime = -1;
                useBeds = 0;
                carrier = 2;
                trTypeIdsIpws = ImmutableList.of();
                trTypeIdsCpp = ImmutableList.of();
            }
            else {
                minInterchangeTime = data.readInt();
                useBeds = data.readInt();
                
                // carrier is read into a temporary because the stream order is carrier, then the
                // IPWS list, then the CPP list. Its final value is decided afterwards from the
                // version check.
                int carrierTmp = data.readInt();
                trTypeIdsIpws = data.readIntegers();
                // The CPP type list exists only in data from version code 218 onward.
                if (data.getDataAppVersionCode() <= 217)
                    trTypeIdsCpp = ImmutableList.of();
                else 
                    trTypeIdsCpp = data.readIntegers();
                // From version code 164 on, a stored 0 is kept as 0.
                if (data.getDataAppVersionCode() <= 163 && carrierTmp == 0)
                    carrier = 2; // older data stored 0 here, read it as carrier 2
                else
                    carrier  = carrierTmp;
            }
            // The timestamp is the last field in every layout.
            timeStamp = data.readLong();
        }
        
        /**
         * Always writes the newest layout with every field, so anything it writes is read by the
         * newest branches of the data constructor. Reordering here needs the same change there,
         * plus a version check for files already on disk.
         */
        public void save(ApiDataIO$ApiDataOutput data, int flags) {
            data.writeWithName(from, flags); 
            data.writeWithName(to, flags);
            data.write(vias, flags);
            data.write(searchConnectionFlags);
            data.write(maxInterchanges);
            data.write(minInterchangeTime);
            data.write(useBeds);
            data.write(carrier);
            data.writeIntegers(trTypeIdsIpws);
            data.writeIntegers(trTypeIdsCpp);
            data.write(timeStamp);
        }

        public BaseClasses$IPlace getFrom() { return from; }
        public BaseClasses$IPlace getTo() { return to; }
        public ImmutableList<CmnFindJourneys$FjPlaceVia> getVias() { return vias; }
        public int getSearchConnectionFlags() { return searchConnectionFlags; }
        public long getTimeStamp() { return timeStamp; }
        
        /**
         * Swaps in replacement places looked up in newPlaces by place id, but only for places
         * whose flags do not have bit value 2 set. A place missing from the map is kept. Returns
         * this itself when nothing changes; replacePlacesForTwoLinesAcSupport detects changes by
         * that identity. Example: from has flags 0 and its id is in the map, to has flags 2. The
         * result has the new from, the old to, the same vias and the same timestamp.
         */
        public FjRecord cloneWtPlacesWtTwoLinesAcSupportIfNeeded(HashMap<?, ? extends BaseClasses$IPlace> newPlaces) {
            BaseClasses$IPlace newFrom = null, newTo = null;
            ArrayList<CmnFindJourneys$FjPlaceVia> newVias = null;
            
            if ((from.getPlaceFlags() & 2) == 0)
                newFrom = newPlaces.get(from.getPlaceId());
            if ((to.getPlaceFlags() & 2) == 0)
                newTo = newPlaces.get(to.getPlaceId());
            // The first pass only decides whether any via will change. When none does, the
            // original vias list is reused instead of being rebuilt.
            for (CmnFindJourneys$FjPlaceVia via : vias) {
                if ((via.getPlace().getPlaceFlags() & 2) == 0 && newPlaces.containsKey(via.getPlace().getPlaceId())) {
                    newVias = new ArrayList<CmnFindJourneys$FjPlaceVia>();
                    break;
                }
            }
            if (newVias != null) {
                // The second pass keeps the via order and each via's interchange flag, replacing
                // only the place where the map has one.
                for (CmnFindJourneys$FjPlaceVia via : vias) {
                    if ((via.getPlace().getPlaceFlags() & 2) == 0) { 
                        BaseClasses$IPlace newPlace = newPlaces.get(via.getPlace().getPlaceId());
                        if (newPlace != null) {
                            newVias.add(new CmnFindJourneys$FjPlaceVia(newPlace, via.getIsPlaceOfInterchange()));
                            continue;
                        }
                    }
                    newVias.add(via);
                }
            }
            // Returning the same reference is what signals "unchanged" to the caller.
            if (newFrom == null && newTo == null && newVias == null)
                return this;
            else
                return cloneWtPlaces(newFrom != null ? newFrom : from, newTo != null ? newTo : to, newVias != null ? ImmutableList.copyOf(newVias) : vias);
        }
        private FjRecord cloneWtPlaces(BaseClasses$IPlace newFrom, BaseClasses$IPlace newTo, ImmutableList<CmnFindJourneys$FjPlaceVia> newVias) {
            return new FjRecord(newFrom, newTo, newVias,
                    searchConnectionFlags, maxInterchanges, minInterchangeTime, useBeds, carrier, trTypeIdsIpws, trTypeIdsCpp, timeStamp);
        }
        
        /**
         * Swaps from and to and reverses the via order, so a search A→B→C becomes C→B→A. Each via
         * keeps its own interchange flag, and the options and timestamp are unchanged.
         */
        public FjRecord cloneReversed() {
            ArrayList<CmnFindJourneys$FjPlaceVia> rVias = new ArrayList<CmnFindJourneys$FjPlaceVia>(vias);
            Collections.reverse(rVias);
            return new FjRecord(to, from, ImmutableList.copyOf(rVias),
                    searchConnectionFlags, maxInterchanges, minInterchangeTime, useBeds, carrier, trTypeIdsIpws, trTypeIdsCpp, timeStamp);
        }
        
        /**
         * Called by addRecords for every valid record being added, so re-adding an existing search
         * moves it to the present.
         */
        public FjRecord cloneWithCurrTimeStamp() {
            return new FjRecord(from, to, vias, 
                    searchConnectionFlags,
                    maxInterchanges,
                    minInterchangeTime,
                    useBeds,
                    carrier,
                    trTypeIdsIpws,
                    trTypeIdsCpp,
                    System.currentTimeMillis());
        }
        
        /**
         * Two journey records match when they have the same number of vias and each via at the
         * same position matches, as do from and to. Each place matches by full name or by place
         * id. Via order matters, so a reversed record does not match unless it is symmetric. Any
         * non-FjRecord gives false.
         */
        public boolean titlesEquals(CmnCommon$ICmnContext cntx, IFavHistRecord rec) {
            if (!(rec instanceof FjRecord)) return false;
            FjRecord r = (FjRecord)rec;
            if (vias.size() != r.vias.size()) return false;
            for (int i = 0; i < vias.size(); i++)
                if (!placeNameOrIdEquals(cntx, vias.get(i).getPlace(), r.vias.get(i).getPlace())) return false;
            return placeNameOrIdEquals(cntx, from, r.from) && placeNameOrIdEquals(cntx, to, r.to);
        }
        /**
         * Only the endpoints are checked; vias are not inspected.
         */
        public boolean isValid() {
            return from.canDisplayName() && to.canDisplayName();
        }
        
        private boolean placeNameOrIdEquals(CmnCommon$ICmnContext cntx, BaseClasses$IPlace p1, BaseClasses$IPlace p2) {
            // Either check alone is enough: two places with different ids but the same full name
            // count as equal, and so do two with the same id but different names.
            return p1.getFullName(cntx).equals(p2.getFullName(cntx)) ||
                    p1.getPlaceId().equals(p2.getPlaceId());
        }
        
        /**
         * Converts the stored places to ids for FjPath, keeping the via order and interchange
         * flags. It attaches the stored options through createFjExtParam.
         */
        public CmnFindJourneys$FjCommonParam createFjCommonParam(DateTime departureDate, boolean isPush, IpwsBuyProcess$IpwsPriceRequest priceRequestIpws) {
            ImmutableList.Builder<CmnFindJourneys$FjPlaceViaId> fjViaIds = ImmutableList.builder();
            for (CmnFindJourneys$FjPlaceVia via : vias)
                fjViaIds.add(new CmnFindJourneys$FjPlaceViaId(via.getPlace().getPlaceId(), via.getIsPlaceOfInterchange()));
            return new CmnFindJourneys$FjCommonParam(new CmnFindJourneys$FjPath(from.getPlaceId(), fjViaIds.build(), to.getPlaceId()),
                    departureDate, isPush, createFjExtParam(), priceRequestIpws);
        }
        public CmnFindJourneys$FjExtParam createFjExtParam() {
            return new CmnFindJourneys$FjExtParam(searchConnectionFlags,
                    maxInterchanges, minInterchangeTime, useBeds, carrier, trTypeIdsIpws, trTypeIdsCpp);
        }
        public FjDetailActivity2Param createFjDetailActivityParam(ImmutableList<? extends CmnCommon$ITrainIdDepArr> routeItems, IpwsBuyProcess$IpwsPriceRequest priceRequestIpws, String pushText) {
            // The departure time comes from the first route item, so routeItems must not be empty;
            // ImmutableList.get(0) throws on an empty list.
            DateTime initDepDateTime = routeItems.get(0).getDateTimeDep1();
            return new FjDetailActivity2Param(createFjCommonParam(initDepDateTime, false, priceRequestIpws), this, null, 0, 0, ImmutableList.<CmnCommon$ITrainIdDepArr>copyOf(routeItems), false, pushText);
        }
        
        /**
         * Builds a journey record from refund connection parameters. Every via is marked as not an
         * interchange place. The options get the same defaults used for old data: flags 0, -1, -1,
         * useBeds 0, carrier 2 and empty type lists. The timestamp is the current time.
         */
        public static FjRecord createFrom(IpwsRefunds$IpwsChangeReservationConnectionParams refundParam) {
            ImmutableList.Builder<CmnFindJourneys$FjPlaceVia> vias = ImmutableList.builder();
            for (IpwsCommon$IpwsGlobalListItemInfo via : refundParam.aoVia)
                vias.add(new CmnFindJourneys$FjPlaceVia(via, false));
            return new FjRecord(refundParam.oFrom, refundParam.oTo, vias.build(),
                    0,
                    -1, -1, 0, 2, ImmutableList.<Integer>of(), ImmutableList.<Integer>of());
        }
    }
    
    /**
     * A saved train: its TrainId plus display strings for type, name, number ids and description,
     * and the time it was last added.
     */
    public static class TdRecord extends ApiBase$ApiParcelable implements IFavHistRecord {
        public static final ApiBase$ApiCreator<TdRecord> CREATOR = new ApiBase$ApiCreator<TdRecord>() {
            public TdRecord create(ApiDataIO$ApiDataInput data) {
                return new TdRecord(data);
            }
            public TdRecord[] newArray(int size) {
                return new TdRecord[size];
            }  
        };
        
        private final CmnCommon$TrainId trainId;
        private final String type, name, numIds, desc;
        private final long timeStamp;
        
        /**
         * The parameter names differ from the fields: trTypeIner is stored as type and sdname as
         * name.
         */
        public TdRecord(CmnCommon$TrainId trainId, String trTypeIner, String sdname, String numIds, String desc) {
            this(trainId, trTypeIner, sdname, numIds, desc, System.currentTimeMillis());
        }
        private TdRecord(CmnCommon$TrainId trainId, String trTypeIner, String sdname, String numIds, String desc, long timeStamp) {
            this.trainId = trainId;  this.type = trTypeIner; this.name = sdname;  this.numIds = numIds;  this.desc = desc;  this.timeStamp = timeStamp;
        }
        /**
         * Reads in the same order save writes. numIds exists only in data from version code 307
         * on; older data gets an empty string.
         */
        public TdRecord(ApiDataIO$ApiDataInput data) {
            trainId = data.readObject(CmnCommon$TrainId.CREATOR);
            type = data.readString();
            name = data.readString();
            
            if (data.getDataAppVersionCode() <= 306)
                numIds = ""; 
            else
                numIds = data.readString();
            
            desc = data.readString();
            timeStamp = data.readLong();
        }
        
        public void save(ApiDataIO$ApiDataOutput data, int flags) {
            data.write(trainId, flags);
            data.write(type);
            data.write(name);
            data.write(numIds);
            data.write(desc);
            data.write(timeStamp);
        }
        
        public CmnCommon$TrainId getTrainId() { return trainId; }
        public String getType() { return type; }
        public String getName() { return name; }
        public String getNumIds() { return numIds; }
        public String getDesc() { return desc; }
        
        public TdRecord cloneWithCurrTimeStamp() {
            return new TdRecord(trainId, type, name, numIds, desc, System.currentTimeMillis());
        }
        
        /**
         * Matches when the train number (null-aware), type, name and numIds are all equal. Unlike
         * FjRecord and SdRecord, every part must match. desc and the timestamp are ignored.
         */
        public boolean titlesEquals(CmnCommon$ICmnContext cntx, IFavHistRecord rec) {
            if (!(rec instanceof TdRecord)) return false;
            TdRecord r = (TdRecord)rec;
            return equalsCheckNull(trainId.getTrainNumber(), r.getTrainId().getTrainNumber()) && equalsCheckNull(type, r.type) && equalsCheckNull(name, r.name) && equalsCheckNull(numIds, r.numIds); 
        }
        public boolean isValid() {
            // Valid when at least one of type, name or desc is non-empty and the train id's
            // transport detail reports isDefault.
            return (!TextUtils.isEmpty(type) || !TextUtils.isEmpty(name) || !TextUtils.isEmpty(desc)) && trainId.getTransportDetail().isDefault();
        }
        
        /**
         * If the passed date equals TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC, Joda's
         * no-argument DateMidnight replaces it with today's midnight in the default zone. The
         * train id is then cloned with that date, so the stored record is not changed.
         */
        public CmnTrains$GetTrainDetailParam createParam(DateMidnight defaultDateMidnightIfMinValue) {
            if (defaultDateMidnightIfMinValue.equals(TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC)) defaultDateMidnightIfMinValue = new DateMidnight(); 
            CmnCommon$TrainId tmpTrainId = trainId.clone(defaultDateMidnightIfMinValue);
            return new CmnTrains$GetTrainDetailParamFromVa("", tmpTrainId, false, true);
        }
    }
    /**
     * A saved station, identified by a numeric key and a name, with the time it was last added.
     */
    public static class SdRecord extends ApiBase$ApiParcelable implements IFavHistRecord {
        public static final ApiBase$ApiCreator<SdRecord> CREATOR = new ApiBase$ApiCreator<SdRecord>() {
            public SdRecord create(ApiDataIO$ApiDataInput data) {
                return new SdRecord(data);
            }
            public SdRecord[] newArray(int size) {
                return new SdRecord[size];
            }  
        };
        
        private final long stationKey;
        private final String stationName;
        private final long timeStamp;
        
        public SdRecord(long stationKey, String stationName) {
            this(stationKey, stationName, System.currentTimeMillis());
        }
        private SdRecord(long stationKey, String stationName, long timeStamp) {
            this.stationKey = stationKey; this.stationName = stationName;  this.timeStamp = timeStamp;
        }
        public SdRecord(ApiDataIO$ApiDataInput data) {
            stationKey = data.readLong();
            stationName = data.readString();
            timeStamp = data.readLong();
        }
        
        public void save(ApiDataIO$ApiDataOutput data, int flags) {
            data.write(stationKey);
            data.write(stationName);
            data.write(timeStamp);
        }
        
        public long getStationKey() { return stationKey; }
        public String getStationName() { return stationName; }
        public long getTimeStamp() { return timeStamp; }
        
        public SdRecord cloneWithCurrTimeStamp() {
            return new SdRecord(stationKey, stationName, System.currentTimeMillis());
        }
        
        public boolean titlesEquals(CmnCommon$ICmnContext cntx, IFavHistRecord rec) {
            if (!(rec instanceof SdRecord)) return false;
            SdRecord r = (SdRecord)rec;
            // Matches when the names are equal or the keys are equal. stationName must be non-null
            // here, because equals is called on it.
            return stationName.equals(r.getStationName()) || stationKey == r.stationKey;
        }
        public boolean isValid() {
            // Records with a null or empty name are rejected by addRecords and skipped by
            // generateRecommendedRecs and the autocomplete generator.
            return !TextUtils.isEmpty(stationName) ;
        }
    }
    
    /**
     * Pairs a place with the timestamp of the record it came from and a running counter, so
     * sorting gives newest records first. Within one timestamp, places stay in the order they were
     * collected. Example: timestamp 200 with key 5 sorts before timestamp 100 with key 0. From,
     * via and to of one record (keys 3, 4, 5) keep that order.
     */
    private static class PlaceWrp implements Comparable<PlaceWrp> {
        public final BaseClasses$IPlace place;
        public final long timeStamp;
        public final int secondaryKey;
        
        public PlaceWrp(BaseClasses$IPlace place, long timeStamp, int secondaryKey) {
            this.place = place;  this.timeStamp = timeStamp;  this.secondaryKey = secondaryKey;
        }
        public int compareTo(PlaceWrp rhs) {
            if (timeStamp != rhs.timeStamp)
                return timeStamp > rhs.timeStamp ? -1 : 1;
            else if (secondaryKey != rhs.secondaryKey)
                return secondaryKey < rhs.secondaryKey ? -1 : 1;
            else
                return 0;
        }
    }
    
    /**
     * A local broadcast listener for changes to the database. Subclasses implement
     * onFavHistDbChanged. The add, remove, set, clear and place-replacement methods broadcast;
     * setPassengerListData does not.
     */
    public static abstract class OnFavHistDbChangedReceiver extends BaseBroadcastReceivers$BaseLocalReceiverProt {
        private static final String ACTION = OnFavHistDbChangedReceiver.class.getName()+ ".ACTION";
        
        public OnFavHistDbChangedReceiver() {
            super(ACTION);
        }
        
        /**
         * On successful registration, when readAndRunValueFirst is true, calls
         * onFavHistDbChanged(false) at once so the caller can load the current lists without
         * waiting for a change. If super.register fails it returns false and skips the callback.
         */
        public boolean register(Context context, boolean readAndRunValueFirst) {
            if (super.register(context)) {
                if (readAndRunValueFirst) onFavHistDbChanged(false);
                return true;
            } else
                return false;
        }
        
        /**
         * afterFavsSetted is true only from setFjFavs, setTdFavs and setSdFavs; every other sender
         * in this class passes false.
         */
        public static void sendBroadcast(Context context, boolean afterFavsSetted) {
            BaseBroadcastReceivers$BaseLocalReceiverProt.sendBroadcast(context, new Intent(ACTION).putExtra("afterSetFavsCalled", afterFavsSetted));
        }
        
        public abstract void onFavHistDbChanged(boolean afterFavsSetted);
        
        public void onReceiveRegistered(Context context, Intent intent) {
            // An intent without the extra is read as false.
            onFavHistDbChanged(intent.getBooleanExtra("afterSetFavsCalled", false));
        }
    }
    
	private final Context context;
	private GlobalContext gct;
	
	/**
	 * Each list is replaced whole and never changed in place, so the getters can return the field
	 * directly. Only the assignment needs the lock.
	 */
	private ImmutableList<FjRecord> fjFav = ImmutableList.of(), fjHist = ImmutableList.of();
	private ImmutableList<TdRecord> tdFav = ImmutableList.of(), tdHist = ImmutableList.of();
	private ImmutableList<SdRecord> sdFav = ImmutableList.of(), sdHist = ImmutableList.of();
	/**
	 * Incremented on every addFjHist call, even when none of the records are valid, and stored in
	 * the file.
	 */
	private int fjHistAddCount = 0;
	private IpwsBuyProcess$IpwsPassengerListData passengerListData = IpwsBuyProcess$IpwsPassengerListData.DEFAULT;
	
	/**
	 * Describes how the whole database is read from and written to FavHistDb.obj. Its lock is
	 * getLock(), which is this, so file access is synchronized with the synchronized methods
	 * below. Its callbacks assign the outer fields directly.
	 */
	private final FileObjsStaticInfo info = new FileObjsStaticInfo(getLock(), "FavHistDb.obj", 21) {
        // Used when no stored data is loaded; it resets every field to the same values as the
        // field initializers.
        public void setDefaults() {
            fjFav = ImmutableList.of();
            fjHist = ImmutableList.of();
            tdFav = ImmutableList.of();
            tdHist = ImmutableList.of();
            sdFav = ImmutableList.of();
            sdHist = ImmutableList.of();
            fjHistAddCount = 0;
            passengerListData = IpwsBuyProcess$IpwsPassengerListData.DEFAULT;
        }
        // Reads in exactly the order writeObjects writes. fjHistAddCount exists only in data newer
        // than version code 56, and passengerListData only from version code 162.
        public void readObjects(ApiDataIO$ApiDataInput data) {
            fjFav = data.readImmutableList(FjRecord.CREATOR);
            fjHist = data.readImmutableList(FjRecord.CREATOR);
            tdFav = data.readImmutableList(TdRecord.CREATOR);
            tdHist = data.readImmutableList(TdRecord.CREATOR);
            sdFav = data.readImmutableList(SdRecord.CREATOR);
            sdHist = data.readImmutableList(SdRecord.CREATOR);
            fjHistAddCount = data.getDataAppVersionCode() <= 56 ? 0 : data.readInt();
            passengerListData = data.getDataAppVersionCode() < 162 ? IpwsBuyProcess$IpwsPassengerListData.DEFAULT : data.readObject(IpwsBuyProcess$IpwsPassengerListData.CREATOR);
        }
        public void writeObjects(ApiDataIO$ApiDataOutput data) {
            // Each list is written with flags 0.
            data.write(fjFav, 0);
            data.write(fjHist, 0);
            data.write(tdFav, 0);
            data.write(tdHist, 0);
            data.write(sdFav, 0);
            data.write(sdHist, 0);
            data.write(fjHistAddCount);
            data.write(passengerListData, 0);
        }
        
        // Maps a stored version code to the one the readers should assume: below 5 gives 0,
        // exactly 5 gives 21, and anything else gives 37.
        public int resolveAppVersionCodeLegacy(int dataAppVersionCode) {
            if (dataAppVersionCode < 5) return 0;
            if (dataAppVersionCode < 6) return 21;
            return 37;
        }
	};
	
	/**
	 * Writes all objects described by info in the background; every change below assigns the new
	 * fields before calling it.
	 */
	private void flushAsync() { FileUtils.writeObjsToFileAsync(info); }
	
	/**
	 * Field initializers run before this body, so info exists when the file is read here,
	 * synchronously, during construction.
	 */
	public FavHistDb(GlobalContext gct) {
	    this.context = gct.getAndroidContext();
	    this.gct = gct;
	    FileUtils.readObjsFromFile(context, info);
	}
	
	/**
	 * Returning this makes the synchronized methods and the file helper share one monitor.
	 */
	public Object getLock() { return this; }
	
	public synchronized ImmutableList<FjRecord> getFjFav() { return fjFav; }
	public synchronized ImmutableList<TdRecord> getTdFav() { return tdFav; }
	public synchronized ImmutableList<SdRecord> getSdFav() { return sdFav; }
	
	public synchronized int getFjHistAddCount() { return fjHistAddCount; } 
	
	public synchronized IpwsBuyProcess$IpwsPassengerListData getPassengerListData() { return passengerListData; }
	
	public synchronized boolean hasAnyFavItems() { return !fjFav.isEmpty() || !tdFav.isEmpty() || !sdFav.isEmpty(); }
	public synchronized boolean hasAnyHistItems() { return !fjHist.isEmpty() || !tdHist.isEmpty() || !sdHist.isEmpty(); }
	
	/**
	 * The recommended lists are history records that match no favourite and pass isValid, in
	 * history order.
	 */
	public synchronized ImmutableList<FjRecord> generateFjRecommended() { return generateRecommendedRecs(fjHist, fjFav); }
	public synchronized ImmutableList<TdRecord> generateTdRecommended() { return generateRecommendedRecs(tdHist, tdFav); }
	public synchronized ImmutableList<SdRecord> generateSdRecommended() { return generateRecommendedRecs(sdHist, sdFav); }
	
	/**
	 * Builds autocomplete suggestions. Nearby places come first, in their given order. Then come
	 * places from favourite and history journeys and stations, newest first. Any place whose full
	 * name or id has already appeared is skipped. displayStopsOnly restricts journey places to
	 * stop ids; station records are always built with a StopId.
	 */
	public synchronized ImmutableList<BaseClasses$IPlace> generateAcRecommendedPlaces(ImmutableList<CmnAutocomplete$AcPlaceWtDistance> nearDistancePlaces, boolean displayStopsOnly) {
	    int secondaryKeyTmp = 0;
	    ArrayList<PlaceWrp> recs = new ArrayList<FavHistDb.PlaceWrp>();
	    // Favourites are walked before history, so at equal timestamps the smaller secondary key
	    // puts favourite places first.
	    for (FjRecord rec : combine(fjFav, fjHist)) { //fjRek = from + vias + to
	        addPlace(rec.getFrom(), displayStopsOnly, recs, rec.getTimeStamp(), secondaryKeyTmp++);
	        for (CmnFindJourneys$FjPlaceVia via : rec.getVias())
	            addPlace(via.getPlace(), displayStopsOnly, recs, rec.getTimeStamp(), secondaryKeyTmp++);
	        addPlace(rec.getTo(), displayStopsOnly, recs, rec.getTimeStamp(), secondaryKeyTmp++);
	    }
	    for (SdRecord rec : combine(sdFav, sdHist)) {
	        if (rec.isValid())
	            recs.add(new PlaceWrp(new BaseClasses$Place(new BaseClasses$StopId(rec.getStationKey()), rec.getStationName(), LocPoint.INVALID, "", "", 0, 0), rec.getTimeStamp(), secondaryKeyTmp++));
	    }
        Collections.sort(recs); //nejdrive posledni
	    
        // A place is dropped if either its full name or its id was already taken, the same
        // either-or rule FjRecord and SdRecord use in titlesEquals.
        HashSet<String> fullnameContains = new HashSet<String>();
        HashSet<Object> placeIdContains = new HashSet<Object>();
        Builder<BaseClasses$IPlace> places = ImmutableList.builder();
	    
	    //pozice jsou navrch
	    for (CmnAutocomplete$AcPlaceWtDistance r : nearDistancePlaces) {
	        String fullName = r.getPlace().getFullName(gct);
	        if (!fullnameContains.contains(fullName) && !placeIdContains.contains(r.getPlace().getPlaceId())) {
                fullnameContains.add(fullName);
                placeIdContains.add(r.getPlace().getPlaceId());
	            places.add(r.getPlace());
	        }
	    }
	    
	    //oblibe a historie
	    for (PlaceWrp r : recs) {
            String fullName = r.place.getFullName(gct);
            if (!fullnameContains.contains(fullName) && !placeIdContains.contains(r.place.getPlaceId())) {
                fullnameContains.add(fullName);
                placeIdContains.add(r.place.getPlaceId());
                places.add(r.place);
            }
	    }
	    
	    return places.build();
	}
	
	/**
	 * Lists every favourite and then every history train as a suggestion with its train id moved
	 * to depDate. There is no deduplication or isValid filter here, so a train in both lists
	 * appears twice.
	 */
	public synchronized ImmutableList<CmnTrains$TrainSuggestion> generateTrainSuggestions(DateMidnight depDate) {
	    Builder<CmnTrains$TrainSuggestion> ret = ImmutableList.builder();
        for (TdRecord rec : combine(tdFav, tdHist))
            ret.add(new CmnTrains$TrainSuggestion(new CmnTrains$TrainHeader("", rec.getTrainId().clone(depDate), rec.getType(), rec.getName(), rec.getNumIds()), rec.getDesc()));
	    return ret.build();
	}
	
	public synchronized void addFjHist(List<FjRecord> fjRecords) {
	    // The counter goes up before the merge, on every call.
	    fjHistAddCount++;
	    // History lists are capped at 6 entries and favourite lists at 10 through addRecords.
	    addRecords(fjRecords, 6, fjHist, new IFavHistListSetter() {
            @Override
            public void setList(ImmutableList list) {
                fjHist = list;
            }  
	    });
	}
	public synchronized void addFjFav(List<FjRecord> fjRecords) {
        addRecords(fjRecords, 10, fjFav, new IFavHistListSetter() {
            @Override
            public void setList(ImmutableList list) {
                fjFav = list;
            }  
        });
	}
	/**
	 * Removes every favourite journey that matches rec by titlesEquals, not only the identical
	 * object.
	 */
	public synchronized void removeFjFav(FjRecord rec) {
	    removeRecord(rec, fjFav, new IFavHistListSetter() {
            @Override
            public void setList(ImmutableList list) {
                fjFav = list;
            }  
	    });
	}
	/**
	 * Stores the list exactly as given, with no validity check, deduplication or cap. It
	 * broadcasts with true so listeners can tell a bulk set from other changes.
	 */
	public synchronized void setFjFavs(ImmutableList<FjRecord> favs) {
	    fjFav = favs;
	    flushAsync();
        OnFavHistDbChangedReceiver.sendBroadcast(context, true);
	}
	public synchronized boolean isFjInFav(FjRecord fjRek) { return isInFav(fjFav, fjRek); }
	
    public synchronized void addTdHist(List<TdRecord> recs) {
        addRecords(recs, 6, tdHist, new IFavHistListSetter() {
            @Override
            public void setList(ImmutableList list) {
                tdHist = list;
            }  
        });
    }
    public synchronized void addTdFav(List<TdRecord> recs) {
        addRecords(recs, 10, tdFav, new IFavHistListSetter() {
            @Override
            public void setList(ImmutableList list) {
                tdFav = list;
            }  
        });
    }
    public synchronized void removeTdFav(TdRecord rec) {
        removeRecord(rec, tdFav, new IFavHistListSetter() {
            @Override
            public void setList(ImmutableList list) {
                tdFav = list;
            }  
        });
    }
    public synchronized void setTdFavs(ImmutableList<TdRecord> favs) {
        tdFav = favs;
        flushAsync();
        OnFavHistDbChangedReceiver.sendBroadcast(context, true);
    }
    public synchronized boolean isTdInFav(TdRecord fjRek) { return isInFav(tdFav, fjRek); }	
    
    public synchronized void addSdHist(List<SdRecord> recs) {
        addRecords(recs, 6, sdHist, new IFavHistListSetter() {
            @Override
            public void setList(ImmutableList set) {
                sdHist = set;
            }  
        });
    }
    public synchronized void addSdFav(List<SdRecord> recs) {
        addRecords(recs, 10, sdFav, new IFavHistListSetter() {
            @Override
            public void setList(ImmutableList set) {
                sdFav = set;
            }  
        });
    }
    public synchronized void removeSdFav(SdRecord rec) {
        removeRecord(rec, sdFav, new IFavHistListSetter() {
            @Override
            public void setList(ImmutableList set) {
                sdFav = set;
            }  
        });
    }
    
    public synchronized void setSdFavs(ImmutableList<SdRecord> favs) {
        sdFav = favs;
        flushAsync();
        OnFavHistDbChangedReceiver.sendBroadcast(context, true);
    }
    
    public synchronized boolean isSdInFav(SdRecord fjRek) { return isInFav(sdFav, fjRek); }   
	
	/**
	 * Writes and broadcasts only when at least one favourite list was non-empty; history is
	 * untouched.
	 */
	public synchronized void clearAllFavItems() {
	    if (hasAnyFavItems()) {
            fjFav = ImmutableList.of();
            tdFav = ImmutableList.of();
            sdFav = ImmutableList.of();
            flushAsync();
            OnFavHistDbChangedReceiver.sendBroadcast(context, false);
	    }
	}
	
    /**
     * Writes and broadcasts only when at least one history list was non-empty; favourites are
     * untouched.
     */
    public synchronized void clearAllHistItems() {
        if (hasAnyHistItems()) {
            fjHist = ImmutableList.of();
            tdHist = ImmutableList.of();
            sdHist = ImmutableList.of();
            flushAsync();
            OnFavHistDbChangedReceiver.sendBroadcast(context, false);
        }
    }
    
    /**
     * Runs the place replacement over every favourite and history journey. Both lists are always
     * rebuilt, but they are assigned only if at least one record came back as a new object. This
     * gives one file write and one broadcast for both lists.
     */
    public synchronized void replacePlacesForTwoLinesAcSupport(HashMap<?, ? extends BaseClasses$IPlace> newPlaces) {
        //fjFav
        boolean changed = false;
        Builder<FjRecord> fjFavBuilder = ImmutableList.builder();
        for (FjRecord r : fjFav) {
            FjRecord newR = r.cloneWtPlacesWtTwoLinesAcSupportIfNeeded(newPlaces);
            if (newR != r)
                changed = true;
            fjFavBuilder.add(newR);
        }
        //fjHist
        Builder<FjRecord> fjHistBuilder = ImmutableList.builder();
        for (FjRecord r : fjHist) {
            FjRecord newR = r.cloneWtPlacesWtTwoLinesAcSupportIfNeeded(newPlaces);
            if (newR != r)
                changed = true;
            fjHistBuilder.add(newR);
        }
        
        if (changed) {
            fjFav = fjFavBuilder.build();
            fjHist = fjHistBuilder.build();
            
            flushAsync();
            OnFavHistDbChangedReceiver.sendBroadcast(context, false);
        }
    }
    
    public synchronized void setPassengerListData(IpwsBuyProcess$IpwsPassengerListData newPassengerListData) {
        // Compares references, so passing the same object skips the write. No broadcast is sent in
        // either case.
        if (passengerListData != newPassengerListData) {
            passengerListData = newPassengerListData;
            flushAsync();
        }
    }
	
	/**
	 * Merges new records into a list. Valid new records come first, in the given order, each
	 * re-stamped with the current time. Existing records that match none of the new ones follow in
	 * their current order, until the list reaches maxItemsCount. The cap only limits old records,
	 * so more valid new records than the cap are all kept. Example: history A–F with cap 6, adding
	 * G gives G, A, B, C, D, E, and F is dropped.
	 */
	private void addRecords(List<? extends IFavHistRecord> newRecords, int maxItemsCount, ImmutableList<? extends IFavHistRecord> currRecords, IFavHistListSetter listSetter) {
	    //nejdrive pridame uzivatelem zadane
	    ArrayList<IFavHistRecord> recs = new ArrayList<IFavHistRecord>();
	    for (IFavHistRecord rec : newRecords) {
	        if (rec.isValid()) {
	            rec = rec.cloneWithCurrTimeStamp();
                recs.add(rec);
	        }
	    }
	    //potom, kdyz je misto, pridame ty predchozi, ktere uz nejsou
	    for (IFavHistRecord currRec : currRecords) {
	        boolean equals = false;
	        // Old records are compared with all passed records, including invalid ones, so an
	        // invalid new record still removes a matching old entry.
	        for (IFavHistRecord rec : newRecords)
	            if (rec.titlesEquals(gct, currRec)) {
	                equals = true;
	                break;
	            }
	        if (!equals) {
	            recs.add(currRec);
	            // The size is checked after each addition, so the loop stops as soon as the list
	            // holds maxItemsCount entries.
	            if (recs.size() >= maxItemsCount) break;
	        }
	    }
	    // The caller's setter assigns the matching field; the file write and broadcast follow, in
	    // that order.
	    listSetter.setList(ImmutableList.copyOf(recs));
        flushAsync();
        OnFavHistDbChangedReceiver.sendBroadcast(context, false);
	}
	
	/**
	 * Drops every current record that matches rec by titlesEquals. When nothing matched, the list,
	 * file and listeners are left untouched.
	 */
	private void removeRecord(IFavHistRecord rec, ImmutableList<? extends IFavHistRecord> currRecords, IFavHistListSetter listSetter) {
        boolean removed = false;
        Builder<IFavHistRecord> ret = ImmutableList.builder();
        for (IFavHistRecord fjRek1 : currRecords) {
            if (!rec.titlesEquals(gct, fjRek1))
                ret.add(fjRek1);
            else
                removed = true;
        }
        if (removed) {
            listSetter.setList(ret.build());
            flushAsync();
            OnFavHistDbChangedReceiver.sendBroadcast(context, false);
        }
	}
	
	/**
	 * The labelled continue skips a history record as soon as any favourite matches it. Only
	 * records that pass isValid are kept, in history order.
	 */
	private <T extends IFavHistRecord> ImmutableList<T> generateRecommendedRecs(ImmutableList<T> hist, ImmutableList<? extends IFavHistRecord> fav) {
	    Builder<T> ret = ImmutableList.builder();
	    histLoop: for (T fjHistRek : hist) {
	        for (IFavHistRecord fjFavRek : fav)
	            if (fjHistRek.titlesEquals(gct, fjFavRek)) continue histLoop;
	        if (fjHistRek.isValid()) ret.add(fjHistRek); 
	    }
	    return ret.build();
	}
	
	/**
	 * True when any favourite matches by titlesEquals. An empty list gives false.
	 */
	private boolean isInFav(ImmutableList<? extends IFavHistRecord> fav, IFavHistRecord fjRek1) {
	    for (IFavHistRecord fjRek2 : fav)
	        if (fjRek1.titlesEquals(gct, fjRek2))
	            return true;
	    return false;
	}
	
    /**
     * Returns a new list with all of a followed by all of b; callers pass favourites first.
     */
    private <T extends IFavHistRecord> ArrayList<T> combine(ImmutableList<? extends T> a, ImmutableList<? extends T> b) {
        ArrayList<T> ret = new ArrayList<T>(a);
        ret.addAll(b);
        return ret;
    }
    private void addPlace(BaseClasses$IPlace place, boolean displayStopsOnly, ArrayList<PlaceWrp> recs, long timeStamp, int secondaryKey) {
        // With displayStopsOnly false every place is kept; otherwise only places whose id is a
        // stop id.
        if (!displayStopsOnly || place.getPlaceId() instanceof BaseClasses$IStopId)
            recs.add(new PlaceWrp(place, timeStamp, secondaryKey));
    }
}
