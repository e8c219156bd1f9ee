/*
 * Connection list between an origin city and a destination city, with the allowPrev and allowNext
 * flags and the connections array.
 */
package cz.solretra.mapphonelib.ws.model;

import java.io.Serializable;

@SuppressWarnings("unused")
public class TMapyConnectionListInfo implements Serializable {
    public String destCity;
    public String origCity;
    public boolean allowPrev;
    public boolean allowNext;
    public TMapyConnectionInfo[] connections;
}
