/*
 * Pairs a status with an array of journey profiles.
 */
package cz.solretra.mapphonelib.api;

public class MapPhoneJourneyProfiles {
    public MapPhoneStatus status;
    public MapPhoneJourneyProfile[] profiles;
}
