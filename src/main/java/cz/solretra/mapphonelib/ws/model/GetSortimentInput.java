/*
 * Request for the sortiment filtered by tags; it has the same shape as GetExternalSortimentInput
 * but is answered with SortimentGroup entries.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

/**
 * Get sortiment operation input
 */
public class GetSortimentInput {
    @SerializedName("DeviceID")
    public String deviceID;
    @SerializedName("Tags")
    public String[] tags;

    public GetSortimentInput(String deviceID, String[] tags) {
        this.deviceID = deviceID;
        this.tags = tags;
    }
}
