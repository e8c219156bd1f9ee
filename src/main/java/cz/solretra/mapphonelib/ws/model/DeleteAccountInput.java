package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

/**
 * Delete account operation input
 */
public class DeleteAccountInput {
    @SerializedName("UserName")
    public String userName; //SC used user name (authentication token)
    @SerializedName("PIN")
    public String pin; //SC encryted PIN
    @SerializedName("DeviceID")
    public String deviceID;

    /**
     * Stores the PIN as given. No encryption happens here, so callers pass the already encrypted
     * value.
     */
    public DeleteAccountInput(String userName, String pin, String deviceID) {
        this.userName = userName;
        this.pin = pin;
        this.deviceID = deviceID;
    }
}
