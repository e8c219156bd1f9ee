/*
 * Pairs a call status with the timetable objects returned as stations.
 */
package cz.solretra.mapphonelib.api;

import cz.solretra.mapphonelib.ws.model.TMapyTimetableObjectInfo;

public class MapPhoneCrwsJourneyStations {

  public MapPhoneStatus status;

  public TMapyTimetableObjectInfo[] stations;

}
