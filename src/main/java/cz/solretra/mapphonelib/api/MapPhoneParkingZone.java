/*
 * Prices and schedules parking in a zone whose opening windows repeat weekly, with days numbered 1
 * = Monday to 7 = Sunday. openingHoursForDay picks one day's windows sorted by begin, and
 * toCalendar places a window's HHmm time on the matching date at or after a reference moment; the
 * public methods build on both. Pricing and getEnding look up to two weeks ahead, treating a
 * window that ends at 2400 followed by one that begins at 0000 as one continuous stretch.
 */
package cz.solretra.mapphonelib.api;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;

public class MapPhoneParkingZone {

    public String ID;
    public String name;
    public String description;
    public String qrID;
    public MapPhoneParkingZoneOpeningHours[] openingHours;

    public MapPhoneParkingZone(
            String ID,
            String name,
            String description,
            String qrID,
            MapPhoneParkingZoneOpeningHours[] openingHours
    ) {
        this.ID = ID;
        this.name = name;
        this.description = description;
        this.qrID = qrID;
        this.openingHours = openingHours;
    }

    /**
     * Wraps any positive day counter onto 1..7 (e.g. 9 and 16 both give 2, Tuesday), so callers
     * can pass today plus an offset. Comparing the begin strings sorts fixed-width HHmm values
     * correctly, e.g. 0000 before 0800. If no window matches, the result is an empty array.
     */
    public MapPhoneParkingZoneOpeningHours[] openingHoursForDay(int jDay) {
        int day = ((jDay - 1) % 7) + 1; // 1 = Monday

        ArrayList<MapPhoneParkingZoneOpeningHours> hours = new ArrayList<>();

        for (MapPhoneParkingZoneOpeningHours iOpeningHours : openingHours) {
            if (iOpeningHours.getDayOfWeek() == day) {
                hours.add(iOpeningHours);
            }
        }

        Collections.sort(hours, new Comparator<MapPhoneParkingZoneOpeningHours>() {
            @Override
            public int compare(MapPhoneParkingZoneOpeningHours item1, MapPhoneParkingZoneOpeningHours item2) {
                return item1.begin.compareTo(item2.begin);
            }
        });

        return hours.toArray(new MapPhoneParkingZoneOpeningHours[0]);
    }

    /**
     * Example: if now is inside a window that ends before 2400, has 90 minutes left and has
     * intervals covering them, remainingMinutes is MAX_VALUE - 90 and this returns 90.
     */
    public int getMaxLen(Calendar now) {
        // Calculates with the largest possible length; the minutes left over give the maximum length
        return (int)(Integer.MAX_VALUE - calculateInternal(Integer.MAX_VALUE, now).remainingMinutes);
    }

    // Calculate total pricing
    public double calculate(long len, Calendar now) {
        // Zero minutes returns 0.0 without reading opening hours; otherwise the price is divided
        // by 100, so 250 gives 2.5 and a -1 price (length not coverable) gives -0.01.
        if (len == 0) {
            return 0.0;
        } else {
            return calculateInternal(len, now).price / 100.0;
        }
    }

    /**
     * Returns the uncovered minutes and the summed price, with -1 as the price when the length
     * can't be covered. Example: Monday 22:00, windows Mon 0800-2400 and Tue 0000-0600, len 180:
     * day 0 prices 120 minutes, carries 60 past midnight, and Tuesday's window prices them, giving
     * (0, price).
     */
    private CalculationResult calculateInternal(long len, Calendar now) {
        int dayOfWeek = getDayOfWeek(now);
        int price = 0;

        // iterate over next 2 weeks
        for (int iWeek = 0; iWeek < 2; ++iWeek) {

            // iterate over 7 days of week
            for (int iDay = 0; iDay < 7; ++iDay) {
                int day = (iWeek * 7) + dayOfWeek + iDay;

                for (MapPhoneParkingZoneOpeningHours hours : openingHoursForDay(day)) {

                    Calendar startTime = toCalendar(now, hours.begin, hours.getDayOfWeek(), iWeek);
                    // An end of 2400 sets HOUR_OF_DAY to 24, which the lenient Calendar rolls to
                    // 00:00 of the next day.
                    Calendar endTime = toCalendar(now, hours.end, hours.getDayOfWeek(), iWeek);

                    // first day
                    if (iWeek == 0 && iDay == 0) {
                        // On the starting day only the window strictly containing now counts; a
                        // window starting exactly at now is skipped too.
                        if (!now.before(endTime) || !now.after(startTime)) {
                            continue;
                        }

                        // The whole minutes left until the window ends (truncated, e.g. 90.5
                        // becomes 90) cap what is priced today.
                        CalculationResult calculationResult = hours.getPriceForTime(len, TimeUnit.MILLISECONDS.toMinutes(endTime.getTimeInMillis() - now.getTimeInMillis()));
                        price += calculationResult.price;

                        // Leftover minutes carry over only past a midnight end; break moves on to
                        // the next day.
                        if (calculationResult.remainingMinutes > 0 && "2400".equals(hours.end)) {
                            len = calculationResult.remainingMinutes;
                            break;
                        } else if (calculationResult.remainingMinutes > 0) {
                            return new CalculationResult(calculationResult.remainingMinutes, -1);
                        } else {
                            return new CalculationResult(0, price);
                        }
                    } else {
                        // On later days the earliest window must start at 0000 to continue the
                        // stretch; otherwise the remaining len comes back unpriced.
                        if (!"0000".equals(hours.begin)) {
                            return new CalculationResult(len, -1);
                        }

                        // The limit equals len, so only the tariff intervals bound the minutes
                        // priced here.
                        CalculationResult calculationResult = hours.getPriceForTime(len, len);

                        price += calculationResult.price;

                        if (calculationResult.remainingMinutes > 0 && "2400".equals(hours.end)) {
                            len = calculationResult.remainingMinutes;
                            break;
                        } else if (calculationResult.remainingMinutes > 0) {
                            return new CalculationResult(calculationResult.remainingMinutes, -1);
                        } else {
                            return new CalculationResult(0, price);
                        }
                    }
                }
            }
        }

        // return info that calculation has run dry
        return new CalculationResult(len, -1);
    }

