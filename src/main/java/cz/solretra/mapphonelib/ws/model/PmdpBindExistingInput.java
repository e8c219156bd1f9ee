/*
 * Request body that binds a device to an existing account. It sends the email, PIN, device ID and
 * device description, push device ID and phone name under capitalised JSON keys.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class PmdpBindExistingInput {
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

    /**
     * The arguments are stored as given, with no checks, so any null goes straight into the body.
     */
    public PmdpBindExistingInput(String email, String pin, String deviceID, String deviceInfo, String pushDeviceID, String phoneName) {
        this.email = email;
        this.pin = pin;
        this.deviceID = deviceID;
        this.deviceInfo = deviceInfo;
        this.pushDeviceID = pushDeviceID;
        this.phoneName = phoneName;
    }
}
