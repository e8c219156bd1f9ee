/*
 * One journey profile read from JSON: ID, name, and the base and per-km prices, all kept as
 * strings.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

public class JourneyProfileItem {
    @SerializedName("ID")
    public String ID;
    @SerializedName("Name")
    public String name;
    @SerializedName("BasicPrice")
    public String basicPrice;
    @SerializedName("KmPrice")
    public String kmPrice;
}
