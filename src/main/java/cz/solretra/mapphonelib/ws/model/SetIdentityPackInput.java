/*
 * Request body that stores an identity pack for a user and device, sending the PIN, the pack data
 * object and a face detection flag.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class SetIdentityPackInput {
    @SerializedName("UserName")
    public String userName;
    @SerializedName("DeviceID")
    public String deviceID;
    @SerializedName("PIN")
    public String pin;
    @SerializedName("IdentityPackData")
    public IdentityPackInputData identityPackData;
    /**
     * This is a primitive boolean, so DetectFace is always written to the JSON and is false unless
     * it is set.
     */
    @SerializedName("DetectFace")
    public boolean detectFace;

    public SetIdentityPackInput(String userName, String deviceID, String pin, IdentityPackInputData identityPackData, boolean detectFace) {
        this.userName = userName;
        this.deviceID = deviceID;
        this.pin = pin;
        this.identityPackData = identityPackData;
        this.detectFace = detectFace;
    }
}
