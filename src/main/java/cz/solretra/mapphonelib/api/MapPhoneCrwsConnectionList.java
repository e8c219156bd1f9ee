/*
 * Pairs a call status with the returned fill-connection-prices message; serializing it also
 * serializes that message.
 */
package cz.solretra.mapphonelib.api;

import cz.solretra.mapphonelib.ws.model.TMapyFillConnectionPricesMessage;

import java.io.Serializable;

public class MapPhoneCrwsConnectionList implements Serializable {

  public MapPhoneStatus status;

  public TMapyFillConnectionPricesMessage result;

}
