/*
 * Request to buy a product by template ID, sending the user name, device ID and a nested
 * PaymentInfo object under the PaymentInfo key, with constructor parameters in field order.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

public class NewProductViaMasterPassInput {
    @SerializedName("UserName")
    public String userName;
    @SerializedName("DeviceID")
    public String deviceID;
    @SerializedName("ProductTemplateID")
    public String productTemplateID;
    @SerializedName("PaymentInfo")
    public PaymentInfo paymentInfo;

    public NewProductViaMasterPassInput(String userName, String deviceID, String productTemplateID, PaymentInfo paymentInfo) {
        this.userName = userName;
        this.deviceID = deviceID;
        this.productTemplateID = productTemplateID;
        this.paymentInfo = paymentInfo;
    }
}
