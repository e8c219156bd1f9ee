/*
 * Defines the shared contract for train-detail request parameters: subclasses supply the offline
 * flag, an ordering station index and a flag mask. The base class maps these onto the generic
 * parameter API and builds detail lists from chained IPWS records.
 */
package com.bellenor.cd.api.cmn;

import com.bellenor.cd.api.ipws.IpwsTrains$IpwsTrainDataInfo;
import com.google.common.collect.ImmutableList;

public abstract class CmnTrains$GetTrainDetailParam extends CmnCommon$Param {
	public abstract boolean getCanExecuteOffline();
	public abstract int getOrderingStationIndex();
	public abstract int getFlags();
	
	@Override
	public final boolean canExecuteOffline() { return getCanExecuteOffline(); }
	
	/**
	 * Only the lowest bit of the flags is read: flags 3 gives true and flags 2 gives false.
	 */
	public boolean getGetPlanOrdering() { return (getFlags() & 1) != 0; }
	
	/**
	 * Follows the oNext chain from src until null and adds one detail per record, in chain order;
	 * a null src yields an empty list.
	 */
	public static ImmutableList<CmnTrains$TrainDetail> createTrainDetailsFromIpws(IpwsTrains$IpwsTrainDataInfo src, CmnTrains$TrainStopArrId userOutStopId) {
		ImmutableList.Builder<CmnTrains$TrainDetail> res = ImmutableList.builder();
		while (src != null) {
			res.add(CmnTrains$TrainDetail.createFromIpws(src, userOutStopId));
			src = src.oNext;
		}
		return res.build();
	}
	
	public abstract ImmutableList<CmnCommon$ITrainIdDepArr> getTrainIdsDepArrIfFromFj(CmnTrains$GetTrainDetailResult prevResult);
	@Override
	public boolean isAutocomplete() { return false; }
	
	public abstract boolean isTrainFromConnection();
	public abstract String generateDescForNotifs(CmnTrains$GetTrainDetailResult prevResult);
	
	public abstract CmnTrains$GetTrainDetailParam clone(CmnTrains$GetTrainDetailResult prevResult, boolean canExecuteOffline, int orderingStationIndex, int flags);
	public abstract CmnTrains$GetTrainDetailParam clone(CmnTrains$TrainStopArrId userOutStopId);
	public abstract CmnFindJourneys$FjExtParam createFjExtParam();
}
