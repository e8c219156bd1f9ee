/*
 * Describes a train-detail request keyed by a train id string plus a flag saying whether the train
 * is part of a journey. The reading constructor must read fields in the same order that save
 * writes them. Online execution asks IPWS for train data by that id and wraps either the details
 * or the error in a GetTrainDetailResult. Offline execution is not supported. After a first
 * result, the first clone converts this request into a journey-based or VA-based request built
 * from the returned detail.
 */
package com.bellenor.cd.api.cmn;

import android.os.SystemClock;

import com.bellenor.cd.api.common.GlobalContextApi;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResult;
import com.bellenor.cd.api.ipws.IpwsTrains$IpwsGetTrainDataInfo3Param;
import com.bellenor.cd.api.ipws.IpwsTrains$IpwsTrainDataInfo;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.utils.EqualsUtils;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;

public class CmnTrains$GetTrainDetailParamFromNotif extends CmnTrains$GetTrainDetailParam {
	/**
	 * Factory that the serialization layer uses to rebuild instances from input data and to
	 * allocate typed arrays.
	 */
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
		@Override
		public CmnTrains$GetTrainDetailParamFromNotif create(ApiDataIO$ApiDataInput data) {
			return new CmnTrains$GetTrainDetailParamFromNotif(data);
		}
		@Override
		public CmnTrains$GetTrainDetailParamFromNotif[] newArray(int size) {
			return new CmnTrains$GetTrainDetailParamFromNotif[size];
		}
	};
	private final String trainId;
	private final boolean isTrainFromJourney;
	private final CmnTrains$TrainStopArrId userOutStopId;
	/**
	 * Data from app version 117 or older carries no ordering index, so it reads back as -1.
	 */
	private final int orderingStationIndex;
	private final int flags;
	
	public CmnTrains$GetTrainDetailParamFromNotif(String trainId, boolean isTrainFromJourney, CmnTrains$TrainStopArrId userOutStopId, int orderingStationIndex, int flags) {
		super();
		this.trainId = trainId;
		this.isTrainFromJourney = isTrainFromJourney;
		this.userOutStopId = userOutStopId;
		this.orderingStationIndex = orderingStationIndex;
		this.flags = flags;
	}
	/**
	 * Which fields are read depends on the writer's app version code, so older data yields
	 * defaults instead of reading fields that are absent.
	 */
	public CmnTrains$GetTrainDetailParamFromNotif(ApiDataIO$ApiDataInput data) {
		trainId = data.readString();
		isTrainFromJourney = data.readBoolean();	
		userOutStopId = (CmnTrains$TrainStopArrId) data.readObject(CmnTrains$TrainStopArrId.CREATOR);
		// Data written by app version 117 or earlier has no ordering index, so nothing is read and
		// -1 is used.
		if (data.getDataAppVersionCode() <= 117) {
			orderingStationIndex = -1;
		} else {
			orderingStationIndex = data.readInt();
		}
		// Flags are absent up to version 143 (giving 0), stored as one boolean below 230 (mapped
		// to 1 or 0), and stored as a full int from 230 on. For example, version 200 with true
		// stored gives flags 1.
		if (data.getDataAppVersionCode() <= 143) {
			flags = 0;
		} else if (data.getDataAppVersionCode() < 230) {
			flags = data.readBoolean() ? 1 : 0;
		} else {
			flags = data.readInt();
		}
	}
	/**
	 * Always writes the newest layout. The flags parameter is the serialization flags passed to
	 * nested objects, while this.flags is the request's own field.
	 */
	@Override
	public void save(ApiDataIO$ApiDataOutput data, int flags) {
		data.write(trainId);
		data.write(isTrainFromJourney);
		data.write(userOutStopId, flags);
		data.write(orderingStationIndex);
		data.write(this.flags);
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
	    // Mixes every field that equals compares, seeded with 17 and multiplied by 29 per field,
	    // so equal objects get equal hashes; null references go through hashCodeCheckNull.
	    int result = 17;
	    result = 29 * result + EqualsUtils.hashCodeCheckNull(trainId);
	    result = 29 * result + (isTrainFromJourney ? 1 : 0);
	    result = 29 * result + EqualsUtils.hashCodeCheckNull(userOutStopId);
	    result = 29 * result + orderingStationIndex;
	    result = 29 * result + flags;
	    return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj instanceof CmnTrains$GetTrainDetailParamFromNotif) {
			CmnTrains$GetTrainDetailParamFromNotif r = (CmnTrains$GetTrainDetailParamFromNotif) obj;
			return EqualsUtils.equalsCheckNull(this.trainId, r.trainId) &&
				this.isTrainFromJourney == r.isTrainFromJourney &&
				EqualsUtils.equalsCheckNull(this.userOutStopId, r.userOutStopId) &&
				this.orderingStationIndex == r.orderingStationIndex &&
				this.flags == r.flags;
		} else {
			return false;
		}
	}
	@Override
	public boolean getCanExecuteOffline() {
		return false;
	}
	
	@Override
	public CmnTrains$GetTrainDetailParam clone(CmnTrains$GetTrainDetailResult res, boolean canExecuteOffline, int orderingStationIndex, int flags) {
		// Only the first detail of the result is used.
		CmnTrains$TrainDetail detail = res.getFirstDetail();
		if (isTrainFromJourney) {
			ImmutableList.Builder trainIds = ImmutableList.builder();
			for (Object t : detail.getJourneyTrains()) {
				trainIds.add(((CmnFindJourneys$FjTrainDetail) t).getTrainId().getId());
			}
			return new CmnTrains$GetTrainDetailParamFromFj(0, 0, trainIds.build(), detail.getTrainIndInJourney(), null, null, createFjExtParam(), GlobalContextApi.get().getPriceRequestFromDb(), canExecuteOffline, userOutStopId, orderingStationIndex, flags);
		} else {
			return new CmnTrains$GetTrainDetailParamFromVa(detail.getHeader().getId(), detail.getHeader().getTrainId(), false, canExecuteOffline, userOutStopId, orderingStationIndex, flags);
		}
	}
	
	@Override
	public CmnTrains$GetTrainDetailParam clone(CmnTrains$TrainStopArrId userOutStopId) {
		return new CmnTrains$GetTrainDetailParamFromNotif(trainId, isTrainFromJourney, userOutStopId, orderingStationIndex, flags);
	}
	
	@Override
	public CmnTrains$GetTrainDetailResult createResultOnline(CmnCommon$ICmnContext cmn, TaskInterfaces$ITask task) {
		// Queries by the stored id string with online short-timeout mode resolved, and passes zero
		// for both numeric arguments.
		IpwsCommon$IpwsResult trainInfo = new IpwsTrains$IpwsGetTrainDataInfo3Param(resolveShortTimeoutsMode(false), trainId, 0, 0).createResult(cmn, task);
		if (trainInfo.isValidResult()) {
			// On a valid response the IPWS data becomes train details with the user's exit stop
			// applied, and the result is stamped with the current elapsed realtime.
			return new CmnTrains$GetTrainDetailResult(cmn, this, trainInfo.getError(), false, SystemClock.elapsedRealtime(), createTrainDetailsFromIpws((IpwsTrains$IpwsTrainDataInfo) trainInfo.getValue(), userOutStopId));
		} else {
			return createErrResult(cmn, trainInfo.getError(), false, SystemClock.elapsedRealtime());
		}
	}
	
	@Override
	public CmnTrains$GetTrainDetailResult createResultOffline(CmnCommon$ICmnContext cmn, TaskInterfaces$ITask task) {
		// Always throws; this class reports getCanExecuteOffline as false.
		throw new Exceptions$NotImplementedException();
	}
	@Override
	public CmnTrains$GetTrainDetailResult createErrResult(CmnCommon$ICmnContext cmn, TaskErrors$ITaskError err, boolean canExecuteOfflineTODO, long onlineReqDuration) {
		return new CmnTrains$GetTrainDetailResult(cmn, this, err, canExecuteOfflineTODO, onlineReqDuration, null);
	}
	
	@Override
	public boolean isTrainFromConnection() {
		return isTrainFromJourney;
	}
	
	@Override
	public String generateDescForNotifs(CmnTrains$GetTrainDetailResult res) {
		if (isTrainFromJourney) {
			ArrayList trainIds = new ArrayList();
			for (Object t : res.getFirstDetail().getJourneyTrains()) {
				trainIds.add(((CmnFindJourneys$FjTrainDetail) t).getTrainId().getId());
			}
			return CmnCommon$TrainIdDepArr.generateIpwsConnId(trainIds);
		} else {
			return res.getFirstDetail().getHeader().getTrainId().generateIpwsTrainId();
		}
	}
	@Override
	public ImmutableList getTrainIdsDepArrIfFromFj(CmnTrains$GetTrainDetailResult res) {
		if (isTrainFromJourney) {
			ImmutableList.Builder trainIds = ImmutableList.builder();
			for (Object t : res.getFirstDetail().getJourneyTrains()) {
				trainIds.add(((CmnFindJourneys$FjTrainDetail) t).getTrainId().getId());
			}
			return trainIds.build();
		} else {
			return null;
		}
	}
	
	@Override
	public CmnFindJourneys$FjExtParam createFjExtParam() {
		return CmnFindJourneys$FjExtParam.createDefault();
	}
}
