/*
 * Request binding this device to an existing account found by its IDK and email, with push device
 * ID, PIN and device info alongside. The constructor takes pushDeviceID before pin, so positional
 * arguments must follow that order, which differs from IdsokBindExistingInput.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

public class IkBindExistingInput {
    @SerializedName("IDK")
    public String idk;
    @SerializedName("Email")
    public String email;
    @SerializedName("DeviceID")
    public String deviceID;
    @SerializedName("PushDeviceID")
    public String pushDeviceID;
    @SerializedName("PIN")
    public String pin;
    @SerializedName("DeviceInfo")
    public String deviceInfo;

    public IkBindExistingInput(String idk, String email, String deviceID, String pushDeviceID, String pin, String deviceInfo) {
        this.idk = idk;
        this.email = email;
        this.deviceID = deviceID;
        this.pushDeviceID = pushDeviceID;
        this.pin = pin;
        this.deviceInfo = deviceInfo;
    }
}
