/*
 * Wraps an array of JourneyProfile objects; the field stays null until assigned.
 */
package cz.solretra.mapphonelib.ws;

public class JourneyProfiles {
    public JourneyProfile[] profiles;
}
