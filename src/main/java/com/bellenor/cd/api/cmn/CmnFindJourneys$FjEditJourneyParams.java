/*
 * Carries four immutable values that describe a requested change to a found journey (a train
 * index, a direction flag, a first-train-only flag and a transfer time) and stores and restores
 * them in field order.
 */
package com.bellenor.cd.api.cmn;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;

public class CmnFindJourneys$FjEditJourneyParams extends ApiBase$ApiParcelable {

    public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
        @Override public CmnFindJourneys$FjEditJourneyParams create(ApiDataIO$ApiDataInput inp) { return new CmnFindJourneys$FjEditJourneyParams(inp); }
        @Override public CmnFindJourneys$FjEditJourneyParams[] newArray(int size) { return new CmnFindJourneys$FjEditJourneyParams[size]; }
    };

    public final int trainInd;
    public final boolean next;
    public final boolean firstTrainOnly;
    public final int transferTime;

    public CmnFindJourneys$FjEditJourneyParams(int trainInd, boolean next, boolean firstTrainOnly, int transferTime) {
        this.trainInd = trainInd;
        this.next = next;
        this.firstTrainOnly = firstTrainOnly;
        this.transferTime = transferTime;
    }

    /**
     * Reads in the same order save writes.
     */
    public CmnFindJourneys$FjEditJourneyParams(ApiDataIO$ApiDataInput inp) {
        this.trainInd = inp.readInt();
        this.next = inp.readBoolean();
        // Data with version code 300 or below has no stored firstTrainOnly, so it becomes false
        // without consuming input; save always writes it, so the field order must stay as it is.
        this.firstTrainOnly = inp.getDataAppVersionCode() <= 300 ? false : inp.readBoolean();
        this.transferTime = inp.readInt();
    }

    @Override
    public void save(ApiDataIO$ApiDataOutput out, int flags) {
        out.write(this.trainInd);
        out.write(this.next);
        out.write(this.firstTrainOnly);
        out.write(this.transferTime);
    }
}
