/*
 * Carries the outcome of a train-detail request: the base result fields plus an immutable list of
 * train details, which is serialized after the base fields only when the result is valid. The list
 * is never modified in place. Each clone method instead rebuilds every detail through a per-detail
 * clone call and wraps the new list in a fresh result. That result keeps this result's error,
 * offline flag and timestamp, and in some cases carries an adjusted param. getFirstDetail and
 * isFromIpws look only at the first detail.
 */
package com.bellenor.cd.api.cmn;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.google.common.collect.ImmutableList;

public class CmnTrains$GetTrainDetailResult extends CmnCommon$Result {
    /**
     * Rebuilds results from serialized input through the stream constructor, and supplies typed
     * arrays through newArray.
     */
    public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
        @Override
        public CmnTrains$GetTrainDetailResult create(ApiDataIO$ApiDataInput in) {
            return new CmnTrains$GetTrainDetailResult(in);
        }

        @Override
        public CmnTrains$GetTrainDetailResult[] newArray(int size) {
            return new CmnTrains$GetTrainDetailResult[size];
        }
    };

    /**
     * Null when the result was read from a stream and is not valid. The clone methods iterate this
     * list without a null check, so they must only be called on results that hold a list.
     */
    private final ImmutableList<CmnTrains$TrainDetail> details;

    public CmnTrains$GetTrainDetailResult(CmnCommon$ICmnContext context, CmnTrains$GetTrainDetailParam param, TaskErrors$ITaskError error,
                                          boolean isOfflineResult, long timeStampElapsedRealtime,
                                          ImmutableList<CmnTrains$TrainDetail> details) {
        super(context, param, error, isOfflineResult, timeStampElapsedRealtime);
        this.details = details;
    }

    /**
     * Reads the base fields first, then reads the details only if isValidResult reports true,
     * which matches the order save uses. Otherwise details stays null.
     */
    public CmnTrains$GetTrainDetailResult(ApiDataIO$ApiDataInput in) {
        super(in);
        if (this.isValidResult()) {
            this.details = in.readImmutableList(CmnTrains$TrainDetail.CREATOR);
        } else {
            this.details = null;
        }
    }

    @Override
    public void save(ApiDataIO$ApiDataOutput out, int flags) {
        // The write order must mirror the stream constructor: base fields first, then details only
        // for valid results. If the two sides disagree, readers fall out of step with the data.
        super.save(out, flags);
        if (this.isValidResult()) {
            out.write(this.details, flags);
        }
    }

    public ImmutableList<CmnTrains$TrainDetail> getDetails() {
        return details;
    }

    /**
     * Returns true only when a first detail exists and isTrainIdFromIpws accepts its header id. A
     * null or empty list gives false.
     */
    public boolean isFromIpws() {
        CmnTrains$TrainDetail firstDetail = getFirstDetail();
        return firstDetail != null && CmnUtils$CmnTripUtils.isTrainIdFromIpws(firstDetail.getHeader().getId());
    }

    /**
     * Returns null for both a null list and an empty list, so callers must check the result before
     * use.
     */
    public CmnTrains$TrainDetail getFirstDetail() {
        if (details != null && details.size() > 0) {
            return details.get(0);
        }
        return null;
    }

    /**
     * Replaces each detail with its cloneWithUpdatedNextStopInd copy and keeps the list order.
     * Param, error, offline flag and timestamp are carried over unchanged, and the caller supplies
     * the new context.
     */
    public CmnTrains$GetTrainDetailResult cloneWithUpdatedNextStopInd(CmnCommon$ICmnContext context) {
        ImmutableList.Builder<CmnTrains$TrainDetail> newDetailsBuilder = ImmutableList.builder();
        for (CmnTrains$TrainDetail detail : details) {
            newDetailsBuilder.add(detail.cloneWithUpdatedNextStopInd());
        }

        return new CmnTrains$GetTrainDetailResult(context, this.getParam(), this.getError(), this.isOfflineResult(),
                this.getTimeStampElapsedRealtime(), newDetailsBuilder.build());
    }

    /**
     * Clones every detail with the override stop id, and also clones the param with the same
     * override so that the param and the details name the same user stop.
     */
    public CmnTrains$GetTrainDetailResult cloneWithDiffUserOutStopId(CmnCommon$ICmnContext context, CmnTrains$TrainStopArrId userOutStopArrIdOverride) {
        ImmutableList.Builder<CmnTrains$TrainDetail> newDetailsBuilder = ImmutableList.builder();
        for (CmnTrains$TrainDetail detail : details) {
            newDetailsBuilder.add(detail.cloneWithDiffUserOutStopId(userOutStopArrIdOverride));
        }

        return new CmnTrains$GetTrainDetailResult(context, this.getParam().clone(userOutStopArrIdOverride), this.getError(),
                this.isOfflineResult(), this.getTimeStampElapsedRealtime(), newDetailsBuilder.build());
    }

    public CmnTrains$GetTrainDetailResult cloneWithTrainRegisteredForNotif(CmnCommon$ICmnContext context, boolean backgroundUpdate, boolean updatedMap) {
        ImmutableList.Builder<CmnTrains$TrainDetail> newDetailsBuilder = ImmutableList.builder();
        for (CmnTrains$TrainDetail detail : details) {
            newDetailsBuilder.add(detail.cloneWithTrainRegisteredForNotif(backgroundUpdate, updatedMap));
        }

        return new CmnTrains$GetTrainDetailResult(context, this.getParam(), this.getError(), this.isOfflineResult(),
                this.getTimeStampElapsedRealtime(), newDetailsBuilder.build());
    }

    /**
     * Each detail is cloned through cloneWithDiffMap with a null map and an empty string. The
     * param is cloned with this result, false, -1 and 0.
     */
    public CmnTrains$GetTrainDetailResult cloneForWidget(CmnCommon$ICmnContext context) {
        ImmutableList.Builder<CmnTrains$TrainDetail> newDetailsBuilder = ImmutableList.builder();
        for (CmnTrains$TrainDetail detail : details) {
            newDetailsBuilder.add(detail.cloneWithDiffMap(null, ""));
        }

        return new CmnTrains$GetTrainDetailResult(context,
                getParam().clone(this, false, -1, 0),
                getError(), isOfflineResult(), getTimeStampElapsedRealtime(), newDetailsBuilder.build());
    }

    /**
     * Narrows the base param to the train-detail param type. The cast throws ClassCastException if
     * the base holds any other param type.
     */
    @Override
    public CmnTrains$GetTrainDetailParam getParam() {
        return (CmnTrains$GetTrainDetailParam)super.getParam();
    }
}
