/*
 * Describes one ticket purchase: tariff, zone-to-zone ID, buyer, start of validity, count and the
 * two stops, each written under the JSON key named in its annotation. IdpNewJIJTicketInput nests
 * it as the PurchaseInfo object.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

public class IdpJIJTicketPurchaseInfo {
    @SerializedName("UIDtarif")
    public Integer UIDtarif;
    @SerializedName("Zona2ZonaID")
    public String Zona2ZonaID;
    @SerializedName("UserName")
    public String UserName;
    /**
     * ValidFrom is a plain string, so its date format is whatever the caller passes and nothing
     * here checks it.
     */
    @SerializedName("ValidFrom")
    public String ValidFrom;
    @SerializedName("Count")
    public Integer Count;
    @SerializedName("ZastavkaFrom")
    public IDPStationItem ZastavkaFrom;
    @SerializedName("ZastavkaTo")
    public IDPStationItem ZastavkaTo;

    public IdpJIJTicketPurchaseInfo(Integer UIDtarif, String Zona2ZonaID, String UserName, String ValidFrom, Integer Count, IDPStationItem ZastavkaFrom, IDPStationItem ZastavkaTo) {
        this.UIDtarif = UIDtarif;
        this.Zona2ZonaID = Zona2ZonaID;
        this.UserName = UserName;
        this.ValidFrom = ValidFrom;
        this.Count = Count;
        this.ZastavkaFrom = ZastavkaFrom;
        this.ZastavkaTo = ZastavkaTo;
    }
}
