/*
 * Response of the push device ID update, holding only the status from the Status key.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

import cz.solretra.mapphonelib.api.MapPhoneStatus;

@SuppressWarnings("unused")
public class UpdatePushDeviceIdResult {
    @SerializedName("Status")
    public MapPhoneStatus status;
}
