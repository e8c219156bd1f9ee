/*
 * Pairs a call status with the ComputeJIJFareResult returned; the constructor sets both public
 * fields.
 */
package cz.solretra.mapphonelib.api;

import cz.solretra.mapphonelib.ws.model.ComputeJIJFareResult;

public class MapPhoneIDPComputeJIJFareResult {

  public MapPhoneStatus status;

  public ComputeJIJFareResult result;

  public MapPhoneIDPComputeJIJFareResult(MapPhoneStatus status, ComputeJIJFareResult result) {
    this.status = status;
    this.result = result;
  }

}
