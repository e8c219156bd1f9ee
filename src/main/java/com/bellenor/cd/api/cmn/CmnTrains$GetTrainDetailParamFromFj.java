/*
 * Describes a train-detail request for one train picked out of a found journey, identified by a
 * server handle and connection id plus the journey's train list and a chosen index. Online, it
 * asks IPWS for the train data when a handle is known; otherwise it first maps the concatenated
 * train ids to a connection and reruns itself with the returned handle. Offline, it resolves the
 * train's trip section through the native engine. Instances are immutable, are written by save and
 * read back by the data-input constructor in the same field order, and cache their hash.
 */
package com.bellenor.cd.api.cmn;

import android.os.SystemClock;
import android.text.TextUtils;

import com.bellenor.cd.api.cpp.CppCommon$CppContextWrp;
import com.bellenor.cd.api.cpp.CppFuncBase$ICppGroupBlock;
import com.bellenor.cd.api.cpp.CppGroups$CppGroup;
import com.bellenor.cd.api.cpp.CppTrips;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPriceRequest;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResult;
import com.bellenor.cd.api.ipws.IpwsJourneys$IpwsMapConnectionAuxDescParam;
import com.bellenor.cd.api.ipws.IpwsJourneys$IpwsMapConnectionAuxDescResult;
import com.bellenor.cd.api.ipws.IpwsTrains$IpwsGetTrainDataInfo2Param;
import com.bellenor.cd.api.ipws.IpwsTrains$IpwsTrainDataInfo;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.task.TaskErrors$BaseError;
import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.utils.EqualsUtils;
import com.google.common.collect.ImmutableList;

public class CmnTrains$GetTrainDetailParamFromFj extends CmnTrains$GetTrainDetailParam {
	/**
	 * Lazily computed hash, holding the sentinel value until hashCode first runs.
	 */
	private int _hash = EqualsUtils.HASHCODE_INVALID;
	 
	private final int handle;
	private final int connId;
	private final ImmutableList<CmnCommon$ITrainIdDepArr> trainIds;
    private final int trainInd;
    private final String optId;
    private final CmnCommon$ITrainIdDepArr optTrainId;
    private final CmnFindJourneys$FjExtParam fjExtParam;
	private final IpwsBuyProcess$IpwsPriceRequest priceRequest;
	
	private final boolean canExecuteOffline;
	
	private final CmnTrains$TrainStopArrId userOutStopId;
	/**
	 * Set true by the public constructor and false only for the rerun built after mapping a
	 * connection, so a fresh handle is fetched at most once per request chain.
	 */
	private final boolean canGetNewHandle;
	private final int orderingStationIndex;
    
    private final int flags;
    
    public CmnTrains$GetTrainDetailParamFromFj(int handle, int connId, ImmutableList<CmnCommon$ITrainIdDepArr> trainIds, int trainInd, String optId,  
    		CmnCommon$ITrainIdDepArr optTrainId, CmnFindJourneys$FjExtParam fjExtParam, IpwsBuyProcess$IpwsPriceRequest priceRequest, boolean canExecuteOffline,
    		CmnTrains$TrainStopArrId userOutStopId, int orderingStationIndex, int flags) {
    	// Public callers always get canGetNewHandle true, so one handle refresh is allowed on
    	// error.
    	this(handle, connId, trainIds, trainInd, optId, optTrainId, fjExtParam, priceRequest, canExecuteOffline, userOutStopId, true, orderingStationIndex, flags);
    }
    
    private CmnTrains$GetTrainDetailParamFromFj(int handle, int connId, ImmutableList<CmnCommon$ITrainIdDepArr> trainIds, int trainInd, String optId,  
    		CmnCommon$ITrainIdDepArr optTrainId, CmnFindJourneys$FjExtParam fjExtParam, IpwsBuyProcess$IpwsPriceRequest priceRequest, boolean canExecuteOffline, 
    		CmnTrains$TrainStopArrId userOutStopId, boolean canGetNewHandle, int orderingStationIndex, int flags) {
    	this.handle = handle;
    	this.connId = connId;
    	this.trainIds = trainIds;
    	this.trainInd = trainInd;
    	this.optId = optId;
    	this.optTrainId = optTrainId;
    	this.fjExtParam = fjExtParam;
    	this.priceRequest = priceRequest;
    	
    	this.canExecuteOffline = canExecuteOffline;
    	
    	this.userOutStopId = userOutStopId;
    	this.canGetNewHandle = canGetNewHandle;
    	this.orderingStationIndex = orderingStationIndex;
    	
    	this.flags = flags;
    }
    
