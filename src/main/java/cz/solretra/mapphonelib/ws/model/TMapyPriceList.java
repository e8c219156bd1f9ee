/*
 * Price list made up of age categories, each with its own discount claims.
 */
package cz.solretra.mapphonelib.ws.model;

import java.io.Serializable;

@SuppressWarnings("unused")
public class TMapyPriceList implements Serializable {
    public TMapyAgeCategory[] ageCategories;
}
