/*
 * Journey profile with an ID, a name, and base and per-km prices kept as strings rather than
 * numbers.
 */
package cz.solretra.mapphonelib.api;

public class MapPhoneJourneyProfile {
    public String ID;
    public String name;
    public String basicPrice;
    public String kmPrice;

    public MapPhoneJourneyProfile(
            String ID,
            String name,
            String basicPrice,
            String kmPrice
    ) {
        this.ID = ID;
        this.name = name;
        this.basicPrice = basicPrice;
        this.kmPrice = kmPrice;
    }

    /**
     * Returns only the name, so any string conversion of a profile yields its name.
     */
    @Override
    public String toString() {
        return name;
    }
}
