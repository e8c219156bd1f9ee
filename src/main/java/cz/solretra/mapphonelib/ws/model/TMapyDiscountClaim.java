/*
 * Discount claim within an age category that ties a customer profile number to a ticket.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings("unused")
public class TMapyDiscountClaim implements Serializable {
    public String name;
    public String help2;
    public int customerProfile;
    /**
     * Maps the JSON key default, which is a Java keyword.
     */
    @SerializedName("default")
    public Boolean isDefault;
    public TMapyTicket ticket;
}
