/*
 * Named group of SortimentItem entries, read from the Name and Items keys.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class SortimentGroup {
    @SerializedName("Name")
    public String name;
    @SerializedName("Items")
    public SortimentItem[] items;
}
