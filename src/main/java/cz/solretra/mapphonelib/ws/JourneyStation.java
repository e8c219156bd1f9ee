/*
 * Pairs a station ID with a name; ComputedJourney lists these in stations.
 */
package cz.solretra.mapphonelib.ws;

public class JourneyStation {
    public String ID;
    public String name;

    public JourneyStation(String ID, String name) {
        this.ID = ID;
        this.name = name;
    }
}
