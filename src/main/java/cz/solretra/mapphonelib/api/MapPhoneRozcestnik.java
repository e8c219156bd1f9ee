/*
 * Pairs a status with a string array of items, both set by the constructor.
 */
package cz.solretra.mapphonelib.api;

public class MapPhoneRozcestnik {

    public MapPhoneStatus status;
    public String[] items;

    public MapPhoneRozcestnik(MapPhoneStatus status, String[] items) {
        this.status = status;
        this.items = items;
    }
}
