/*
 * Response of the parking info call: a status and the ParkingZone array read from "Zones".
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

import cz.solretra.mapphonelib.api.MapPhoneStatus;

/**
 * Get parking info operation output
 */
public class GetParkingInfoResult {
    @SerializedName("Status")
    public MapPhoneStatus status;
    @SerializedName("Zones")
    public ParkingZone[] zones;
}
