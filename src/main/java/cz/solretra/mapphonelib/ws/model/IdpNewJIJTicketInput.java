/*
 * Top-level request for buying a ticket, wrapping the device ID with an IdpJIJTicketPurchaseInfo
 * and a PaymentInfo so they serialize as nested PurchaseInfo and PaymentInfo objects.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

public class IdpNewJIJTicketInput {
    @SerializedName("DeviceID")
    public String deviceID;
    @SerializedName("PurchaseInfo")
    public IdpJIJTicketPurchaseInfo purchaseInfo;
    @SerializedName("PaymentInfo")
    public PaymentInfo paymentInfo;

    public IdpNewJIJTicketInput(String deviceID, IdpJIJTicketPurchaseInfo purchaseInfo, PaymentInfo paymentInfo) {
        this.deviceID = deviceID;
        this.purchaseInfo = purchaseInfo;
        this.paymentInfo = paymentInfo;
    }
}
