/*
 * Describes one tariff interval by offset, len and minutePrice, all kept as unparsed strings.
 * ParkingZoneOpeningHours groups these in intervals.
 */
package cz.solretra.mapphonelib.ws;

public class ParkingTariffInterval {
    public String offset;
    public String len;
    public String minutePrice;

    public ParkingTariffInterval(String offset, String len, String minutePrice) {
        this.offset = offset;
        this.len = len;
        this.minutePrice = minutePrice;
    }
}
