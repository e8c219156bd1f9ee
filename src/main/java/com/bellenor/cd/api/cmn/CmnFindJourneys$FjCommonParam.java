/*
 * Holds the inputs of one journey search (path, start time, direction, extended options, price
 * request, time bounds, offline start time and offset), stores and restores them with reading that
 * depends on the data app version code, and turns them into a native parameter object. createInCpp
 * builds native place lists for origin, via places and destination, one per-timetable parameter
 * object for each timetable of the group, and a top-level parameter object. Every native child it
 * creates is collected in a resources list that is attached to the returned object, so disposing
 * that object also frees the children. The clone methods derive parameters for paging to later or
 * earlier journeys and for a changed price request.
 */
package com.bellenor.cd.api.cmn;

import com.bellenor.cd.api.base.BaseClasses$IPlaceId;
import com.bellenor.cd.api.cpp.CppCommon$CppContextWrp;
import com.bellenor.cd.api.cpp.CppGroups$CppGroup;
import com.bellenor.cd.api.cpp.CppNatObjects$CppDisposer;
import com.bellenor.cd.api.cpp.CppNatObjects$CppNatObjImpl;
import com.bellenor.cd.api.cpp.CppNatObjects$ICppExplDisposable;
import com.bellenor.cd.api.cpp.CppNatObjects$ICppNatObj;
import com.bellenor.cd.api.cpp.CppPlaces$CppGroupPoi;
import com.bellenor.cd.api.cpp.CppUtils$CppDateTimeUtils;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPriceRequest;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskParam;
import com.bellenor.liban.utils.EqualsUtils;
import com.bellenor.liban.utils.LogUtils;
import com.bellenor.tt.cg.an.wrp.WrpFindJourneysAlg;
import com.bellenor.tt.cg.an.wrp.WrpTtBase;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.joda.time.DateTime;

