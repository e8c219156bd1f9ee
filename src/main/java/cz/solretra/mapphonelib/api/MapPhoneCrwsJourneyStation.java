/*
 * Station identified by ID and name; toString returns only the name, so string conversion, such as
 * in a list, shows it.
 */
package cz.solretra.mapphonelib.api;

import java.io.Serializable;

public class MapPhoneCrwsJourneyStation implements Serializable {

  public String ID;

  public String name;

  public MapPhoneCrwsJourneyStation(String ID, String name) {
    this.ID = ID;
    this.name = name;
  }

  public String toString() {
    return name;
  }

}
