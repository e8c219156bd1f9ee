/*
 * Timetable object with its stations, its list item, category, lines, region, state, station
 * count, transport type IDs and type.
 */
package cz.solretra.mapphonelib.ws.model;

import java.io.Serializable;

@SuppressWarnings("unused")
public class TMapyTimetableObjectInfo implements Serializable {
    public TMapyStationInfo[] stations;
    public TMapyGlobalListItemInfo item;
    public String trCategory;
    public String lines;
    public String region;
    public String state;
    public int stCount;
    public int[] trTypeId;
    public String type;
}
