/*
 * Pairs a call status with the SearchIDPStationsResult returned; the constructor sets both public
 * fields.
 */
package cz.solretra.mapphonelib.api;

import cz.solretra.mapphonelib.ws.model.SearchIDPStationsResult;

public class MapPhoneIDPSearchStationsResult {

  public MapPhoneStatus status;

  public SearchIDPStationsResult result;

  public MapPhoneIDPSearchStationsResult(MapPhoneStatus status, SearchIDPStationsResult result) {
    this.status = status;
    this.result = result;
  }
}
