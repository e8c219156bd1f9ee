/*
 * Response holding a status and the supported Rozcestnik items as an array of strings.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

import cz.solretra.mapphonelib.api.MapPhoneStatus;

@SuppressWarnings("unused")
public class SupportedRozcestnikResult {
    @SerializedName("Status")
    public MapPhoneStatus status;
    @SerializedName("Items")
    public String[] items;
}
