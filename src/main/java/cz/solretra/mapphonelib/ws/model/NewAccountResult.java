/*
 * Response to account creation, returning only the status of the call.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

import cz.solretra.mapphonelib.api.MapPhoneStatus;

public class NewAccountResult {
    @SerializedName("Status")
    public MapPhoneStatus status;
}
