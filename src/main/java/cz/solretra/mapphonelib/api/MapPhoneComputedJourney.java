/*
 * Result of a journey computation: status, price with currency code, length and the stations
 * passed.
 */
package cz.solretra.mapphonelib.api;

public class MapPhoneComputedJourney {

  public MapPhoneStatus status;

  public String price;

  public String priceCurrencyCode;

  public String length;

  public MapPhoneJourneyStation[] stations;

}
