/*
 * Request body for a zone-to-zone lookup, carrying the device ID and the two zone IDs under the
 * JSON keys set by the annotations.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

public class IdpGetZona2ZonaInput {
    @SerializedName("DeviceID")
    public String deviceID;
    @SerializedName("IDZonaFrom")
    public Integer idZonaFrom;
    @SerializedName("IDZonaTo")
    public Integer idZonaTo;

    public IdpGetZona2ZonaInput(String deviceID, Integer idZonaFrom, Integer idZonaTo) {
        this.deviceID = deviceID;
        this.idZonaFrom = idZonaFrom;
        this.idZonaTo = idZonaTo;
    }
}
