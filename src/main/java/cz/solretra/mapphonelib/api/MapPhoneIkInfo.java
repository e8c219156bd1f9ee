/*
 * Holds a status plus four flags, which Gson maps to and from the capitalized keys Status, HasEP,
 * TransferToVIKAllowed, HasZP and HasISIC.
 */
package cz.solretra.mapphonelib.api;

import com.google.gson.annotations.SerializedName;

public class MapPhoneIkInfo {
    @SerializedName("Status")
    public MapPhoneStatus status;

    @SerializedName("HasEP")
    public boolean hasEP;

    @SerializedName("TransferToVIKAllowed")
    public boolean transferToVIKAllowed;

    @SerializedName("HasZP")
    public boolean hasZP;

    @SerializedName("HasISIC")
    public boolean hasISIC;

    /**
     * Stores each argument as given, in the same order as the fields are declared.
     */
    public MapPhoneIkInfo(
            MapPhoneStatus status,
            boolean hasEP,
            boolean transferToVIKAllowed,
            boolean hasZP,
            boolean hasISIC
            ) {
        this.status = status;
        this.hasEP = hasEP;
        this.transferToVIKAllowed = transferToVIKAllowed;
        this.hasZP = hasZP;
        this.hasISIC = hasISIC;
    }
}
