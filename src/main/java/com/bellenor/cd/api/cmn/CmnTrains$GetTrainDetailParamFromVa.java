/*
 * Describes a train-detail request keyed by an optional encoded id plus a train id; it can run
 * online against IPWS or offline inside the local engine. Online, an optId that is an IPWS-encoded
 * id is decoded and queried by its parts, the date and the station. An empty or other optId falls
 * back to a mapped query built from the train id. Offline, a non-empty non-IPWS optId is decoded
 * into a local trip, and anything else resolves the trip from the train id. Serialization through
 * save and the reading constructor must keep the same field order.
 */
package com.bellenor.cd.api.cmn;

import android.os.SystemClock;
import android.text.TextUtils;

import com.bellenor.cd.api.cpp.CppCommon$CppContextWrp;
import com.bellenor.cd.api.cpp.CppFuncBase$ICppGroupBlock;
import com.bellenor.cd.api.cpp.CppGroups$CppGroup;
import com.bellenor.cd.api.cpp.CppTrips;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResult;
import com.bellenor.cd.api.ipws.IpwsTrains$IpwsGetTrainDataInfo1Param;
import com.bellenor.cd.api.ipws.IpwsTrains$IpwsMapTrainDataInfoAuxDescParam;
import com.bellenor.cd.api.ipws.IpwsTrains$IpwsTrainDataInfo;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.CommonClasses$LargeHash;
import com.bellenor.liban.base.CommonClasses$Tripple;
import com.bellenor.liban.task.TaskErrors$BaseError;
import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.utils.EqualsUtils;
import com.google.common.collect.ImmutableList;

import org.joda.time.DateMidnight;

