/*
 * One product record in a sync response. It holds data and signature strings, a validity range, a
 * status and product type, a transmission flag, an OverrunTo value, a warning period and VIS
 * entries, all read by Gson from capitalised keys.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class ProductSync {
    @SerializedName("Data")
    public String data;
    @SerializedName("Description")
    public String description;
    @SerializedName("IsTransmitted")
    public Boolean isTransmitted;
    @SerializedName("OverrunTo")
    public String overrunTo;
    @SerializedName("ProductID")
    public String productID;
    @SerializedName("ProductType")
    public String productType;
    @SerializedName("Signature")
    public String signature;
    @SerializedName("Status")
    public String status;
    /**
     * The validity bounds stay as raw strings, and nothing in this class parses them.
     */
    @SerializedName("ValidFrom")
    public String validFrom;
    @SerializedName("ValidTo")
    public String validTo;
    /**
     * This is an array, so one product may carry several VIS entries; it stays null when the VIS
     * key is absent.
     */
    @SerializedName("VIS")
    public VIS[] vis;
    @SerializedName("WarningPeriod")
    public String warningPeriod;
}
