/*
 * Response to account deletion; the status is the only value it holds.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

import cz.solretra.mapphonelib.api.MapPhoneStatus;

public class IdsokDeleteAccountResult {
    @SerializedName("Status")
    public MapPhoneStatus status;
}
