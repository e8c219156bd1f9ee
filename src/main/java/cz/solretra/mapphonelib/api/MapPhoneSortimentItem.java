/*
 * Serializable sortiment item with an ID, name, description, integer price and integer currency
 * code, all set by the constructor.
 */
package cz.solretra.mapphonelib.api;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java's computed default applies and changes whenever the
 * class's members change.
 */
public class MapPhoneSortimentItem implements Serializable {

    public String ID;
    public String name;
    public String description;
    public int price;
    public int priceCurrencyCode;

    public MapPhoneSortimentItem(
            String ID,
            String name,
            String description,
            int price,
            int priceCurrencyCode
    ) {
        this.ID = ID;
        this.name = name;
        this.description = description;
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
    }
}
