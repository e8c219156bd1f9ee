/*
 * Identity-pack states that Gson reads and writes by their upper-case names.
 */
package cz.solretra.mapphonelib.api;

import com.google.gson.annotations.SerializedName;

public enum MapPhoneIdentityPackStatus {
    @SerializedName("MISSING") MISSING,
    @SerializedName("CONFIRMED") CONFIRMED,
    @SerializedName("UNCONFIRMED") UNCONFIRMED,
    @SerializedName("DENIED") DENIED;
    private static final MapPhoneIdentityPackStatus[] values = values();
    /**
     * Maps a declaration-order index, 0 = MISSING to 3 = DENIED; other indexes throw
     * ArrayIndexOutOfBoundsException.
     */
    public static MapPhoneIdentityPackStatus fromInt(int index) {
        return MapPhoneIdentityPackStatus.values[index];
    }
}
