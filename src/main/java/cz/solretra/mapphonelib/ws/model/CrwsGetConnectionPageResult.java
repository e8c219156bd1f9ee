/*
 * Response of the connection page call: a status plus the page contents that Gson deserializes
 * into TMapyConnectionListInfo from "Result".
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

import cz.solretra.mapphonelib.api.MapPhoneStatus;

/**
 * CRWS get connection page operation output
 */
public class CrwsGetConnectionPageResult {
    @SerializedName("Status")
    public MapPhoneStatus status;
    @SerializedName("Result")
    public TMapyConnectionListInfo result;
}
