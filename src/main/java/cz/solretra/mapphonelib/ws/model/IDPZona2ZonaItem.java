package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The count of allowed zones arrives as its own field and is not derived here. Example: allowed
 * zones [4, 5, 6], with start 4 and end 6 included, give a count of 3. Boolean flags stay null
 * when absent.
 */
public class IDPZona2ZonaItem implements Serializable{

	/**Primární klíč*/
	@SerializedName("ID")
    public String id;
	
	/**Unikátní identifikátor zóny začátku trasy*/
	@SerializedName("ZonaPocatecni")
    public Integer zonaPocatecni;
	
	/**Unikátní identifikátor zóny konce trasy*/
	@SerializedName("ZonaKoncova")
    public Integer zonaKoncova;
	
	/**Seznam identifikátorů zahrnutých zón vč. koncové a počáteční (,), kde je tento tarif povolen*/
	@SerializedName("PovoleneZony")
    public Integer[] povoleneZony;
	
	/**Počet zón zahrnutých v PovoleneZony*/
	@SerializedName("PovoleneZonyPocet")
    public Integer povoleneZonyPocet;

	/**Flag jestli je zóna zahrnuta v počtu zón*/
	@SerializedName("ZahrnutaZonaSParametrem")
	public Boolean zahrnutaZonaSParametrem;
	
	/**Součet cen zón zahrnutých v PovoleneZony k cestě*/
	@SerializedName("CelkemZonyCena")
    public Integer celkemZonyCena;
	
	/**Nejvýhodnější trasa**/	
	@SerializedName("VychoziTrasa")
	public Boolean vychoziTrasa;
	
	/**Alternativní trasa**/
	@SerializedName("TrasaAlternativni")
	public Boolean trasaAlternativni;
	
	/**Popis alternativní trasy**/
	@SerializedName("TrasaAlternativniPopis")
	public String trasaAlternativniPopis;
}
