package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The JSON key UIDtarif maps to a String field named ID here, but to an Integer in IDPTariffItem.
 * Renaming the field ID does not change the key.
 */
public class IDPCustomerProfileItem implements Serializable {
	
	/**Unikátní identifikátor řádku tarifu CPxTP, v rámci provozovatele
	 *ProviderID-NetworkID-ID**/
	@SerializedName("UIDtarif")
	public String ID;
	
	@SerializedName("CP_ID")
	public Integer CP_ID;
	
	/**Kód síť kde je zaveden tarif
	 * NetworkID=0 -> zaveden ve všech sítích tohoto provozovatele
	 *ProviderID-NetworkID-ID**/
	@SerializedName("NetworkID")
	public Integer NetworkID;
	
	/**identifikátor provozovatele zavádějící tarif
	 *ProviderID-NetworkID-ID**/
	@SerializedName("ProviderID")
	public Integer ProviderID;

	@SerializedName("NazevCP")
	public String NazevCP;
	
	/**
	 * Boolean wrapper: a missing key leaves null, not false, so unboxing unchecked throws.
	 */
	@SerializedName("Narodni")
	public Boolean Narodni;
	
	//Restrikce věku pro cestující
	@SerializedName("VekDo")
	public Integer VekDo;
	
	//Restrikce věku pro cestující
	@SerializedName("VekOd")
	public Integer VekOd;
	
	/**Identifikátor profilu pro nákup
	 *UIDtarifMultiprodej-UIDtarif-ID**/
	@SerializedName("Multiprodej")
	public Integer Multiprodej;
	
	@SerializedName("BezOvereniCP")
	public Boolean BezOvereniCP;
	
	//ID:CP registrované CP pod tímto CP
	@SerializedName("PodCP")
	public Integer[] PodCP;
}
