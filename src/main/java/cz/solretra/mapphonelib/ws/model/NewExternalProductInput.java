/*
 * Request to buy a product from a template, with device ID, user name, count and a nested
 * PaymentInfo. Count is a boxed Integer, so it can be null, and nothing here requires a positive
 * value.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

public class NewExternalProductInput {
    @SerializedName("DeviceID")
    public String deviceID;
    @SerializedName("UserName")
    public String userName;
    @SerializedName("TemplateID")
    public String templateID;
    @SerializedName("Count")
    public Integer count;
    @SerializedName("PaymentInfo")
    public PaymentInfo paymentInfo;

    public NewExternalProductInput(String deviceID, String userName, String templateID, Integer count, PaymentInfo paymentInfo) {
        this.deviceID = deviceID;
        this.userName = userName;
        this.templateID = templateID;
        this.count = count;
        this.paymentInfo = paymentInfo;
    }
}
