/*
 * Station entry with a name, an info file, two long keys, transport type IDs and a station number.
 */
package cz.solretra.mapphonelib.ws.model;

import java.io.Serializable;

@SuppressWarnings("unused")
public class TMapyStationInfo implements Serializable {
    public String name;
    public String infoFile;
    public long reservKey;
    public long key;
    public int[] trTypeId;
    public int station;
}
