/*
 * A parking zone read from JSON, with ID, name, description, QR ID and an array of opening-hours
 * entries that stays null when the key is absent.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

public class ParkingZone {
    @SerializedName("ID")
    public String ID;
    @SerializedName("Name")
    public String name;
    @SerializedName("Description")
    public String description;
    @SerializedName("QrID")
    public String qrID;
    @SerializedName("OpeningHours")
    public ParkingZoneOpeningHours[] openingHours;
}