    /**
     * Factory used by the data layer to rebuild instances through the reading constructor below.
     */
    public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
		@Override public CmnTrains$GetTrainDetailParamFromFj create(ApiDataIO$ApiDataInput src) { return new CmnTrains$GetTrainDetailParamFromFj(src); }
		@Override public CmnTrains$GetTrainDetailParamFromFj[] newArray(int size) { return new CmnTrains$GetTrainDetailParamFromFj[size]; } 
	};
	
	@SuppressWarnings("unchecked")
    public CmnTrains$GetTrainDetailParamFromFj(ApiDataIO$ApiDataInput src) {
		handle = src.readInt();
		connId = src.readInt();
		trainIds = src.readImmutableListWithNames();
		trainInd = src.readInt();
		optId = src.readOptString();
		optTrainId = src.readOptParcelableWithName();
		fjExtParam = src.readObject(CmnFindJourneys$FjExtParam.CREATOR);
		// Data written with an app version code below 162 carries no price request, so it stays
		// null and nothing is read.
		priceRequest = src.getDataAppVersionCode() < 162 ? null : src.readObject(IpwsBuyProcess$IpwsPriceRequest.CREATOR);
		canExecuteOffline = src.readBoolean();
		userOutStopId = src.readObject(CmnTrains$TrainStopArrId.CREATOR);
		// Data written with version code 286 or lower holds three more values that are read only
		// to advance the input and are then dropped.
		if (src.getDataAppVersionCode() <= 286) {
    		src.readBoolean();
    		src.readString();
    		src.readOptBitmap();
    	}
		canGetNewHandle = src.readBoolean();
		// Older data (version code 117 or lower) has no ordering index, so it gets -1, which
		// becomes 0 when sent online after the +1 below.
		orderingStationIndex = src.getDataAppVersionCode() <= 117 ? -1 : src.readInt();
		// Flags come in three stored forms: absent up to version code 143 (0), a boolean from 144
		// to 229 (true becomes 1), and a full int from 230 on.
		if (src.getDataAppVersionCode() <= 143) {
			flags = 0;
		} else if (src.getDataAppVersionCode() < 230) {
			flags = src.readBoolean() ? 1 : 0;
		} else {
			flags = src.readInt();
		}
    }
    
	@Override
	public void save(ApiDataIO$ApiDataOutput ret, int flags) {
		ret.write(handle);
		ret.write(connId);
		ret.writeWithNames(trainIds, flags);
		ret.write(trainInd);
		ret.writeOpt(optId);
		ret.writeOptWithName(optTrainId, flags);
		ret.write(fjExtParam, flags);
		ret.write(priceRequest, flags);
		ret.write(canExecuteOffline);
		ret.write(userOutStopId, flags);
		ret.write(canGetNewHandle);
		ret.write(orderingStationIndex);
		ret.write(this.flags);
	}    
    
	public int getHandle() { return handle; }
	public int getConnId() { return connId; }
	public ImmutableList<CmnCommon$ITrainIdDepArr> getTrainIds() { return trainIds; }
	public int getTrainInd() { return trainInd; }
    @Override
    public CmnFindJourneys$FjExtParam createFjExtParam() { return fjExtParam; }
	public IpwsBuyProcess$IpwsPriceRequest getPriceRequest() { return priceRequest; }
	
	@Override
	public boolean getCanExecuteOffline() { return canExecuteOffline; }
	@Override
	public int getOrderingStationIndex() { return orderingStationIndex; }
	@Override
	public int getFlags() { return flags; }
	
	@Override
	public int hashCode() {
		// The price request is not part of the hash, and equals leaves it out too, so two params
		// that differ only there compare equal.
		if (_hash == EqualsUtils.HASHCODE_INVALID) {
			int hash = 17;
			hash = hash*29 + handle;
			hash = hash*29 + connId;
			hash = hash*29 + EqualsUtils.itemsHashCode(trainIds);
			hash = hash*29 + trainInd;
			hash = hash*29 + EqualsUtils.hashCodeCheckNull(optId);
			hash = hash*29 + EqualsUtils.hashCodeCheckNull(optTrainId);
			hash = hash*29 + EqualsUtils.hashCodeCheckNull(fjExtParam);
			hash = hash*29 + (canExecuteOffline ? 1 : 0);
			hash = hash*29 + EqualsUtils.hashCodeCheckNull(userOutStopId);
			hash = hash*29 + (canGetNewHandle ? 1 : 0);
			hash = hash*29 + orderingStationIndex;
			hash = hash*29 + flags;
			// If the computed value happens to equal the sentinel, a replacement is stored so the
			// cache is not recomputed on every call.
			_hash = hash == EqualsUtils.HASHCODE_INVALID ? EqualsUtils.HASHCODE_INVALID_REPLACEMENT : hash;
		}
		return _hash;
	}
	
	@Override
	public boolean equals(Object other) {
		if (this == other) return true;
		if (!(other instanceof CmnTrains$GetTrainDetailParamFromFj)) return false;
		CmnTrains$GetTrainDetailParamFromFj b = (CmnTrains$GetTrainDetailParamFromFj)other;
		return handle == b.handle && connId == b.connId && EqualsUtils.itemsEqual(trainIds, b.trainIds) && trainInd == b.trainInd && EqualsUtils.equalsCheckNull(optId, b.optId) && 
				EqualsUtils.equalsCheckNull(optTrainId, b.optTrainId) && EqualsUtils.equalsCheckNull(fjExtParam, b.fjExtParam) &&
				canExecuteOffline == b.canExecuteOffline && EqualsUtils.equalsCheckNull(userOutStopId, b.userOutStopId) && canGetNewHandle == b.canGetNewHandle && 
				orderingStationIndex == b.orderingStationIndex && flags == b.flags;
	}
	
	@Override
	public CmnTrains$GetTrainDetailResult createResultOnline(final CmnCommon$ICmnContext context, final TaskInterfaces$ITask task) {
		// The direct IPWS lookup runs only when a handle exists and the optional id is empty or is
		// an IPWS train id; any other case maps the connection first to get a handle.
		if (handle != 0 && (TextUtils.isEmpty(optId) || CmnUtils$CmnTripUtils.isTrainIdFromIpws(optId))) {
            // load train detail
            IpwsTrains$IpwsGetTrainDataInfo2Param trainInfoParam = new IpwsTrains$IpwsGetTrainDataInfo2Param(
            	resolveShortTimeoutsMode(false), handle, connId, 
            	trainInd, TextUtils.isEmpty(optId) ? "" : String.valueOf(CmnUtils$CmnTripUtils.decodeIpwsTrainId(optId).getThird()), orderingStationIndex+1, flags);
           	IpwsCommon$IpwsResult<IpwsTrains$IpwsTrainDataInfo> result = trainInfoParam.createResult(context, task);
           	if (result.isValidResult()) {
           		return new CmnTrains$GetTrainDetailResult(context, this, result.getError(), false, SystemClock.elapsedRealtime(), 
           				CmnTrains$GetTrainDetailParam.createTrainDetailsFromIpws(result.getValue(), this.userOutStopId));
        	} else if (canGetNewHandle && result.getIpwsErrCodeIfCan() == 22) {
        		// try again with new handle
        		return (CmnTrains$GetTrainDetailResult) new CmnTrains$GetTrainDetailParamFromFj(0, 0, trainIds, trainInd, optId, optTrainId, fjExtParam, priceRequest, canExecuteOffline, 
        				userOutStopId, true, orderingStationIndex, flags)
        					.createResult(context, task);
            } else {
                // Any other failure, or code 22 once the refresh is spent, becomes an error result
                // with no details.
                return createErrResult(context, result.getError(), false, SystemClock.elapsedRealtime());
            }
		} else {
	        // get conn info
			StringBuilder ipwsConnId = new StringBuilder();
			// Concatenates the IPWS id of each train in order, with optTrainId in place of the
			// entry at trainInd when it is set; for three trains and trainInd 1 that gives id0 +
			// opt + id2.
			for (int i = 0; i < trainIds.size(); i++) {
				CmnCommon$ITrainId trainId = i == trainInd && optTrainId != null ? optTrainId : trainIds.get(i);
				ipwsConnId.append(trainId.generateIpwsTrainId());
			}
			IpwsJourneys$IpwsMapConnectionAuxDescParam mapConnParam = new IpwsJourneys$IpwsMapConnectionAuxDescParam(resolveShortTimeoutsMode(false), ipwsConnId.toString(), null);
			IpwsCommon$IpwsResult<IpwsJourneys$IpwsMapConnectionAuxDescResult> mapRes = mapConnParam.createResult(context, task);
			if (mapRes.isValidResult()) {
				IpwsJourneys$IpwsMapConnectionAuxDescResult mapResVal = mapRes.getValue();
				// Reruns with the handle and connection id returned by the mapping. The handle is
				// usually nonzero, so the direct lookup branch should run next, with
				// canGetNewHandle false.
				return (CmnTrains$GetTrainDetailResult) new CmnTrains$GetTrainDetailParamFromFj(mapResVal.iHandle, mapResVal.oConnInfo.iID, trainIds, trainInd, optId, optTrainId, fjExtParam, priceRequest, canExecuteOffline, 
						userOutStopId, false, orderingStationIndex, flags)
						.createResult(context, task);
			} else {
				return createErrResult(context, mapRes.getError(), false, SystemClock.elapsedRealtime());
			}
		}
	}
	
	@Override
	public CmnTrains$GetTrainDetailResult createResultOffline(final CmnCommon$ICmnContext context, final TaskInterfaces$ITask task) {
		return context.getEngine().processBlock(new CppCommon$CppContextWrp(context, this, task), new CppFuncBase$ICppGroupBlock<CmnTrains$GetTrainDetailResult>() {
			@Override
			public CmnTrains$GetTrainDetailResult process(CppCommon$CppContextWrp cppContextWrp, final CppGroups$CppGroup group) {
				// Uses optTrainId when present, otherwise the entry at trainInd, which must be a
				// valid index into trainIds or the lookup throws.
				final CppTrips.CppTripSection tripSec = (optTrainId != null ? optTrainId : trainIds.get(trainInd)).getCppTripSection(cppContextWrp, group);
				// The offline result always holds exactly one detail, built from the trip
				// section's trip, base date and stop indices.
				return new CmnTrains$GetTrainDetailResult(context, CmnTrains$GetTrainDetailParamFromFj.this, 
		                TaskErrors$BaseError.createOk(cppContextWrp.createDebugInfoOk()), true, SystemClock.elapsedRealtime(),
		                ImmutableList.of(CmnTrains$TrainDetail.createFromCpp(cppContextWrp, trainIds, trainInd, tripSec.getTrip(), tripSec.getBaseDate(), tripSec.getTripStopInd1(), tripSec.getOptTripStopInd2(), userOutStopId)));
			}
		});
	}
	
	@Override
	public CmnTrains$GetTrainDetailResult createErrResult(CmnCommon$ICmnContext context, TaskErrors$ITaskError error, boolean canExecuteOffline, long responseTime) {
		// Error results carry a null detail list in place of an empty one.
		return new CmnTrains$GetTrainDetailResult(context, this, error, canExecuteOffline, responseTime, null);
	}
	
    @Override
    public CmnTrains$GetTrainDetailParamFromFj clone(CmnTrains$GetTrainDetailResult prevResult, boolean canExecuteOffline, int orderingStationIndex, int flags) {
    	return new CmnTrains$GetTrainDetailParamFromFj(handle, connId, trainIds, trainInd, optId, optTrainId, fjExtParam, priceRequest, canExecuteOffline,
    			userOutStopId, orderingStationIndex, flags);
    }

    @Override
    public CmnTrains$GetTrainDetailParamFromFj clone(CmnTrains$TrainStopArrId userOutStopId) {
    	return new CmnTrains$GetTrainDetailParamFromFj(handle, connId, trainIds, trainInd, optId, optTrainId, fjExtParam, priceRequest, canExecuteOffline,
    			userOutStopId, orderingStationIndex, flags);
    }
	
    @Override
	public String generateDescForNotifs(CmnTrains$GetTrainDetailResult prevResult) {
		// The description is the concatenated IPWS connection id of all trains, without the
		// optTrainId substitution used online.
		return CmnCommon$TrainIdDepArr.generateIpwsConnId(trainIds);
	}
	
    @Override
    public ImmutableList<CmnCommon$ITrainIdDepArr> getTrainIdsDepArrIfFromFj(CmnTrains$GetTrainDetailResult prevResult) { return trainIds; }
    @Override
    public boolean isTrainFromConnection() { return true; }
}
