/*
 * Zone-to-zone list read from "Items", with its status kept as a plain String.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

public class GetIDPZona2ZonaResult {
	
	@SerializedName("Status")
    public String status; 

	@SerializedName("Items")
    public IDPZona2ZonaItem[] items;
}
