/*
 * One item in a sortiment group, with an ID, name and description, and a price kept as a string
 * next to its currency code.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class SortimentItem {
    @SerializedName("ID")
    public String ID;
    @SerializedName("Name")
    public String name;
    @SerializedName("Description")
    public String description;
    /**
     * The price is text, so any arithmetic must parse it first.
     */
    @SerializedName("Price")
    public String price;
    @SerializedName("PriceCurrencyCode")
    public String priceCurrencyCode;
}
