/*
 * Response to the product purchase, holding the status and the payment outcome from
 * PaymentResultInfo.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

import cz.solretra.mapphonelib.api.MapPhoneStatus;

public class NewProductViaMasterPassResult {
    @SerializedName("Status")
    public MapPhoneStatus status;
    @SerializedName("PaymentResultInfo")
    public PaymentResultInfo paymentResultInfo;
}
