/*
 * Response of a ping call, holding only the status that Gson reads from the Status key.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

import cz.solretra.mapphonelib.api.MapPhoneStatus;

@SuppressWarnings("unused")
public class PingResult {
    @SerializedName("Status")
    public MapPhoneStatus status;
}
