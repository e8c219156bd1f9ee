/*
 * Identifies a stop within a train by station key plus date-time, and compares instances by both
 * fields. INVALID marks the absence of a stop. The serialized form is the long key followed by the
 * date-time.
 */
package com.bellenor.cd.api.cmn;

import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.EqualsUtils;

import org.joda.time.DateTime;

public class CmnTrains$TrainStopArrId extends ApiBase$ApiParcelable {
    public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
        @Override
        public CmnTrains$TrainStopArrId create(ApiDataIO$ApiDataInput in) {
            return new CmnTrains$TrainStopArrId(in);
        }

        @Override
        public CmnTrains$TrainStopArrId[] newArray(int size) {
            return new CmnTrains$TrainStopArrId[size];
        }
    };

    /**
     * Any id with key 0 and the minimum-date sentinel equals INVALID, because equals compares
     * values rather than references.
     */
    public static final CmnTrains$TrainStopArrId INVALID = new CmnTrains$TrainStopArrId(0, TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC);

    private final long stationKey;
    private final DateTime arrDateTime;

    public CmnTrains$TrainStopArrId(long stationKey, DateTime arrDateTime) {
        this.stationKey = stationKey;
        this.arrDateTime = arrDateTime;
    }

    public CmnTrains$TrainStopArrId(ApiDataIO$ApiDataInput in) {
        this.stationKey = in.readLong();
        this.arrDateTime = in.readDateTime();
    }

    @Override
    public void save(ApiDataIO$ApiDataOutput out, int flags) {
        out.write(this.stationKey);
        out.write(this.arrDateTime);
    }

    public long getStationKey() {
        return stationKey;
    }

    public DateTime getArrDateTime() {
        return arrDateTime;
    }

    @Override
    public int hashCode() {
        final int prime = 29;
        int result = 17;

        // Folds the long key into an int by XORing its upper and lower halves, the same way
        // Long.hashCode does. For example, key 5 contributes 5.
        result = result * prime + (int) (stationKey ^ (stationKey >>> 32));
        // The date-time is hashed through EqualsUtils, paired with equalsCheckNull in equals, so
        // the hash stays consistent with equality.
        result = result * prime + EqualsUtils.hashCodeCheckNull(arrDateTime);

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof CmnTrains$TrainStopArrId)) {
            return false;
        } else {
            CmnTrains$TrainStopArrId other = (CmnTrains$TrainStopArrId) obj;
            // Both the station key and the date-time must match, which keeps equality in agreement
            // with hashCode.
            return stationKey == other.stationKey && EqualsUtils.equalsCheckNull(arrDateTime, other.arrDateTime);
        }
    }
}
