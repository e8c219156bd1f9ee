/*
 * Request body for binding an account to a device: the constructor fills every field, and Gson
 * writes each one under the key in its SerializedName annotation, so Java field names can change
 * without altering the JSON.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

/**
 * Bind account operation input
 */
public class BindAccountInput {
    @SerializedName("UserName")
    public String userName; //SC used user name (authentication token)
    @SerializedName("DeviceID")
    public String deviceID;
    @SerializedName("PushDeviceID")
    public String pushDeviceID;
    @SerializedName("PIN")
    public String pin; //PIN for user
    @SerializedName("DeviceInfo")
    public String deviceInfo;

    /**
     * All five arguments are Strings, so a call that swaps two of them still compiles.
     */
    public BindAccountInput(String userName, String deviceID, String pushDeviceID, String pin, String deviceInfo) {
        this.userName = userName;
        this.deviceID = deviceID;
        this.pushDeviceID = pushDeviceID;
        this.pin = pin;
        this.deviceInfo = deviceInfo;
    }
}
