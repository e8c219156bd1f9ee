package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

import cz.solretra.mapphonelib.api.MapPhoneStatus;

/**
 * IDP compute journey fare operation output
 */
public class IdpComputeJIJFareResult {

	//SC Kody:
	//SC 		1 - OK
	//SC 		2 - Nedostatek kreditu
	//SC		3 - Nespravne udaje / chybny format
	//SC  	4 - Cestujici pod 15 let
	//SC 		5 - Cestujici nad 65 let
	//SC 		6 - Zone od a do mimo trasu nebo pocet zon < 1
	//SC 		7 - Chyba pri vypoctu zon
	//SC 		8 - Chyba v procesu placeni za lodzenku / jina chyba
	//SC 		9 - Provozovatel radiove site nema povoleny IDP_Mode:=Phone
	//SC 		10 - V místním městě má personalizace povoleno pouze evidenční číslo
	@SerializedName("Status")
	public MapPhoneStatus status;
	
	/**
	 * Stays null when the response omits it; test status before dereferencing. The nested result
	 * also carries its own String status.
	 */
	@SerializedName("Result")
	public ComputeJIJFareResult result;
}
