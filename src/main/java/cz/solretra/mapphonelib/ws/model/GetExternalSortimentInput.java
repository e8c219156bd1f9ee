/*
 * Request for the external sortiment filtered by the given tags; the answer comes back as
 * ExternalSortimentItem entries.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

/**
 * Get external sortiment operation input
 */
public class GetExternalSortimentInput {
    @SerializedName("DeviceID")
    public String deviceID;
    @SerializedName("Tags")
    public String[] tags;

    public GetExternalSortimentInput(String deviceID, String[] tags) {
        this.deviceID = deviceID;
        this.tags = tags;
    }
}
