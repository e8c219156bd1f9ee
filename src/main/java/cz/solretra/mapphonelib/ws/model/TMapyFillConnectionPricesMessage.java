/*
 * Search result message that groups the matched from, to, via and change objects with the
 * connection list, a handle and a combination ID. Gson uses the field names as keys.
 */
package cz.solretra.mapphonelib.ws.model;

import java.io.Serializable;

@SuppressWarnings("unused")
public class TMapyFillConnectionPricesMessage implements Serializable {
    public int handle;
    public TMapyObjectsInfo[] fromObjects;
    public TMapyObjectsInfo[] toObjects;
    public TMapyObjectsInfo[] viaObjects;
    public TMapyObjectsInfo[] changeObjects;
    public String combId;
    public TMapyConnectionListInfo connInfo;
}
