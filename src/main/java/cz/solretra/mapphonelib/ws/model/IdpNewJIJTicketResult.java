/*
 * Response to the ticket purchase, holding the call status and the payment outcome read from the
 * PaymentResultInfo key.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

import cz.solretra.mapphonelib.api.MapPhoneStatus;

public class IdpNewJIJTicketResult {
    @SerializedName("Status")
    public MapPhoneStatus status;
    @SerializedName("PaymentResultInfo")
    public PaymentResultInfo paymentResultInfo;
}
