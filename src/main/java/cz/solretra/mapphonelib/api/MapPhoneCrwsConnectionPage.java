/*
 * Pairs a call status with the connection-list info returned for one page.
 */
package cz.solretra.mapphonelib.api;

import cz.solretra.mapphonelib.ws.model.TMapyConnectionListInfo;

public class MapPhoneCrwsConnectionPage {

  public MapPhoneStatus status;

  public TMapyConnectionListInfo connectionListInfo;

}
