package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Every field is String or a boxed Integer, so absent keys stay null. IDzastavkySR70 is an
 * Integer, so leading zeros like those in its 00004 example are not kept.
 */
public class IDPStationItem implements Serializable{

	/**Registrovaný název zastávky
	 * Example: VLAKOVÉ NÁDRAŽÍ
	 **/
	@SerializedName("NazevCIS")
    public String NazevCIS;
	
	/**Popis zastávky - podle CP
	 * Example: PŘEROV
	 */
	@SerializedName("Popis")
    public String Popis;

	/**Okres - podle CP
	 * Example: NO
	 */
	@SerializedName("Okres")
    public String Okres;

	/**Dopravní systém zastávky
	 *  - D Drážní
	 *  - A Autobusová
	 *  - L Lodní
	 *  - N Náhradní
	 */
	@SerializedName("Typ")
    public String Typ;

	/**Unikátní id stanice 
	 * Example: 10000000 (podle cis regionu + 10M)
	 */
	@SerializedName("UIDzastavky")
    public Integer UIDzastavky;

	/**Identifikace zóny logického seskupení zastávek*/
	@SerializedName("IDzona")
    public Integer IDzona;

	/**Zóna parkovací nebo dopravní (podle zón IDP Tariffs)*/
	@SerializedName("ZonaTyp")
    public Integer ZonaTyp;
	
	/**Id stanice v rámci regionu
	 * Example: 00004 (poradi ve vsech regionech)
	 */
	@SerializedName("IDzastavkySR70")
    public Integer IDzastavkySR70;
}
