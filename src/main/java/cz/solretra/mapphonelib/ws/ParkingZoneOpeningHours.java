/*
 * Gives one opening-hours entry: dayOfWeek, begin, end and minLen as strings, plus the tariff
 * intervals in force for it. The constructor assigns the fields without validation.
 */
package cz.solretra.mapphonelib.ws;

public class ParkingZoneOpeningHours {
    public String dayOfWeek;
    public String begin;
    public String end;
    public String minLen;
    public ParkingTariffInterval[] intervals;

    public ParkingZoneOpeningHours(String dayOfWeek, String begin, String end, String minLen, ParkingTariffInterval[] intervals) {
        this.dayOfWeek = dayOfWeek;
        this.begin = begin;
        this.end = end;
        this.minLen = minLen;
        this.intervals = intervals;
    }
}
