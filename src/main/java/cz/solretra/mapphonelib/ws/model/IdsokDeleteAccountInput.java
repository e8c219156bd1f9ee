/*
 * Request to delete an account, identified by user name and confirmed with the PIN, plus the ID of
 * the device making the call.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

public class IdsokDeleteAccountInput {
    @SerializedName("UserName")
    public String userName;
    @SerializedName("PIN")
    public String pin;
    @SerializedName("DeviceID")
    public String deviceID;

    public IdsokDeleteAccountInput(String userName, String pin, String deviceID) {
        this.userName = userName;
        this.pin = pin;
        this.deviceID = deviceID;
    }
}
