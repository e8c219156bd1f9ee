/*
 * Sync response that bundles the ProductSync records with a status, a timestamp, an email,
 * identity pack text, a PhotoHQ string, and a confirmation message and time.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

import cz.solretra.mapphonelib.api.MapPhoneStatus;

@SuppressWarnings("unused")
public class SyncProductsResult {
    @SerializedName("AdditionalInfo")
    public String additionalInfo;
    @SerializedName("ConfirmationMessage")
    public String confirmationMessage;
    @SerializedName("ConfirmationWhen")
    public String confirmationWhen;
    @SerializedName("Email")
    public String email;
    @SerializedName("IdentityPack")
    public String identityPack;
    /**
     * The field name differs from the Products key, and only the annotation links the two.
     */
    @SerializedName("Products")
    public ProductSync[] productSyncs;
    @SerializedName("Status")
    public MapPhoneStatus status;
    @SerializedName("Timestamp")
    public String timestamp;
    @SerializedName("PhotoHQ")
    public String photoHQ;
}
