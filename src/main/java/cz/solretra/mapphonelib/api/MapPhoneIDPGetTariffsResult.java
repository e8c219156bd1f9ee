/*
 * Pairs a call status with the GetIDPTariffsResult returned; the constructor sets both public
 * fields.
 */
package cz.solretra.mapphonelib.api;

import cz.solretra.mapphonelib.ws.model.GetIDPTariffsResult;

public class MapPhoneIDPGetTariffsResult {

  public MapPhoneStatus status;

  public GetIDPTariffsResult result;

  public MapPhoneIDPGetTariffsResult(MapPhoneStatus status, GetIDPTariffsResult result) {
    this.status = status;
    this.result = result;
  }

}
