/*
 * Request that binds this device to an existing account, sending the email and PIN together with
 * the device ID, device info, push device ID, phone name and a token. The constructor copies all
 * seven strings in the same order as its parameters.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

public class IdsokBindExistingInput {
    @SerializedName("Email")
    public String email;
    @SerializedName("PIN")
    public String pin;
    @SerializedName("DeviceID")
    public String deviceID;
    @SerializedName("DeviceInfo")
    public String deviceInfo;
    @SerializedName("PushDeviceID")
    public String pushDeviceID;
    @SerializedName("PhoneName")
    public String phoneName;
    @SerializedName("Token")
    public String token;

    public IdsokBindExistingInput(String email, String pin, String deviceID, String deviceInfo, String pushDeviceID, String phoneName, String token) {
        this.email = email;
        this.pin = pin;
        this.deviceID = deviceID;
        this.deviceInfo = deviceInfo;
        this.pushDeviceID = pushDeviceID;
        this.phoneName = phoneName;
        this.token = token;
    }
}
