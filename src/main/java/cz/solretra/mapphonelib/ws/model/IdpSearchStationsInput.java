/*
 * Request for a station search by text pattern, which also carries the zone type, the device ID
 * and a limit on results. The zone type and limit are boxed Integers, so callers may pass null for
 * them.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

public class IdpSearchStationsInput {
    @SerializedName("Pattern")
    public String pattern;
    @SerializedName("ZoneType")
    public Integer zoneType;
    @SerializedName("DeviceID")
    public String deviceID;
    @SerializedName("Limit")
    public Integer limit;

    public IdpSearchStationsInput(String pattern, Integer zoneType, String deviceID, Integer limit) {
        this.pattern = pattern;
        this.zoneType = zoneType;
        this.deviceID = deviceID;
        this.limit = limit;
    }
}
