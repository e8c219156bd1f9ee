/*
 * Response of the connection search: a status and a TMapyFillConnectionPricesMessage that holds
 * the matched objects and the connection list.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

import cz.solretra.mapphonelib.api.MapPhoneStatus;

@SuppressWarnings("unused")
public class SearchCrwsConnectionsResult {
    @SerializedName("Result")
    public TMapyFillConnectionPricesMessage result;
    @SerializedName("Status")
    public MapPhoneStatus status;
}
