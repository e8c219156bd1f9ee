/*
 * Holds a status with grouped sortiment items plus a separate array of external sortiment items.
 */
package cz.solretra.mapphonelib.api;

import cz.solretra.mapphonelib.ws.model.ExternalSortimentItem;

public class MapPhoneSortiment {

    public MapPhoneStatus status;
    public MapPhoneSortimentGroup[] groups;
    public ExternalSortimentItem[] externalItems;
}
