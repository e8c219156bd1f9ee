/*
 * Pairs a call status with the GetIDPZona2ZonaResult returned; the constructor sets both public
 * fields.
 */
package cz.solretra.mapphonelib.api;

import cz.solretra.mapphonelib.ws.model.GetIDPZona2ZonaResult;

public class MapPhoneIDPGetZona2ZonaResult {

  public MapPhoneStatus status;

  public GetIDPZona2ZonaResult result;

  public MapPhoneIDPGetZona2ZonaResult(MapPhoneStatus status, GetIDPZona2ZonaResult result) {
    this.status = status;
    this.result = result;
  }

}
