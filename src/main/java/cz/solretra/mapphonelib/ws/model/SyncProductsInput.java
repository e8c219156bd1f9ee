/*
 * Request body for a product sync. It sends the user, the device, a timestamp, tag strings and a
 * QR version.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class SyncProductsInput {
    @SerializedName("UserName")
    public String userName;
    @SerializedName("DeviceID")
    public String deviceID;
    @SerializedName("Timestamp")
    public String timestamp;
    @SerializedName("Tags")
    public String[] tags;
    /**
     * This is a boxed Integer, so a caller may pass null to leave the QR version unset.
     */
    @SerializedName("QRVersion")
    public Integer qrVersion;

    public SyncProductsInput(String userName, String deviceID, String timestamp, String[] tags, Integer qrVersion) {
        this.userName = userName;
        this.deviceID = deviceID;
        this.timestamp = timestamp;
        this.tags = tags;
        this.qrVersion = qrVersion;
    }
}
