/*
 * Ticket wrapper that holds its single fare.
 */
package cz.solretra.mapphonelib.ws.model;

import java.io.Serializable;

@SuppressWarnings("unused")
public class TMapyTicket implements Serializable {
    public TMapySingleFare singleFare;
}
