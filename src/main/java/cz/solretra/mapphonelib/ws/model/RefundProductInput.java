/*
 * Request body that asks for a refund of one product, given its numeric ID, for a device and user.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class RefundProductInput {
    @SerializedName("DeviceID")
    public String deviceID;
    /**
     * The key is spelled "Username" with a lower-case n, while several other inputs use UserName;
     * it must match the server key exactly.
     */
    @SerializedName("Username")
    public String userName;
    @SerializedName("ProductID")
    public long productID;

    public RefundProductInput(String deviceID, String userName, long productID) {
        this.deviceID = deviceID;
        this.userName = userName;
        this.productID = productID;
    }
}
