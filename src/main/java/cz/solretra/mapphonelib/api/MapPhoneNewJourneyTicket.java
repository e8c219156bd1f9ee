/*
 * Pairs a status with the transaction ID string of a new journey ticket.
 */
package cz.solretra.mapphonelib.api;

public class MapPhoneNewJourneyTicket {
    public MapPhoneStatus status;
    public String transactionID;
}
