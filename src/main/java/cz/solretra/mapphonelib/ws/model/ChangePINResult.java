/*
 * Response of the change PIN call; Gson fills its only field from the "Status" key.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

import cz.solretra.mapphonelib.api.MapPhoneStatus;

/**
 * Change PIN operation output
 */
public class ChangePINResult {
    @SerializedName("Status")
    public MapPhoneStatus status;
}
