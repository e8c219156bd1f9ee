/*
 * Item of a global list, classified by its listId through the static constants.
 */
package cz.solretra.mapphonelib.ws.model;

import java.io.Serializable;

@SuppressWarnings("unused")
public class TMapyGlobalListItemInfo implements Serializable {
    /**
     * These are not final, so assigning to one changes what the checks below return.
     */
    public static int CITY = 1;//        = &H1
    public  static int CITYPART = 2;//        = &H2
    public static int STATIONSEXT = 3;//   = &H3
    public static int STATIONS = 9;//    = &H9
    public static int ADDRESS = 8;//     = &H8

    public String name;
    public int listId;
    public int item;

    public boolean isStation() {
        return listId == STATIONS;
    }

    public boolean isStationExt() {
        // Only the remainder modulo 1000 is compared, so a listId of 3, 1003 or 2003 all count,
        // while 0 and negative values never do.
        return listId > 0 && listId % 1000 == STATIONSEXT;
    }

    public boolean isCityOrPart() {
        return listId == CITY || listId == CITYPART;
    }

}
