/*
 * One tariff step that holds its offset, length and per-minute price as strings, with getters that
 * parse each of them to int on every call.
 */
package cz.solretra.mapphonelib.api;

public class MapPhoneParkingTariffInterval {

    public String offset;
    public String len;
    public String minutePrice;

    public MapPhoneParkingTariffInterval(
            String offset,
            String len,
            String minutePrice
    ) {
        this.offset = offset;
        this.len = len;
        this.minutePrice = minutePrice;
    }

    /**
     * Each getter throws NumberFormatException if its string is null or not numeric.
     */
    public int getLen() {
        return Integer.parseInt(len);
    }

    public int getMinutePrice() {
        return Integer.parseInt(minutePrice);
    }

    public int getOffset() {
        return Integer.parseInt(offset);
    }
}
