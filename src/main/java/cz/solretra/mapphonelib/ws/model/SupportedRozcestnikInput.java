/*
 * Request body with the device ID and user name for the supported Rozcestnik query.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class SupportedRozcestnikInput {
    @SerializedName("DeviceID")
    public String deviceID;
    @SerializedName("Username")
    public String userName;

    /**
     * The user name comes first here, although DeviceID is declared first.
     */
    public SupportedRozcestnikInput(String userName, String deviceID) {
        this.deviceID = deviceID;
        this.userName = userName;
    }
}