    /**
     * Checks only today's windows placed on today's date; both bounds are exclusive, so at exactly
     * begin or end it reports closed.
     */
    public boolean isOpen(Calendar now) {
        int dayOfWeek = getDayOfWeek(now);

        for (MapPhoneParkingZoneOpeningHours hours : openingHours) {
            if (Integer.parseInt(hours.dayOfWeek) == dayOfWeek) {
                Calendar startTime = toCalendar(now, hours.begin, hours.getDayOfWeek(), 0);
                Calendar endTime = toCalendar(now, hours.end, hours.getDayOfWeek(), 0);

                if (startTime.before(now) && endTime.after(now)) {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * Copies dateTime, sets the hour and minute from HHmm, steps 0 to 6 days forward to reach
     * dayOfWeek, then adds week weeks; from a Friday, dayOfWeek 1 gives the next Monday. dayOfWeek
     * must be 1..7, because the loop stops only when the cycling counter matches it.
     */
    private Calendar toCalendar(Calendar dateTime, String time, int dayOfWeek, int week) {
        new SimpleDateFormat("HHmm");

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateTime.getTime());
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(0, 2)));
        calendar.set(Calendar.MINUTE, Integer.parseInt(time.substring(2)));

        // advance day from the day of dateTime until it reaches dayOfWeek
        int day = getDayOfWeek(dateTime);
        while (dayOfWeek != day) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            day = (day % 7) + 1;
        }

        for (int i = 0; i < week; ++i) {
            calendar.add(Calendar.DAY_OF_MONTH, 7);
        }

        return calendar;
    }

    /**
     * Returns now itself if a window is open, else a later start today, else the earliest start on
     * the next day within a week that has one; null if none is found.
     */
    public Calendar getOpeningDate(Calendar now) {
        for (int i = 0; i < 7; ++i) {
            int day = getDayOfWeek(now) + i;

            for (MapPhoneParkingZoneOpeningHours hours : openingHoursForDay(day)) {
                Calendar startTime = toCalendar(now, hours.begin, hours.getDayOfWeek(), 0);
                Calendar endTime = toCalendar(now, hours.end, hours.getDayOfWeek(), 0);

                if (i != 0) {
                    // opening hours on different day than now, just return date of first found and finish
                    return startTime;
                }

                if (endTime.before(now)) {
                    // already closed, skip it
                    continue;
                }

                if (startTime.before(now) && endTime.after(now)) {
                    // already open
                    return now;
                }

                if (now.before(startTime)) {
                    // now found opening hours for today
                    return startTime;
                }
            }
        }

        return null;
    }

    /**
     * Finds where the current or next stretch ends: the first window today that ends after now,
     * else the first one on a later day. The stretch is extended while ends stay at 2400 and the
     * following windows start at 0000. Returns null if nothing is found in two weeks.
     */
    public Calendar getEnding(Calendar now) {
        Calendar ending = null;

        for (int w = 0; w < 2; ++w) {
            for (int iDay = 0; iDay < 7; ++iDay) {
                int day = getDayOfWeek(now) + (w*7) + iDay;

                for (MapPhoneParkingZoneOpeningHours hours : openingHoursForDay(day)) {
                    toCalendar(now, hours.begin, hours.getDayOfWeek(), w);
                    Calendar endTime = toCalendar(now, hours.end, hours.getDayOfWeek(), w);

                    if (iDay == 0) {
                        if (ending != null) {
                            continue;
                        }

                        // found first hours for today
                        if (now.before(endTime)) {
                            ending = endTime;

                            if (!"2400".equals(hours.end)) {
                                // hours do not carry over to next day
                                return endTime;
                            }
                        }
                    } else {
                        // hours found on future day
                        if (ending != null) {
                            // Only a window starting at midnight extends the stretch; an end other
                            // than 2400 still stops the scan with the ending found so far.
                            if ("0000".equals(hours.begin)) {
                                ending = endTime;
                            }

                            if (!"2400".equals(hours.end)) {
                                // hours do not carry over to next day
                                return ending;
                            }

                            continue;
                        }

                        ending = endTime;

                        if (!"2400".equals(hours.end)) {
                            return ending;
                        }
                    }
                }
            }
        }
        return ending;
    }

    /**
     * Converts Calendar's Sunday-first constants to 1 = Monday through 7 = Sunday, the numbering
     * that the dayOfWeek comparisons rely on.
     */
    private int getDayOfWeek(Calendar now) {
        switch (now.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                return 1;
            case Calendar.TUESDAY:
                return 2;
            case Calendar.WEDNESDAY:
                return 3;
            case Calendar.THURSDAY:
                return 4;
            case Calendar.FRIDAY:
                return 5;
            case Calendar.SATURDAY:
                return 6;
            case Calendar.SUNDAY:
                return 7;
        }
        return 0;
    }
}