public class CmnTrains$GetTrainDetailParamFromVa extends CmnTrains$GetTrainDetailParam {
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
		@Override
		public CmnTrains$GetTrainDetailParamFromVa create(ApiDataIO$ApiDataInput data) {
			return new CmnTrains$GetTrainDetailParamFromVa(data);
		}
		@Override
		public CmnTrains$GetTrainDetailParamFromVa[] newArray(int size) {
			return new CmnTrains$GetTrainDetailParamFromVa[size];
		}
	};
	/**
	 * Optional encoded id; when it is empty or null, the train id alone identifies the train.
	 */
	private final String optId;
	private final CmnCommon$ITrainId trainId;
	private final boolean relation;
	private final boolean canExecuteOffline;
	private final CmnTrains$TrainStopArrId userOutStopId;
	private final int orderingStationIndex;
	private final int flags;
	
	/**
	 * Short form: offline is allowed, there is no exit stop and the ordering index is -1; flags is
	 * 2 when flag2Set is true, otherwise 0.
	 */
	public CmnTrains$GetTrainDetailParamFromVa(String optId, CmnCommon$ITrainId trainId, boolean relation, boolean flag2Set) {
		this(optId, trainId, relation, true, CmnTrains$TrainStopArrId.INVALID, -1, flag2Set ? 2 : 0);
	}
	public CmnTrains$GetTrainDetailParamFromVa(String optId, CmnCommon$ITrainId trainId, boolean relation, boolean canExecuteOffline, CmnTrains$TrainStopArrId userOutStopId, int orderingStationIndex, int flags) {
		super();
		this.optId = optId;
		this.trainId = trainId;
		this.relation = relation;
		this.canExecuteOffline = canExecuteOffline;
		this.userOutStopId = userOutStopId;
		this.orderingStationIndex = orderingStationIndex;
		this.flags = flags;
	}
	/**
	 * Reads in save's order, but which fields exist depends on the writer's app version code.
	 */
	public CmnTrains$GetTrainDetailParamFromVa(ApiDataIO$ApiDataInput data) {
		optId = data.readString();
		trainId = (CmnCommon$ITrainId) data.readParcelableWithName();
		relation = data.readBoolean();
		canExecuteOffline = data.readBoolean();
		userOutStopId = (CmnTrains$TrainStopArrId) data.readObject(CmnTrains$TrainStopArrId.CREATOR);
		// Data from version 286 or earlier carries a boolean, a string and an optional bitmap
		// after the exit stop. They are read and discarded so the later fields line up.
		if (data.getDataAppVersionCode() <= 286) {
			data.readBoolean();
			data.readString();
			data.readOptBitmap();
		}
		// Version 117 or earlier stored no ordering index, so nothing is read and -1 is used.
		if (data.getDataAppVersionCode() <= 117) {
			orderingStationIndex = -1;
		} else {
			orderingStationIndex = data.readInt();
		}
		// Flags are absent up to 143 (giving 0), a boolean below 230 (mapped to 1 or 0), and an
		// int from 230 on.
		if (data.getDataAppVersionCode() <= 143) {
			flags = 0;
		} else if (data.getDataAppVersionCode() < 230) {
			flags = data.readBoolean() ? 1 : 0;
		} else {
			flags = data.readInt();
		}
	}
	/**
	 * Writes only the current layout; the legacy fields skipped on read are not written.
	 */
	@Override
	public void save(ApiDataIO$ApiDataOutput data, int flags) {
		data.write(optId);
		data.writeWithName(trainId, flags);
		data.write(relation);
		data.write(canExecuteOffline);
		data.write(userOutStopId, flags);
		data.write(orderingStationIndex);
		data.write(this.flags);
	}
	@Override
	public boolean getCanExecuteOffline() {
		return canExecuteOffline;
	}
	@Override
	public int getOrderingStationIndex() {
		return orderingStationIndex;
	}
	@Override
	public int getFlags() {
		return flags;
	}
	@Override
	public int hashCode() {
	    // Seeds with 17 and multiplies by 29 per field, covering exactly the fields equals
	    // compares.
	    int result = 17;
	    result = 29 * result + EqualsUtils.hashCodeCheckNull(optId);
	    result = 29 * result + EqualsUtils.hashCodeCheckNull(trainId);
	    result = 29 * result + (relation ? 1 : 0);
	    result = 29 * result + (canExecuteOffline ? 1 : 0);
	    result = 29 * result + EqualsUtils.hashCodeCheckNull(userOutStopId);
	    result = 29 * result + orderingStationIndex;
	    result = 29 * result + flags;
	    return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj instanceof CmnTrains$GetTrainDetailParamFromVa) {
			CmnTrains$GetTrainDetailParamFromVa r = (CmnTrains$GetTrainDetailParamFromVa) obj;
			return EqualsUtils.equalsCheckNull(this.optId, r.optId) &&
				EqualsUtils.equalsCheckNull(this.trainId, r.trainId) && 
				this.relation == r.relation &&
				this.canExecuteOffline == r.canExecuteOffline &&
				EqualsUtils.equalsCheckNull(this.userOutStopId, r.userOutStopId) &&
				this.orderingStationIndex == r.orderingStationIndex &&
				this.flags == r.flags;
		} else {
			return false;
		}
	}
	
	@Override
	public CmnTrains$GetTrainDetailResult createResultOnline(CmnCommon$ICmnContext cmn, TaskInterfaces$ITask task) {
		// An IPWS-encoded optId takes the direct query; anything else, including an empty optId,
		// uses the mapped query below.
		if (!TextUtils.isEmpty(optId) && CmnUtils$CmnTripUtils.isTrainIdFromIpws(optId)) {
			// The decoded triple supplies a string and two integers, passed in that order as the
			// first three query keys.
			CommonClasses$Tripple ipwsTrainId = CmnUtils$CmnTripUtils.decodeIpwsTrainId(optId);
			// The ordering index is shifted by one, so the default -1 becomes 0 and index 2
			// becomes 3. The date (truncated to midnight), station key and arrival flag come from
			// trainId.
			IpwsCommon$IpwsResult trainInfo = new IpwsTrains$IpwsGetTrainDataInfo1Param(resolveShortTimeoutsMode(false), (String) ipwsTrainId.getFirst(), (Integer) ipwsTrainId.getSecond(), (Integer) ipwsTrainId.getThird(), trainId.getDateTime().toDateMidnight(), trainId.getStationKey(), trainId.getDateTimeIsArr(), orderingStationIndex + 1, flags).createResult(cmn, task);
			if (trainInfo.isValidResult()) {
				return new CmnTrains$GetTrainDetailResult(cmn, this, trainInfo.getError(), false, SystemClock.elapsedRealtime(), createTrainDetailsFromIpws((IpwsTrains$IpwsTrainDataInfo) trainInfo.getValue(), userOutStopId));
			} else {
				return createErrResult(cmn, trainInfo.getError(), false, SystemClock.elapsedRealtime());
			}
		} else {
			// The final argument is true only when trainId is not a CmnCommon$ITrainIdDepArr; the
			// ordering index is shifted by one as in the direct query.
			IpwsCommon$IpwsResult trainInfo = new IpwsTrains$IpwsMapTrainDataInfoAuxDescParam(resolveShortTimeoutsMode(false), trainId.generateIpwsTrainId(), relation, orderingStationIndex + 1, flags, !(trainId instanceof CmnCommon$ITrainIdDepArr)).createResult(cmn, task);
			if (trainInfo.isValidResult()) {
				return new CmnTrains$GetTrainDetailResult(cmn, this, trainInfo.getError(), false, SystemClock.elapsedRealtime(), createTrainDetailsFromIpws((IpwsTrains$IpwsTrainDataInfo) trainInfo.getValue(), userOutStopId));
			} else {
				return createErrResult(cmn, trainInfo.getError(), false, SystemClock.elapsedRealtime());
			}
		}
	}
	
	@Override
	public CmnTrains$GetTrainDetailResult createResultOffline(CmnCommon$ICmnContext cmn, TaskInterfaces$ITask task) {
		// Runs as a block inside the engine, with a context wrapping this request and the task;
		// the block's return value becomes the result.
		return (CmnTrains$GetTrainDetailResult) cmn.getEngine().processBlock(new CppCommon$CppContextWrp(cmn, this, task), new CppFuncBase$ICppGroupBlock() {
			@Override
			public CmnTrains$GetTrainDetailResult process(CppCommon$CppContextWrp cpp, CppGroups$CppGroup cppGroup) {
				CppTrips.CppTrip cppTrip;
				DateMidnight tripBaseDate;
				// A non-IPWS encoded optId decodes to a string, a large hash and an integer that
				// recreate the trip. The trip's base date is then located from trainId's station,
				// time and arrival flag.
				if (!TextUtils.isEmpty(optId) && !CmnUtils$CmnTripUtils.isTrainIdFromIpws(optId)) {
					CommonClasses$Tripple decodedTripId = CmnUtils$CmnTripUtils.decodeTripId(optId);
					cppTrip = CppTrips.CppTrip.createFromDecodedInfo(cpp, cppGroup, (String) decodedTripId.getFirst(), (CommonClasses$LargeHash) decodedTripId.getSecond(), (Integer) decodedTripId.getThird());
					tripBaseDate = cppTrip.getTripBaseDate(cpp, cppTrip.getTripInd(), trainId.getStationKey(), trainId.getDateTime(), trainId.getDateTimeIsArr());
				} else {
					// Otherwise the train id resolves a trip section, which supplies both the trip
					// and its base date.
					CppTrips.CppTripSection trips = trainId.getCppTripSection(cpp, cppGroup);
					cppTrip = trips.getTrip();
					tripBaseDate = trips.getBaseDate();
				}
				// Builds one detail that spans the whole trip, from stop 0 to length minus one;
				// for example, a 12-stop trip covers 0 to 11. The result is marked as offline with
				// an OK error.
				return new CmnTrains$GetTrainDetailResult(cmn, CmnTrains$GetTrainDetailParamFromVa.this, TaskErrors$BaseError.createOk(cpp.createDebugInfoOk()), true, SystemClock.elapsedRealtime(), ImmutableList.of(CmnTrains$TrainDetail.createFromCpp(cpp, ImmutableList.of(trainId), 0, cppTrip, tripBaseDate, 0, cppTrip.getTripLength(cpp) - 1, userOutStopId)));
			}
		});
	}
	
	@Override
	public CmnTrains$GetTrainDetailResult createErrResult(CmnCommon$ICmnContext cmn, TaskErrors$ITaskError err, boolean canExecuteOfflineTODO, long onlineReqDuration) {
		return new CmnTrains$GetTrainDetailResult(cmn, this, err, canExecuteOfflineTODO, onlineReqDuration, null);
	}
	
	/**
	 * The result is ignored; only offline ability, ordering index and flags change.
	 */
	@Override
	public CmnTrains$GetTrainDetailParam clone(CmnTrains$GetTrainDetailResult res, boolean canExecuteOffline, int orderingStationIndex, int flags) {
		return new CmnTrains$GetTrainDetailParamFromVa(optId, trainId, relation, canExecuteOffline, userOutStopId, orderingStationIndex, flags);
	}
	@Override
	public CmnTrains$GetTrainDetailParam clone(CmnTrains$TrainStopArrId userOutStopId) {
		return new CmnTrains$GetTrainDetailParamFromVa(optId, trainId, relation, canExecuteOffline, userOutStopId, orderingStationIndex, flags);
	}
	
	@Override
	public String generateDescForNotifs(CmnTrains$GetTrainDetailResult res) {
		return trainId.generateIpwsTrainId();
	}
	
	@Override
	public CmnFindJourneys$FjExtParam createFjExtParam() {
		return CmnFindJourneys$FjExtParam.createDefault();
	}
	
	@Override
	public ImmutableList getTrainIdsDepArrIfFromFj(CmnTrains$GetTrainDetailResult res) {
		return null;
	}
	
	@Override
	public boolean isTrainFromConnection() {
		return false;
	}
}
