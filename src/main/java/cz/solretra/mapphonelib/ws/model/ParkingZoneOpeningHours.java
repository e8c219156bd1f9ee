/*
 * Opening hours for one day of the week, with begin, end and minimum length as strings, plus the
 * tariff intervals nested inside that entry.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

public class ParkingZoneOpeningHours {
    @SerializedName("DayOfWeek")
    public String dayOfWeek;
    @SerializedName("Begin")
    public String begin;
    @SerializedName("End")
    public String end;
    @SerializedName("MinLen")
    public String minLen;
    @SerializedName("Intervals")
    public ParkingTariffInterval[] intervals;
}
