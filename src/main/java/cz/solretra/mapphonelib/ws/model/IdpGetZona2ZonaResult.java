/*
 * Response to the zone-to-zone lookup, pairing the call status with its GetIDPZona2ZonaResult
 * payload; both fields are read from JSON.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

import cz.solretra.mapphonelib.api.MapPhoneStatus;

public class IdpGetZona2ZonaResult {
    @SerializedName("Status")
    public MapPhoneStatus status;
    @SerializedName("Result")
    public GetIDPZona2ZonaResult result;
}
