/*
 * Read-only accessors for a ticket item: two dates as DateMidnight, a person count, flags for
 * return, compensation and bike, and text fields such as card name, description and transaction
 * code.
 */
package com.bellenor.cd.api.ipws;

import org.joda.time.DateMidnight;

public interface IpwsTickets$IIpwsTicketItemData {
    boolean getBReturned();

    DateMidnight getDtDate();

    DateMidnight getDtValidToDate();

    boolean getHasCompensation();

    int getINumPersons();

    boolean getIsCdBike();

    String getSCardName();

    String getSDesc();

    String getSDocName();

    String getSProductCategory();

    String getSTransCode();
}
