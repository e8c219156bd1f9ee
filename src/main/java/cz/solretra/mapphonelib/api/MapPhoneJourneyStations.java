/*
 * Pairs a status with an array of journey stations.
 */
package cz.solretra.mapphonelib.api;

public class MapPhoneJourneyStations {
    public MapPhoneStatus status;
    public MapPhoneJourneyStation[] stations;
}
