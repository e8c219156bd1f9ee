/*
 * Describes one journey profile by ID and name. Its basicPrice and kmPrice are kept as strings,
 * and nothing here parses them.
 */
package cz.solretra.mapphonelib.ws;

public class JourneyProfile {
    public String ID;
    public String name;
    public String basicPrice;
    public String kmPrice;

    public JourneyProfile(String ID, String name, String basicPrice, String kmPrice) {
        this.ID = ID;
        this.name = name;
        this.basicPrice = basicPrice;
        this.kmPrice = kmPrice;
    }
}
