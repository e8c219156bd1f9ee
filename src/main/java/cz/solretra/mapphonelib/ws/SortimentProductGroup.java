/*
 * Names a group of SortimentProduct items; the constructor keeps the caller's array itself.
 */
package cz.solretra.mapphonelib.ws;

public class SortimentProductGroup {
    public String name;
    public SortimentProduct[] items;

    public SortimentProductGroup(String name, SortimentProduct[] items) {
        this.name = name;
        this.items = items;
    }
}
