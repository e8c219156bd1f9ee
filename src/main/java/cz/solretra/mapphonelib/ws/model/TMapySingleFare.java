/*
 * Single fare with a label, boxed Double amounts for the fare, bicycle, dog and luggage, and int
 * values for the profile and the day limits.
 */
package cz.solretra.mapphonelib.ws.model;

import java.io.Serializable;

@SuppressWarnings("unused")
public class TMapySingleFare implements Serializable {
    public String fareLabel;
    public Double fare;
    public Double bicycleFare;
    public Double dogFare;
    public Double luggageFare;
    public int traiffProfile;
    public int workDayLimit;
    public int otherDayLimit;
}
