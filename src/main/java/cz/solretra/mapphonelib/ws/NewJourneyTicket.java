/*
 * Holds only the transaction ID string returned for a new journey ticket.
 */
package cz.solretra.mapphonelib.ws;

public class NewJourneyTicket {
    public String transactionID;

    public NewJourneyTicket(String transactionID) {
        this.transactionID = transactionID;
    }
}
