package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * External sortiment item
 */
public class ExternalSortimentItem implements Serializable {
    @SerializedName("ID")
    public String ID; //unique id of ticket sortiment
    @SerializedName("Price")
    public Integer price;
    @SerializedName("Tag")
    public String tag;
    @SerializedName("Data")
    public String data; //any custom data (for now)
    /**
     * Boolean wrappers: a missing key leaves null, which differs from false, so test with
     * Boolean.TRUE.equals rather than unboxing.
     */
    @SerializedName("Transferable")
    public Boolean transferable; //transferable between MP users (for now - not supported)
    @SerializedName("Valid")
    public Boolean valid; //valid flag, used when getting tickets from user eWallet
}
