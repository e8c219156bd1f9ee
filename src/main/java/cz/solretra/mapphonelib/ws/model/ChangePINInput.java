package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

/**
 * Change PIN operation input
 */
public class ChangePINInput {
    @SerializedName("UserName")
    public String userName; //SC used user name (authentication token)
    @SerializedName("OldPIN")
    public String oldPIN; //SC encryted old PIN
    @SerializedName("NewPIN")
    public String newPIN; //SC encrypted new PIN
    @SerializedName("DeviceID")
    public String deviceID;

    /**
     * Old PIN comes before new PIN. Both are String, so swapping them compiles and sends each
     * under the other's key.
     */
    public ChangePINInput(String userName, String oldPIN, String newPIN, String deviceID) {
        this.userName = userName;
        this.oldPIN = oldPIN;
        this.newPIN = newPIN;
        this.deviceID = deviceID;
    }
}
