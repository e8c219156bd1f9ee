/*
 * Request for one page of CRWS connections, identified by handle, connection and combination IDs.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

/**
 * CRWS get connection page operation input
 */
public class CrwsGetConnectionPageInput {
    /**
     * Primitive int and boolean fields are always serialized, as 0 or false when unset, never
     * omitted.
     */
    @SerializedName("HandleID")
    public int handleID;
    @SerializedName("PrevConn")
    public boolean prevConn;
    @SerializedName("ConnID")
    public int connID;
    @SerializedName("CombID")
    public String combID;

    public CrwsGetConnectionPageInput(int handleID, boolean prevConn, int connID, String combID) {
        this.handleID = handleID;
        this.prevConn = prevConn;
        this.connID = connID;
        this.combID = combID;
    }
}
