/*
 * One train leg of a connection, with train data, two date-time strings, distances, the delay, int
 * from and to values, and fare data for the leg.
 */
package cz.solretra.mapphonelib.ws.model;

import java.io.Serializable;

@SuppressWarnings("unused")
public class TMapyConnectionTrainInfo implements Serializable {
    public int delay;
    public int from;
    public String distance;
    public TMapyTrainDataInfo trainData;
    /**
     * Both times are raw strings, and nothing in this class parses them.
     */
    public String dateTime1;
    public String dateTime2;
    public int linkDist;
    public String timeLength;
    public int to;
    public TMapyConnectionTrainData tmData;
}
