/*
 * One stop on a train route: the station, flags, arrival and departure times as strings, the
 * distance, and the depCycle and arrCycle values.
 */
package cz.solretra.mapphonelib.ws.model;

import java.io.Serializable;

@SuppressWarnings("unused")

public class TMapyTrainRouteInfo implements Serializable {
    public TMapyStationInfo station;
    public int flags;
    public String arrTime;
    public String depTime;
    public String dist;
    public int depCycle;
    public int arrCycle;
}
