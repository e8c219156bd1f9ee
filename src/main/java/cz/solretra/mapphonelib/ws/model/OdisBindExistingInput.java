/*
 * Request that binds this device to an existing account identified by a user token rather than an
 * email and PIN, sending the device ID, device info and push device ID.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

public class OdisBindExistingInput {
    @SerializedName("UserToken")
    public String userToken;
    @SerializedName("DeviceID")
    public String deviceID;
    @SerializedName("DeviceInfo")
    public String deviceInfo;
    @SerializedName("PushDeviceID")
    public String pushDeviceID;

    public OdisBindExistingInput(String userToken, String deviceID, String deviceInfo, String pushDeviceID) {
        this.userToken = userToken;
        this.deviceID = deviceID;
        this.deviceInfo = deviceInfo;
        this.pushDeviceID = pushDeviceID;
    }
}
