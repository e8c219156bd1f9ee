/*
 * Named group of sortiment items; the name and item array are stored as given.
 */
package cz.solretra.mapphonelib.api;

public class MapPhoneSortimentGroup {

    public String name;
    public MapPhoneSortimentItem[] items;

    public MapPhoneSortimentGroup(String name, MapPhoneSortimentItem[] items) {
        this.name = name;
        this.items = items;
    }
}
