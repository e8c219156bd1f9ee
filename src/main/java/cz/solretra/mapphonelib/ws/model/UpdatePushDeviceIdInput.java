/*
 * Request body that pairs the device ID with a push device ID under the DeviceID and PushDeviceID
 * keys, set through the constructor.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class UpdatePushDeviceIdInput {
    @SerializedName("DeviceID")
    public String deviceID;
    @SerializedName("PushDeviceID")
    public String pushDeviceID;

    public UpdatePushDeviceIdInput(String deviceID, String pushDeviceID) {
        this.deviceID = deviceID;
        this.pushDeviceID = pushDeviceID;
    }
}
