/*
 * Fare computation result that Gson fills from JSON; it is nested as the Result of
 * IdpComputeJIJFareResult, and being Serializable lets it pass through Java serialization.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Compute Journey IDP Tariff Fare (JIJ) operation output
 */
public class ComputeJIJFareResult implements Serializable {

    /**
     * Boxed Integer and array fields stay null when their key is missing, so an absent value
     * differs from zero.
     */
    @SerializedName("PovoleneZonyDoQR")
	public Integer[] PovoleneZonyDoQR;
    @SerializedName("CP")
	public Integer CP;
    @SerializedName("CPName")
	public String CPName;
    @SerializedName("Count")
	public Integer Count;
    @SerializedName("TP")
	public Integer TP;
    @SerializedName("TPName")
	public String TPName;
    @SerializedName("TotalPrice")
	public Integer totalPrice;
    /**
     * A plain String, unlike the MapPhoneStatus status on the enclosing IdpComputeJIJFareResult.
     */
    @SerializedName("Status")
	public String status; 
    @SerializedName("TotalValidity")
	public Integer totalValidity;
    @SerializedName("TrasaPopis")
	public String TrasaPopis;
    @SerializedName("ZonaDo")
	public Integer ZonaDo;
    @SerializedName("ZonaOd")
	public Integer ZonaOd;
    @SerializedName("PovoleneZonyCelkem")
	public Integer[] PovoleneZonyCelkem;
}
