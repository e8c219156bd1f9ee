/*
 * Extra data for one train leg: its zone strings and its price list.
 */
package cz.solretra.mapphonelib.ws.model;

import java.io.Serializable;

@SuppressWarnings("unused")
public class TMapyConnectionTrainData implements Serializable {
    public String[] zones;
    public TMapyPriceList priceList;
}