public class CmnFindJourneys$FjCommonParam extends ApiBase$ApiParcelable {

	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
		@Override public CmnFindJourneys$FjCommonParam create(ApiDataIO$ApiDataInput inp) { return new CmnFindJourneys$FjCommonParam(inp); }
		@Override public CmnFindJourneys$FjCommonParam[] newArray(int size) { return new CmnFindJourneys$FjCommonParam[size]; }
	};

	/**
	 * Package-private so createInCpp and the place getters read it directly.
	 */
	final CmnFindJourneys$FjPath path;

	private final DateTime startDateTime;
	private final boolean byArrival;
	final CmnFindJourneys$FjExtParam extParam;
	final IpwsBuyProcess$IpwsPriceRequest priceRequest;
	private final DateTime fromDepartLowerBound;
	private final DateTime fromDepartUpperBound;
	private final DateTime toArriveUpperBound;
	/**
	 * This value and the offset below are what createInCpp passes to native code as the search
	 * start, not startDateTime.
	 */
	private final DateTime startDateTimeForOffline;
	private final int usableJourneysStartTimeOffset;

	/**
	 * Bounds default to MIN_VALUE_DATE_TIME_UTC, the offline start equals startDateTime and the
	 * offset is 0.
	 */
	public CmnFindJourneys$FjCommonParam(CmnFindJourneys$FjPath path, DateTime startDateTime, boolean byArrival, CmnFindJourneys$FjExtParam extParam, IpwsBuyProcess$IpwsPriceRequest priceRequest) {
		this(path, startDateTime, byArrival, extParam, priceRequest, TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC,
						TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC, TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC, startDateTime, 0);
	}

	public CmnFindJourneys$FjCommonParam(CmnFindJourneys$FjPath path, DateTime startDateTime, boolean byArrival, CmnFindJourneys$FjExtParam extParam, IpwsBuyProcess$IpwsPriceRequest priceRequest,
						 DateTime fromDepartLowerBound, DateTime fromDepartUpperBound, DateTime toArriveUpperBound,
						 DateTime startDateTimeForOffline, int usableJourneysStartTimeOffset) {
		this.path = path;
		this.startDateTime = startDateTime;
		this.byArrival = byArrival;
		this.extParam = extParam;
		this.priceRequest = priceRequest;
		this.fromDepartLowerBound = fromDepartLowerBound;
		this.fromDepartUpperBound = fromDepartUpperBound;
		this.toArriveUpperBound = toArriveUpperBound;
		this.startDateTimeForOffline = startDateTimeForOffline;
		this.usableJourneysStartTimeOffset = usableJourneysStartTimeOffset;
	}

	/**
	 * Fields are read in the order save writes them; older data lacks some fields, which then get
	 * defaults without consuming input. At version code 101 or below the path was stored as three
	 * separate items (from, via list, to), below 162 no price request was stored, and at 217 or
	 * below the offline start copies startDateTime and the offset is 0.
	 */
	public CmnFindJourneys$FjCommonParam(ApiDataIO$ApiDataInput inp) {
		if (inp.getDataAppVersionCode() <= 101) {
			path = new CmnFindJourneys$FjPath((BaseClasses$IPlaceId)inp.readParcelableWithName(), inp.readImmutableListWithNames(), (BaseClasses$IPlaceId)inp.readParcelableWithName());
		} else {
			path = (CmnFindJourneys$FjPath)inp.readObject(CmnFindJourneys$FjPath.CREATOR);
		}
		startDateTime = inp.readDateTime();
		byArrival = inp.readBoolean();
		extParam = (CmnFindJourneys$FjExtParam)inp.readObject(CmnFindJourneys$FjExtParam.CREATOR);
		if (inp.getDataAppVersionCode() < 162) {
			priceRequest = IpwsBuyProcess$IpwsPriceRequest.DEFAULT;
		} else {
			priceRequest = (IpwsBuyProcess$IpwsPriceRequest)inp.readObject(IpwsBuyProcess$IpwsPriceRequest.CREATOR);
		}
		fromDepartLowerBound = inp.readDateTime();
		fromDepartUpperBound = inp.readDateTime();
		toArriveUpperBound = inp.readDateTime();
		if (inp.getDataAppVersionCode() <= 217) {
			startDateTimeForOffline = startDateTime;
			usableJourneysStartTimeOffset = 0;
		} else {
			startDateTimeForOffline = inp.readDateTime();
			usableJourneysStartTimeOffset = inp.readInt();
		}
	}

	/**
	 * The write order must match the reading constructor for current data; reordering or removing
	 * a write breaks reading of stored objects.
	 */
	@Override
	public void save(ApiDataIO$ApiDataOutput out, int flags) {
		out.write(path, flags);
		out.write(startDateTime);
		out.write(byArrival);
		out.write(extParam, flags);
		out.write(priceRequest, flags);
		out.write(fromDepartLowerBound);
		out.write(fromDepartUpperBound);
		out.write(toArriveUpperBound);
		out.write(startDateTimeForOffline);
		out.write(usableJourneysStartTimeOffset);
	}

	public BaseClasses$IPlaceId getPlaceFrom() { return path.placeFrom; }
	public ImmutableList<CmnFindJourneys$FjPlaceViaId> getPlacesVia() { return path.placesVia; }
	public BaseClasses$IPlaceId getPlaceTo() { return path.placeTo; }

	public DateTime getStartDateTime() { return startDateTime; }
	public boolean getByArrival() { return byArrival; }
	public CmnFindJourneys$FjExtParam getExtParam() { return extParam; }
	public IpwsBuyProcess$IpwsPriceRequest getPriceRequest() { return priceRequest; }
	public DateTime getFromDepartLowerBound() { return fromDepartLowerBound; }
	public DateTime getFromDepartUpperBound() { return fromDepartUpperBound; }
	public DateTime getToArriveUpperBound() { return toArriveUpperBound; }

	/**
	 * Combines every field that equals compares, so equal objects hash alike.
	 */
	@Override
	public int hashCode() {
		int hash = 17;
		hash = 29 * hash + EqualsUtils.hashCodeCheckNull(path);
		hash = 29 * hash + EqualsUtils.hashCodeCheckNull(startDateTime);
		hash = 29 * hash + (byArrival ? 1 : 0);
		hash = 29 * hash + EqualsUtils.hashCodeCheckNull(extParam);
		hash = 29 * hash + EqualsUtils.hashCodeCheckNull(priceRequest);
		hash = 29 * hash + EqualsUtils.hashCodeCheckNull(fromDepartLowerBound);
		hash = 29 * hash + EqualsUtils.hashCodeCheckNull(fromDepartUpperBound);
		hash = 29 * hash + EqualsUtils.hashCodeCheckNull(toArriveUpperBound);
		hash = 29 * hash + EqualsUtils.hashCodeCheckNull(startDateTimeForOffline);
		hash = 29 * hash + EqualsUtils.hashCodeCheckNull(usableJourneysStartTimeOffset);
		return hash;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof CmnFindJourneys$FjCommonParam))
			return false;
		CmnFindJourneys$FjCommonParam tmp = (CmnFindJourneys$FjCommonParam)obj;
		return EqualsUtils.equalsCheckNull(path, tmp.path)
				&& EqualsUtils.equalsCheckNull(startDateTime, tmp.startDateTime)
				&& byArrival == tmp.byArrival
				&& EqualsUtils.equalsCheckNull(extParam, tmp.extParam)
				&& EqualsUtils.equalsCheckNull(priceRequest, tmp.priceRequest)
				&& EqualsUtils.equalsCheckNull(fromDepartLowerBound, tmp.fromDepartLowerBound)
				&& EqualsUtils.equalsCheckNull(fromDepartUpperBound, tmp.fromDepartUpperBound)
				&& EqualsUtils.equalsCheckNull(toArriveUpperBound, tmp.toArriveUpperBound)
				&& EqualsUtils.equalsCheckNull(startDateTimeForOffline, tmp.startDateTimeForOffline)
				&& EqualsUtils.equalsCheckNull(usableJourneysStartTimeOffset, tmp.usableJourneysStartTimeOffset);
	}

	/**
	 * Pages forward by departure. Example: maxStartDateTimeShown 10:00 and numJourneys 3 give
	 * start 10:01, byArrival false, offline start 09:58 (10:00 minus 2 minutes) and offset 3.
	 */
	public CmnFindJourneys$FjCommonParam cloneForNextJourneys(DateTime maxStartDateTimeShown, int numJourneys) {
		return new CmnFindJourneys$FjCommonParam(path, maxStartDateTimeShown.plusMinutes(1), false, extParam, priceRequest,
				fromDepartLowerBound, fromDepartUpperBound, toArriveUpperBound,
				maxStartDateTimeShown.plusMinutes(-numJourneys+1), numJourneys);
	}

	/**
	 * Pages backward by arrival. Example: minStartDateTimeShown 10:00 gives start 09:59, byArrival
	 * true; with numJourneys 3 the offline start is minStartDateTimeForOffline plus 2 minutes and
	 * the offset is 3.
	 */
	public CmnFindJourneys$FjCommonParam cloneForPrevJourneys(DateTime minStartDateTimeShown, DateTime minStartDateTimeForOffline, int numJourneys) {
		return new CmnFindJourneys$FjCommonParam(path, minStartDateTimeShown.plusMinutes(-1), true, extParam, priceRequest,
				fromDepartLowerBound, fromDepartUpperBound, toArriveUpperBound, minStartDateTimeForOffline.plusMinutes(numJourneys-1),
				numJourneys);
	}

	/**
	 * Copies every field except the price request.
	 */
	public CmnFindJourneys$FjCommonParam cloneWithPriceRequest(IpwsBuyProcess$IpwsPriceRequest priceRequest) {
		return new CmnFindJourneys$FjCommonParam(path, startDateTime, byArrival, extParam, priceRequest,
				fromDepartLowerBound, fromDepartUpperBound, toArriveUpperBound,
				startDateTimeForOffline, usableJourneysStartTimeOffset);
	}

	/**
	 * The caller owns the returned native object and must dispose it; that also frees every place
	 * list and per-timetable object gathered in resourcesToCloseBuilder.
	 */
	CppNatObjects$ICppNatObj createInCpp(CppCommon$CppContextWrp ctx, TaskInterfaces$ITaskParam tp, TaskInterfaces$ITask task, CppGroups$CppGroup group) {
		ImmutableList.Builder<CppNatObjects$ICppNatObj> resourcesToCloseBuilder = ImmutableList.builder();

		// layout: place from, places via, place to
		final long[] placesListsBuf = new long[2 + path.placesVia.size()];
		// Origin and destination are always built as places of interchange, while via places use
		// their own flag.
		placesListsBuf[0] = CppNatObjects$CppDisposer.addP(resourcesToCloseBuilder, createPlaceListInCpp(ctx, tp, task, group, path.placeFrom, true));
		placesListsBuf[placesListsBuf.length - 1] = CppNatObjects$CppDisposer.addP(resourcesToCloseBuilder, createPlaceListInCpp(ctx, tp, task, group, path.placeTo, true));
		// i starts at 0 and is pre-incremented, so the first via lands at index 1 and the last
		// just before the destination slot.
		int i = 0;
		for (CmnFindJourneys$FjPlaceViaId pl : path.placesVia) {
			placesListsBuf[++i] = CppNatObjects$CppDisposer.addP(resourcesToCloseBuilder, createPlaceListInCpp(ctx, tp, task, group, pl.getPlace(), pl.getIsPlaceOfInterchange()));
		}

		// Read once and applied identically to every timetable's parameters.
		final int flags = extParam.getSearchConnectionFlags();

		// One native parameter object per timetable, indexed in the order of group.getTts().
		final long[] algParams = new long[group.getTts().size()];
		// Copied into a set so each vehicle category id can be checked with one lookup.
		final HashSet<Integer> trTypeIds = new HashSet<>(extParam.getTrTypeIdsCpp());
		for (int ttInd = 0; ttInd < algParams.length; ++ttInd) {
			// Each timetable starts from a fresh all -1 array, so values set in one iteration
			// never carry into the next.
			int[] fjAlgParams = createFjAlgParamsWtDefaultValues();

			// Each set flag bit writes 1 into its own slot; unset bits leave the slot at -1.
			if ((flags & 4) != 0) fjAlgParams[76] = 1;
			if ((flags & 1) != 0) fjAlgParams[77] = 1;
			if ((flags & 2) != 0) fjAlgParams[78] = 1;
			if ((flags & 0x100) != 0) fjAlgParams[79] = 1;
			if ((flags & 0x10) != 0) fjAlgParams[84] = 1;
			if ((flags & 0x20) != 0) fjAlgParams[88] = 1;
			// Price class 2 sets slot 89 and clears 90; any other class does the reverse, so
			// exactly one of the two is 1.
			boolean isClass2 = getPriceRequest().oClass.iClass == 2;
			fjAlgParams[89] = isClass2 ? 1 : 0;
			fjAlgParams[90] = isClass2 ? 0 : 1;

			// useBeds values 1 and 2 set slot 85 or 86; any other value leaves both at -1.
			switch (extParam.getUseBeds()) {
			case 1:
				fjAlgParams[85] = 1;
				break;
			case 2:
				fjAlgParams[86] = 1;
				break;
			}

			// Carrier 1 sets slot 87, carrier 0 sets slot 91, any other value sets neither.
			if (extParam.getCarrier() == 1) {
				fjAlgParams[87] = 1;
			} else if (extParam.getCarrier() == 0) {
				fjAlgParams[91] = 1;
			}

			fjAlgParams[10] = 0;

			// A negative minimum interchange time keeps the default -1 in slot 4.
			if (extParam.getMinInterchangeTime() >= 0)
				fjAlgParams[4] = extParam.getMinInterchangeTime();

			// indices of vehicle categories whose ids are not among the requested transport types
			int[] vehicleCatsIndsToIgnore;
			// An empty set means no filtering, so no categories are ignored. Otherwise a category
			// index is ignored when its id is not requested: ids [5, 7, 9] with requested {7} give
			// [0, 2].
			if (trTypeIds.size() == 0) {
				vehicleCatsIndsToIgnore = new int[0];
			} else {
				long ttPointer = group.getTts().get(ttInd).getTtBase(ctx).getPointer();
				int cnt = WrpTtBase.WrpVehicleCats.getLength(ttPointer);
				ArrayList<Integer> vehicleCatsIndsToIgnoreList = new ArrayList<>();
				for (int catInd = 0; catInd < cnt; ++catInd) {
					if (!trTypeIds.contains(WrpTtBase.WrpVehicleCats.getId(ttPointer, catInd)))
						vehicleCatsIndsToIgnoreList.add(catInd);
				}
				vehicleCatsIndsToIgnore = new int[vehicleCatsIndsToIgnoreList.size()];
				for (int catInd = 0; catInd < vehicleCatsIndsToIgnore.length; ++catInd) {
					vehicleCatsIndsToIgnore[catInd] = vehicleCatsIndsToIgnoreList.get(catInd);
				}
			}

			// Registered in resourcesToCloseBuilder so it is freed along with the returned object;
			// only its pointer goes into algParams.
			CppNatObjects$ICppNatObj paramsTt = CppNatObjects$CppNatObjImpl.createMustDispose(
					WrpFindJourneysAlg.WrpFjParamsTt.create(WrpFindJourneysAlg.WrpFjAlgParams.create(fjAlgParams, fjAlgParams.length),
							vehicleCatsIndsToIgnore, vehicleCatsIndsToIgnore.length),
					new CppNatObjects$ICppExplDisposable() {
						@Override
						public void dispose(long pointer) {
							WrpFindJourneysAlg.WrpFjParamsTt.dispose(pointer);
						}
					});
			resourcesToCloseBuilder.add(paramsTt);
			algParams[ttInd] = paramsTt.getPointer();
		}

		// The top-level parameters set only slot 0, the maximum number of interchanges, falling
		// back to 4 when the option is negative.
		int[] fjAlgParams = createFjAlgParamsWtDefaultValues();
		fjAlgParams[0] = extParam.getMaxInterchanges() >= 0 ? extParam.getMaxInterchanges() : 4;
		LogUtils.d("FjAlgParams", "FjCommonParam.createInCpp: " + fjAlgParams[0] + ", " +  fjAlgParams[1] + ", " + fjAlgParams[2]);

		// The final object receives the place lists, the native form of startDateTimeForOffline,
		// the offset, the direction, the per-timetable pointers and the top-level parameters, and
		// takes the collected resources for disposal.
		return CppNatObjects$CppNatObjImpl.createMustDispose(
				WrpFindJourneysAlg.WrpFjParams.create(placesListsBuf, placesListsBuf.length, CppUtils$CppDateTimeUtils.getCppDateTime(startDateTimeForOffline),
						usableJourneysStartTimeOffset, byArrival, algParams, algParams.length,
						WrpFindJourneysAlg.WrpFjAlgParams.create(fjAlgParams, fjAlgParams.length), 0, 0),
				new CppNatObjects$ICppExplDisposable() {
					@Override
					public void dispose(long pointer) {
						WrpFindJourneysAlg.WrpFjParams.dispose(pointer);
					}
				}, resourcesToCloseBuilder.build());
	}

	/**
	 * Returns a new 92-slot array in which -1 marks a slot as unset; callers overwrite only the
	 * slots they need.
	 */
	private static int[] createFjAlgParamsWtDefaultValues() {
		int[] fjAlgParams = new int[92];
		Arrays.fill(fjAlgParams, -1);

		LogUtils.d("FjAlgParams", "FjCommonParam.createFjAlgParamsWtDefaultValues (1): " + fjAlgParams[0] + ", " +  fjAlgParams[1] + ", " + fjAlgParams[2]);

		if (fjAlgParams[0] == 127) {
			for (int i = 0; i < fjAlgParams.length; ++i) {
				fjAlgParams[i] = -1;
			}

			LogUtils.d("FjAlgParams", "FjCommonParam.createFjAlgParamsWtDefaultValues (2): " + fjAlgParams[0] + ", " + fjAlgParams[1] + ", " + fjAlgParams[2]);
		}

		if (fjAlgParams[0] == 127) {
			Arrays.fill(fjAlgParams, -1);

			LogUtils.d("FjAlgParams", "FjCommonParam.createFjAlgParamsWtDefaultValues (3): " + fjAlgParams[0] + ", " + fjAlgParams[1] + ", " + fjAlgParams[2]);
		}

		return fjAlgParams;
	}

	/**
	 * Resolves the place to a group POI id, creates the native POI, wraps it as a find-journeys
	 * place, and returns a one-element place list carrying the interchange flag. The POI and the
	 * place wrapper are attached to the list's resources, so disposing the list frees all three.
	 */
	private CppNatObjects$ICppNatObj createPlaceListInCpp(CppCommon$CppContextWrp ctx, TaskInterfaces$ITaskParam tp, TaskInterfaces$ITask task, CppGroups$CppGroup group, BaseClasses$IPlaceId place, boolean isPlaceOfInterchange) {
		ImmutableList.Builder<CppNatObjects$ICppNatObj> resourcesToCloseBuilder = ImmutableList.builder();

		CppNatObjects$ICppNatObj poi = CppPlaces$CppGroupPoi.createInCpp(ctx, group, CmnUtils$CmnPlaceUtils.getGroupPoiId(ctx, tp, task, place).getPoiId());
		resourcesToCloseBuilder.add(poi);
		CppNatObjects$ICppNatObj fjPlace = CppNatObjects$CppNatObjImpl.createMustDispose(WrpFindJourneysAlg.WrpFjPlace.WrpGroupPoi.create(poi.getPointer()), new CppNatObjects$ICppExplDisposable() {
					@Override
					public void dispose(long pointer) {
						WrpFindJourneysAlg.WrpFjPlace.dispose(pointer);
					}
				});
		resourcesToCloseBuilder.add(fjPlace);

		long[] placeBuf = new long[] { fjPlace.getPointer() };
		return CppNatObjects$CppNatObjImpl.createMustDispose(WrpFindJourneysAlg.WrpFjPlaceList.create(placeBuf, placeBuf.length, isPlaceOfInterchange), new CppNatObjects$ICppExplDisposable() {
					@Override
					public void dispose(long pointer) {
						WrpFindJourneysAlg.WrpFjPlaceList.dispose(pointer);
					}
				}, resourcesToCloseBuilder.build());
	}
}
