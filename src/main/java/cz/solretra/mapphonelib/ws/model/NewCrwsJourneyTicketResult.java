/*
 * Response to the connection-based ticket purchase: the status and a transaction ID string.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

import cz.solretra.mapphonelib.api.MapPhoneStatus;

public class NewCrwsJourneyTicketResult {
    @SerializedName("Status")
    public MapPhoneStatus status;
    @SerializedName("TransactionID")
    public String transactionID;
}
