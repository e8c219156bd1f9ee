/*
 * Request to buy a product described by a JSON string, sent with the user token, device ID and
 * PaymentInfo. ProductJSON is a String, so it is embedded as an escaped string value, not as a
 * nested object.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

public class OdisNewProductInput {
    @SerializedName("UserToken")
    public String userToken;
    @SerializedName("DeviceID")
    public String deviceID;
    @SerializedName("ProductJSON")
    public String productJSON;
    @SerializedName("PaymentInfo")
    public PaymentInfo paymentInfo;

    public OdisNewProductInput(String userToken, String deviceID, String productJSON, PaymentInfo paymentInfo) {
        this.userToken = userToken;
        this.deviceID = deviceID;
        this.productJSON = productJSON;
        this.paymentInfo = paymentInfo;
    }
}
