/*
 * Request body that names the user and device for a resend of the identity pack card, set through
 * its constructor.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class ResendIdentityPackCardInput {
    @SerializedName("UserName")
    public String userName;
    @SerializedName("DeviceID")
    public String deviceID;

    public ResendIdentityPackCardInput(String userName, String deviceID) {
        this.userName = userName;
        this.deviceID = deviceID;
    }
}
