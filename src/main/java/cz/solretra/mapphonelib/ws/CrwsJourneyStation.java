/*
 * Pairs a station ID with its name; the constructor stores both unchanged.
 */
package cz.solretra.mapphonelib.ws;

public class CrwsJourneyStation {
    public String ID;
    public String name;

    public CrwsJourneyStation(String ID, String name) {
        this.ID = ID;
        this.name = name;
    }
}
