/*
 * Holds a position as two int coordinates and builds them either directly, from degrees with a
 * range check, or from serialized data. save writes latitude then longitude, and the ApiDataInput
 * constructor used by CREATOR reads them back in that same order. The double getters, the
 * haversine distance, the DMS strings and toString all derive from the two stored ints. Validity
 * is only a range check: nothing stops an out-of-range int pair, which then reads as invalid.
 */
package com.bellenor.liban.location;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;

import java.util.Locale;

/**
 * Immutable WGS-84 position held in millionths of a degree, the unit the native engine uses.
 */
public class LocPoint extends ApiBase$ApiParcelable {

    /**
     * Coordinates outside the valid range stand for "no position".
     */
    public static final LocPoint INVALID = new LocPoint(Integer.MIN_VALUE, Integer.MIN_VALUE);

    public static final ApiBase$ApiCreator<LocPoint> CREATOR = new ApiBase$ApiCreator<LocPoint>() {
        @Override
        public LocPoint create(ApiDataIO$ApiDataInput in) {
            return new LocPoint(in);
        }

        @Override
        public LocPoint[] newArray(int size) {
            return new LocPoint[size];
        }
    };

    /**
     * Mean Earth radius in meters, so getDistanceFrom returns meters.
     */
    private static final double EARTH_RADIUS_METERS = 6371008.8;

    private final int latitudeE6;
    private final int longitudeE6;

    public LocPoint(int latitudeE6, int longitudeE6) {
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
    }

    /**
     * NaN or an out-of-range value (a missing coordinate in JSON) gives an invalid point.
     */
    public LocPoint(double latitude, double longitude) {
        // Latitude is checked against ±90 and longitude against ±180; for example a latitude of
        // 91.0 becomes Integer.MIN_VALUE and isValid then returns false.
        this(toE6(latitude, 90), toE6(longitude, 180));
    }

    /**
     * Reads in the order save writes, so the two must change together.
     */
    public LocPoint(ApiDataIO$ApiDataInput in) {
        this.latitudeE6 = in.readInt();
        this.longitudeE6 = in.readInt();
    }

    @Override
    public void save(ApiDataIO$ApiDataOutput out, int flags) {
        out.write(latitudeE6);
        out.write(longitudeE6);
    }

    private static int toE6(double value, int limit) {
        if (Double.isNaN(value) || value < -limit || value > limit) {
            return Integer.MIN_VALUE;
        }
        // For example 50.08675 becomes 50086750; even ±180 degrees (180000000) fits in an int.
        return (int)Math.round(value * 1e6);
    }

    public boolean isValid() {
        // Integer.MIN_VALUE, used by INVALID and toE6, falls below both lower bounds.
        return latitudeE6 >= -90000000 && latitudeE6 <= 90000000 && longitudeE6 >= -180000000 && longitudeE6 <= 180000000;
    }

    public int getLatitudeE6() {
        return latitudeE6;
    }

    public int getLongitudeE6() {
        return longitudeE6;
    }

    public double getLatitude() {
        return latitudeE6 / 1e6;
    }

    public double getLongitude() {
        return longitudeE6 / 1e6;
    }

    /**
     * Great-circle (haversine) distance in meters. Both points must be valid.
     */
    public double getDistanceFrom(LocPoint other) {
        double lat1 = Math.toRadians(getLatitude());
        double lat2 = Math.toRadians(other.getLatitude());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(other.getLongitude() - getLongitude());
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // The min clamps sqrt(a) when rounding pushes it slightly above 1, as it can for nearly
        // antipodal points, so asin never yields NaN.
        return 2 * EARTH_RADIUS_METERS * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /**
     * For example 50°05'12.3" N; empty for an invalid point.
     */
    public String getLatitudeStringDMS() {
        return isValid() ? toStringDMS(latitudeE6, latitudeE6 >= 0 ? "N" : "S") : "";
    }

    /**
     * For example 14°25'14.0" E; empty for an invalid point.
     */
    public String getLongitudeStringDMS() {
        return isValid() ? toStringDMS(longitudeE6, longitudeE6 >= 0 ? "E" : "W") : "";
    }

    private static String toStringDMS(int valueE6, String hemisphere) {
        // Rounded to tenths of a second first, so 59.96" carries into the next minute.
        long tenthsOfSecond = Math.round(Math.abs((long)valueE6) * 36000L / 1e6);
        // For example 50086750 gives 1803123 tenths of a second, which is 50 degrees, 1803123 /
        // 600 % 60 = 5 minutes, and 123 tenths = 12.3 seconds.
        long degrees = tenthsOfSecond / 36000;
        long minutes = (tenthsOfSecond / 600) % 60;
        long tenths = tenthsOfSecond % 600;
        return String.format(Locale.US, "%d°%02d'%02d.%d\" %s", degrees, minutes, tenths / 10, tenths % 10, hemisphere);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LocPoint)) return false;
        LocPoint other = (LocPoint)o;
        return latitudeE6 == other.latitudeE6 && longitudeE6 == other.longitudeE6;
    }

    @Override
    public int hashCode() {
        // It uses the same two fields as equals, so equal points hash alike.
        return 31 * latitudeE6 + longitudeE6;
    }

    @Override
    public String toString() {
        // Six decimals show every digit the E6 fields store.
        return isValid() ? String.format(Locale.US, "%.6f,%.6f", getLatitude(), getLongitude()) : "INVALID";
    }
}
