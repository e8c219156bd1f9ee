/*
 * Tariff list with a plain String status, nested as the Result of IdpGetTariffsResult.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

public class GetIDPTariffsResult {
	
	@SerializedName("Status")
    public String status; 

	@SerializedName("Items")
    public IDPTariffItem[] items;
}
