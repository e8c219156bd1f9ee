/*
 * Serializable record of a bike rental's pick-up and drop-off points: for each end it holds a
 * station id, a station name and a DateTime. CREATOR rebuilds instances through the stream
 * constructor. save writes the six fields in a fixed order, and the stream constructor reads them
 * back in that same order.
 */
package com.bellenor.cd.app.common;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;

import org.joda.time.DateTime;

public class CdBikeClasses$CdBikeTimeAndPlace extends ApiBase$ApiParcelable {
    public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
        @Override
        public CdBikeClasses$CdBikeTimeAndPlace create(ApiDataIO$ApiDataInput dio) {
            return new CdBikeClasses$CdBikeTimeAndPlace(dio);
        }

        @Override
        public CdBikeClasses$CdBikeTimeAndPlace[] newArray(int size) {
            return new CdBikeClasses$CdBikeTimeAndPlace[size];
        }
    };

    /**
     * Each station id is stored next to its display name; nothing here checks that the two agree.
     */
    public final int pickUpStationId;
    public final String pickUpStationName;
    public final DateTime pickUpTime;
    public final int dropOffStationId;
    public final String dropOffStationName;
    public final DateTime dropOffTime;

    public CdBikeClasses$CdBikeTimeAndPlace(int pickUpStationId, String pickUpStationName, DateTime pickUpTime,
                                            int dropOffStationId, String dropOffStationName, DateTime dropOffTime) {
        this.pickUpStationId = pickUpStationId;
        this.pickUpStationName = pickUpStationName;
        this.pickUpTime = pickUpTime;
        this.dropOffStationId = dropOffStationId;
        this.dropOffStationName = dropOffStationName;
        this.dropOffTime = dropOffTime;
    }

    /**
     * Reads pick-up id, name and time, then drop-off id, name and time; this must stay in step
     * with save, or ints, strings and times will be read from the wrong positions.
     */
    public CdBikeClasses$CdBikeTimeAndPlace(ApiDataIO$ApiDataInput dio) {
        pickUpStationId = dio.readInt();
        pickUpStationName = dio.readString();
        pickUpTime = dio.readDateTime();
        dropOffStationId = dio.readInt();
        dropOffStationName = dio.readString();
        dropOffTime = dio.readDateTime();
    }

    @Override
    public void save(ApiDataIO$ApiDataOutput dio, int flags) {
        dio.write(pickUpStationId);
        dio.write(pickUpStationName);
        dio.write(pickUpTime);
        dio.write(dropOffStationId);
        dio.write(dropOffStationName);
        dio.write(dropOffTime);
    }
}
