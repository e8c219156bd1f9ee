/*
 * Request to pay for parking in a zone for one car between a begin and an end time, sent with the
 * user name and device ID.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

public class NewParkingViaMasterpassInput {
    @SerializedName("UserName")
    public String userName;
    @SerializedName("DeviceID")
    public String deviceID;
    @SerializedName("ParkingZoneID")
    public String parkingZoneID;
    /**
     * The constructor takes endDateTime before beginDateTime; both are Strings, so passing them in
     * begin-then-end order compiles and quietly swaps the times.
     */
    @SerializedName("EndDateTime")
    public String endDateTime;
    @SerializedName("BeginDateTime")
    public String beginDateTime;
    @SerializedName("CarID")
    public String carID;

    public NewParkingViaMasterpassInput(String userName, String deviceID, String parkingZoneID, String endDateTime, String beginDateTime, String carID) {
        this.userName = userName;
        this.deviceID = deviceID;
        this.parkingZoneID = parkingZoneID;
        this.endDateTime = endDateTime;
        this.beginDateTime = beginDateTime;
        this.carID = carID;
    }
}
