/*
 * Station search response with an array of IDPStationItem entries and a status kept as a plain
 * string.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class SearchIDPStationsResult {
    @SerializedName("Items")
    public IDPStationItem[] items;
    @SerializedName("Status")
    public String status;
}
