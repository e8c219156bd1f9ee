/*
 * Response of the external sortiment call: a status plus the ExternalSortimentItem array read from
 * "Items".
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

import cz.solretra.mapphonelib.api.MapPhoneStatus;

/**
 * Get external sortiment operation output
 */
public class GetExternalSortimentResult {
    @SerializedName("Status")
    public MapPhoneStatus status;
    @SerializedName("Items")
    public ExternalSortimentItem[] items;
}
