/*
 * One weekly opening window with a weekday, HHmm begin and end, a stored minLen and tariff
 * intervals keyed by minute offset from where pricing starts; getPriceForTime chains the intervals
 * by exact offset to price a run of minutes.
 */
package cz.solretra.mapphonelib.api;

public class MapPhoneParkingZoneOpeningHours {

    public String dayOfWeek;
    public String begin;
    public String end;
    public String minLen;
    public MapPhoneParkingTariffInterval[] intervals;

    public MapPhoneParkingZoneOpeningHours(
            String dayOfWeek,
            String begin,
            String end,
            String minLen,
            MapPhoneParkingTariffInterval[] intervals
    ) {
        this.dayOfWeek = dayOfWeek;
        this.begin = begin;
        this.end = end;
        this.minLen = minLen;
        this.intervals = intervals;
    }

    // Calculate partial pricing
    public CalculationResult getPriceForTime(long len, long lenLimit) {

        int offset = 0;
        int price = 0;
        long currentLen = 0;

        // calculate minimum between length given and limit
        currentLen = Math.min(len, lenLimit);

        // Example: intervals (0, 30, 2) and (30, 60, 1), len 100, limit 120: 30 minutes cost 60,
        // 60 more cost 60, and offset 90 has no interval, so the result is (10, 120). Each
        // interval len must be positive, or offset never advances and the loop does not end.
        while (currentLen > 0) {
            MapPhoneParkingTariffInterval interval = getIntervalByOffset(offset);

            // no interval found, must mean this offset is too big
            if (interval == null) {
                return new CalculationResult(len, price);
            }

            // calculate minimum between interval length and current length
            long mSum = Math.min(currentLen, interval.getLen());
            price += interval.getMinutePrice() * mSum;
            offset += mSum;
            currentLen -= mSum;
            len -= mSum;
        }

        return new CalculationResult(len, price);
    }

    private MapPhoneParkingTariffInterval getIntervalByOffset(int offset) {
        MapPhoneParkingTariffInterval interval = null;

        // Only an exact offset match counts, so a gap between intervals stops pricing at that
        // point.
        for (MapPhoneParkingTariffInterval iInterval : intervals) {
            if (iInterval.getOffset() == offset) {
                interval = iInterval;
                break;
            }
        }

        return interval;
    }

    public int getDayOfWeek() {
        return Integer.parseInt(dayOfWeek);
    }
}
