/*
 * Entry attached to a product sync record, with an ID, an S string and a validity range kept as
 * raw strings.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class VIS {
    @SerializedName("ID")
    public String id;
    @SerializedName("S")
    public String s;
    @SerializedName("ValidFrom")
    public String validFrom;
    @SerializedName("ValidTo")
    public String validTo;

}
