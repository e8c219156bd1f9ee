/*
 * Response listing app versions; the Versions array stays null, not empty, when the JSON omits
 * that key.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

import cz.solretra.mapphonelib.api.MapPhoneStatus;

public class MobileAppVersionsResult {
    @SerializedName("Status")
    public MapPhoneStatus status;
    @SerializedName("Versions")
    public MobileAppVersion[] versions;
}
