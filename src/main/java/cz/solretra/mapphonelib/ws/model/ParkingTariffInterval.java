/*
 * One tariff interval read from JSON: offset, length and price per minute, each kept as a string.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

public class ParkingTariffInterval {
    @SerializedName("Offset")
    public String offset;
    @SerializedName("Len")
    public String len;
    @SerializedName("MinutePrice")
    public String minutePrice;
}
