/*
 * Request creating an account confirmed by identity pack data, sent with the email, the PIN and
 * the device's ID, push ID and info.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

public class NewConfirmedAccountInput {

    @SerializedName("Email")
    public String email;
    @SerializedName("PIN")
    public String pin;
    @SerializedName("IdentityPackData")
    public IdentityPackInputData identityPackData;
    @SerializedName("DeviceID")
    public String deviceID;
    @SerializedName("PushDeviceID")
    public String pushDeviceID;
    @SerializedName("DeviceInfo")
    public String deviceInfo;
    /**
     * detectFace is a primitive boolean, so it always carries true or false and cannot be left
     * unset the way the String fields can.
     */
    @SerializedName("DetectFace")
    public boolean detectFace;
    @SerializedName("PrevUsername")
    public String prevUsername;

    public NewConfirmedAccountInput(String email, String pin, IdentityPackInputData identityPackData, String deviceID, String pushDeviceID, String deviceInfo, boolean detectFace, String prevUsername) {
        this.email = email;
        this.pin = pin;
        this.identityPackData = identityPackData;
        this.deviceID = deviceID;
        this.pushDeviceID = pushDeviceID;
        this.deviceInfo = deviceInfo;
        this.detectFace = detectFace;
        this.prevUsername = prevUsername;
    }
}
