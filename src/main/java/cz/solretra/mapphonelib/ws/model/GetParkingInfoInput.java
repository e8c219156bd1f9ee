/*
 * Request for parking information, carrying only the device ID under the "DeviceID" key.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

/**
 * Get parking info operation input
 */
public class GetParkingInfoInput {
    @SerializedName("DeviceID")
    public String deviceID;

    public GetParkingInfoInput(String deviceID) {
        this.deviceID = deviceID;
    }
}
