/*
 * Describes a parking zone by ID, name, description and qrID, plus its opening hours. The nesting
 * runs from ParkingZone to ParkingZoneOpeningHours to ParkingTariffInterval. The constructor keeps
 * the caller's array reference.
 */
package cz.solretra.mapphonelib.ws;

public class ParkingZone {
    public String ID;
    public String name;
    public String description;
    public String qrID;
    public ParkingZoneOpeningHours[] openingHours;

    public ParkingZone(String ID, String name, String description, String qrID, ParkingZoneOpeningHours[] openingHours) {
        this.ID = ID;
        this.name = name;
        this.description = description;
        this.qrID = qrID;
        this.openingHours = openingHours;
    }
}
