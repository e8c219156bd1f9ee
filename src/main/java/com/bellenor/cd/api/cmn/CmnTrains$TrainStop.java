/*
 * Describes one stop of a train: a station key, a name, two optional date-times, a platform,
 * optional weather, several type ints and flags, and fixed codes. save writes every field, and the
 * stream constructor reads them back in the same order. When reading data from older app version
 * codes, it substitutes defaults for fields that data lacks. An unset date-time is marked by
 * MIN_VALUE_DATE_TIME_UTC rather than null. The valid-date getters fall back from one date-time to
 * the other, and createArrId builds the stop's identity from the key and the first usable
 * date-time.
 */
package com.bellenor.cd.api.cmn;

import com.bellenor.cd.api.base.BaseClasses$FixedCodeString;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;

import org.joda.time.DateTime;

public class CmnTrains$TrainStop extends ApiBase$ApiParcelable {
    public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
        @Override
        public CmnTrains$TrainStop create(ApiDataIO$ApiDataInput in) {
            return new CmnTrains$TrainStop(in);
        }

        @Override
        public CmnTrains$TrainStop[] newArray(int size) {
            return new CmnTrains$TrainStop[size];
        }
    };

    private final long key;
    private final String name;
    /**
     * Both date-times equal MIN_VALUE_DATE_TIME_UTC when absent. They must not be null, because
     * the validity checks call equals on them.
     */
    private final DateTime optDateTime1;
    private final DateTime optDateTime2;
    private final String platform;
    private final CmnTrains$WeatherInfo optWeatherInfo;
    private final String smsTicketCityId;

    private final boolean canGetStationDetail;

    private final int detourType;
    private final int nadType;
    private final int excStartStopType;

    private final boolean skip;
    private final boolean exception;
    private final boolean exclusion;
    private final BaseClasses$FixedCodeString fixedCodes;
    /**
     * Package-private. It is false for any stop read from data of app version code 117 or lower.
     */
    final boolean hasOrdering;

    public CmnTrains$TrainStop(long key, String name, DateTime optDateTime1, DateTime optDateTime2, String platform, CmnTrains$WeatherInfo optWeatherInfo,
                               String smsTicketCityId, boolean canGetStationDetail, int detourType, int nadType, int excStartStopType,
                               boolean skip, boolean exception, boolean exclusion, BaseClasses$FixedCodeString fixedCodes, boolean hasOrdering) {
        this.key = key;
        this.name = name;
        this.optDateTime1 = optDateTime1;
        this.optDateTime2 = optDateTime2;
        this.platform = platform;
        this.optWeatherInfo = optWeatherInfo;
        this.smsTicketCityId = smsTicketCityId;
        this.canGetStationDetail = canGetStationDetail;
        this.detourType = detourType;
        this.nadType = nadType;
        this.excStartStopType = excStartStopType;
        this.skip = skip;
        this.exception = exception;
        this.exclusion = exclusion;
        this.fixedCodes = fixedCodes;
        this.hasOrdering = hasOrdering;
    }

    public CmnTrains$TrainStop(ApiDataIO$ApiDataInput in) {
        this.key = in.readLong();
        this.name = in.readString();
        this.optDateTime1 = in.readDateTime();
        this.optDateTime2 = in.readDateTime();
        this.platform = in.readString();
        // Weather is optional and may be null. It is read with readOptObject to match writeOpt in
        // save.
        this.optWeatherInfo = (CmnTrains$WeatherInfo) in.readOptObject(CmnTrains$WeatherInfo.CREATOR);
        // Data from app version code 174 or lower lacks the city id, so an empty string is used
        // instead and nothing is read.
        this.smsTicketCityId = in.getDataAppVersionCode() <= 174 ? "" : in.readString();
        this.canGetStationDetail = in.readBoolean();

        this.detourType = in.readInt();
        this.nadType = in.readInt();
        this.excStartStopType = in.readInt();

        this.skip = in.readBoolean();
        this.exception = in.readBoolean();
        this.exclusion = in.readBoolean();
        // Up to app version code 56, fixed codes were stored as a plain string, which is wrapped
        // here with a null second argument. Later data holds a full FixedCodeString object.
        this.fixedCodes = in.getDataAppVersionCode() <= 56 ? new BaseClasses$FixedCodeString(in.readString(), null) :
                (BaseClasses$FixedCodeString) in.readObject(BaseClasses$FixedCodeString.CREATOR);
        this.hasOrdering = in.getDataAppVersionCode() <= 117 ? false : in.readBoolean();
    }

    @Override
    public void save(ApiDataIO$ApiDataOutput out, int flags) {
        out.write(this.key);
        out.write(this.name);
        out.write(this.optDateTime1);
        out.write(this.optDateTime2);
        out.write(this.platform);
        out.writeOpt(this.optWeatherInfo, flags);
        out.write(this.smsTicketCityId);
        out.write(this.canGetStationDetail);

        out.write(this.detourType);
        out.write(this.nadType);
        out.write(this.excStartStopType);

        out.write(this.skip);
        out.write(this.exception);
        out.write(this.exclusion);
        out.write(this.fixedCodes, flags);
        out.write(this.hasOrdering);
    }

    public long getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public DateTime getOptDateTime1() {
        return optDateTime1;
    }

    public DateTime getOptDateTime2() {
        return optDateTime2;
    }

    public String getPlatform() {
        return platform;
    }

    public CmnTrains$WeatherInfo getOptWeatherInfo() {
        return optWeatherInfo;
    }

    public String getSmsTicketCityId() {
        return smsTicketCityId;
    }

    public boolean getCanGetStationDetail() {
        return canGetStationDetail;
    }

    public int getDetourType() {
        return detourType;
    }

    public int getNadType() {
        return nadType;
    }

    public int getExcStartStopType() {
        return excStartStopType;
    }

    public boolean getSkip() {
        return skip;
    }

    public boolean getException() {
        return exception;
    }

    public boolean getExclusion() {
        return exclusion;
    }

    public BaseClasses$FixedCodeString getFixedCodes() {
        return fixedCodes;
    }

    public boolean getHasOrdering() {
        return hasOrdering;
    }

    public boolean isDateTime1Valid() {
        return !optDateTime1.equals(TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC);
    }

    public boolean isDateTime2Valid() {
        return !optDateTime2.equals(TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC);
    }

    /**
     * Returns optDateTime1 unless it equals the sentinel, in which case it returns optDateTime2.
     * For example, if the first date-time is unset and the second is 10:05, the result is 10:05.
     * If both are unset, the result is the sentinel itself.
     */
    public DateTime getDateTime1Valid() {
        if (isDateTime1Valid()) {
            return optDateTime1;
        } else {
            return optDateTime2;
        }
    }

    /**
     * Mirror of getDateTime1Valid: prefers optDateTime2 and falls back to optDateTime1.
     */
    public DateTime getDateTime2Valid() {
        if (isDateTime2Valid()) {
            return optDateTime2;
        } else {
            return optDateTime1;
        }
    }

    /**
     * Uses getDateTime1Valid, so a stop that has only its second date-time set still gets a usable
     * id. Two stops yield equal ids when both key and that date-time match.
     */
    public CmnTrains$TrainStopArrId createArrId() {
        return new CmnTrains$TrainStopArrId(this.key, getDateTime1Valid());
    }
}
