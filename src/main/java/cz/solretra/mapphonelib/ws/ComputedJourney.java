/*
 * Holds a computed journey's price, currency code, length and ordered stations.
 */
package cz.solretra.mapphonelib.ws;

public class ComputedJourney {
    public String price;
    public String priceCurrencyCode;
    public String length;
    public JourneyStation[] stations;
}
