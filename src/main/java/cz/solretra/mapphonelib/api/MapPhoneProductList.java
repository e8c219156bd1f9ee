/*
 * Holds ticket, passport, external and combined product arrays exactly as passed, and the getters
 * return those same arrays. Only tickets can be extended later, and addTickets leaves allProducts
 * unchanged.
 */
package cz.solretra.mapphonelib.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MapPhoneProductList {

    private MapPhoneTicket[] tickets;
    private MapPhonePassport[] passports;
    private MapPhoneExternalProduct[] externals;
    private MapPhoneProduct[] allProducts;

    public MapPhoneProductList(
            MapPhoneTicket[] tickets,
            MapPhonePassport[] passports,
            MapPhoneExternalProduct[] externals,
            MapPhoneProduct[] allProducts
    ) {
        this.tickets = tickets;
        this.passports = passports;
        this.externals = externals;
        this.allProducts = allProducts;
    }

    public void addTickets(MapPhoneTicket[] tickets) {
        // A null argument changes nothing.
        if (tickets == null) {
            return;
        }

        // Merging builds a new array with the existing tickets first and the new ones after,
        // keeping duplicates; with no existing array the argument itself is kept, not a copy.
        if (this.tickets != null) {
            List<MapPhoneTicket> ticketsList = new ArrayList<>();

            Collections.addAll(ticketsList, this.tickets);
            Collections.addAll(ticketsList, tickets);

            this.tickets = ticketsList.toArray(new MapPhoneTicket[ticketsList.size()]);
        } else {
            this.tickets = tickets;
        }
    }

    public MapPhoneTicket[] getTickets() { return tickets; }
    public MapPhonePassport[] getPassports() { return passports; }
    public MapPhoneExternalProduct[] getExternals() { return externals; }
    public MapPhoneProduct[] getAllProducts() { return allProducts; }
}
