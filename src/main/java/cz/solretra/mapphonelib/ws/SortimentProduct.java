/*
 * Describes one sortiment item by ID, name and description. Unlike the strings in ComputedJourney,
 * price and priceCurrencyCode are held as ints, and nothing here converts or checks them.
 */
package cz.solretra.mapphonelib.ws;

public class SortimentProduct {
    public String ID;
    public String name;
    public String description;
    public int price;
    public int priceCurrencyCode;

    public SortimentProduct(String ID, String name, String description, int price, int priceCurrencyCode) {
        this.ID = ID;
        this.name = name;
        this.description = description;
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
    }
}
