/*
 * Response to the journey ticket request, returning the status and the transaction ID.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

import cz.solretra.mapphonelib.api.MapPhoneStatus;

public class NewJourneyTicketResult {
    @SerializedName("Status")
    public MapPhoneStatus status;
    @SerializedName("TransactionID")
    public String transactionID;
}
