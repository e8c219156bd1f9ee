/*
 * Journey station holding an ID and a name; toString returns just the name.
 */
package cz.solretra.mapphonelib.api;

public class MapPhoneJourneyStation {
    public String ID;
    public String name;

    public MapPhoneJourneyStation(
            String ID,
            String name
    ) {
        this.ID = ID;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
