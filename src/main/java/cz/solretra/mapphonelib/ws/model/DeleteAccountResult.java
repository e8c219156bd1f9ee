/*
 * Response of the delete account call, carrying only the status read from "Status".
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

import cz.solretra.mapphonelib.api.MapPhoneStatus;

/**
 * Delete account operation output
 */
public class DeleteAccountResult {
    @SerializedName("Status")
    public MapPhoneStatus status;
}
