/*
 * Request for information about an IDK, sending the IDK string together with the calling device
 * ID.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

public class IkGetInfoInput {
    @SerializedName("IDK")
    public String idk;
    @SerializedName("DeviceID")
    public String deviceID;

    public IkGetInfoInput(String idk, String deviceID) {
        this.idk = idk;
        this.deviceID = deviceID;
    }
}
