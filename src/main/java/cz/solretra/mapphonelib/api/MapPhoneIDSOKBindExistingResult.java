/*
 * Pairs a call status with the user name returned; the constructor sets both fields.
 */
package cz.solretra.mapphonelib.api;

public class MapPhoneIDSOKBindExistingResult {

  public MapPhoneStatus status;

  public String userName;

  public MapPhoneIDSOKBindExistingResult(MapPhoneStatus status, String userName) {
    this.status = status;
    this.userName = userName;
  }

}
