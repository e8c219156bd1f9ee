/*
 * Response of the account confirmation call, carrying only the status Gson reads from "Status".
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

import cz.solretra.mapphonelib.api.MapPhoneStatus;

/**
 * Confirm account operation output
 */
public class ConfirmAccountResult {
    @SerializedName("Status")
    public MapPhoneStatus status;
}
