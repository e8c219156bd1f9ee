/*
 * Response to the parking payment request: the status and the transaction ID string.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

import cz.solretra.mapphonelib.api.MapPhoneStatus;

public class NewParkingViaMasterpassResult {
    @SerializedName("Status")
    public MapPhoneStatus status;
    @SerializedName("TransactionID")
    public String transactionID;
}
