package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable, so the nested IDPCustomerProfileItem must stay Serializable too, or Java
 * serialization of this item fails.
 */
public class IDPTariffItem implements Serializable {
	
	/**Unikátní identifikátor řádku tarifu CPxTP, v rámci provozovatele
	 *ProviderID-NetworkID-ID**/
	@SerializedName("UIDtarif")
	public Integer UIDtarif;
	
	/**Kód síť kde je zaveden tarif
	 * NetworkID=0 -> zaveden ve všech sítích tohoto provozovatele
	 *ProviderID-NetworkID-ID**/
	@SerializedName("NetworkID")
	public Integer NetworkID;
	
	/**identifikátor provozovatele zavádějící jízdenku
	 *ProviderID-NetworkID-ID**/
	@SerializedName("ProviderID")
	public Integer ProviderID;
	
	@SerializedName("ID_CP")
	public Integer ID_CP;
	
	//Identifikátor cestovního poukazu, znovupoužitelný v rámci sítě provozovatele 
	@SerializedName("ID_TP")
	public Integer ID_TP;
	
	/**
	 * Nested customer profile. It reads the same UIDtarif key as a String, while this class reads
	 * it as an Integer.
	 */
	@SerializedName("CP")
	public IDPCustomerProfileItem CP;
	
	//zobrazeny v popisku jízdenky
	@SerializedName("NazevTarifu")
	public String NazevTarifu;
	
	/**Typ jízdenky
	 * Konvence:
	 *  1 - BezČas
	 *  2 - Časová
	 *  3 - Látková
	 *  4 - V parkovacím automatu
	 *  5 - ostatní**/
	@SerializedName("Typ")
	public Integer Typ;
	
	@SerializedName("NavaznaCP")
	public Integer[] NavaznaCP;
	
	
}
