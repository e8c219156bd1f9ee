package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

import cz.solretra.mapphonelib.api.MapPhoneStatus;

/**
 * Compute journey operation output
 */
public class ComputeJourneyResult {
	@SerializedName("Status")
    public MapPhoneStatus status;
	
	/**
	 * Arrives as text, like Price, so parse it before any numeric comparison or arithmetic.
	 */
	@SerializedName("Length")
    public String length;
	
	/** Format: "[cena] [mer. jednotka]", example "4.20 Kč" **/
	@SerializedName("Price")
    public String price;
	
	/** MSK **/	
	@SerializedName("PriceCurrencyCode")
    public String priceCurrencyCode;
	
	/** List of stations from start to end **/	
	@SerializedName("Stations")
    public JourneyStationItem[] stations;
}
