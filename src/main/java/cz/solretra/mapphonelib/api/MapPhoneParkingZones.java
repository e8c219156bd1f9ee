/*
 * Pairs a status with an array of parking zones.
 */
package cz.solretra.mapphonelib.api;

public class MapPhoneParkingZones {

    public MapPhoneStatus status;
    public MapPhoneParkingZone[] zones;
}
