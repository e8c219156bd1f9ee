package com.bellenor.liban.location;

import android.location.Location;

import java.util.Locale;

/**
 * A position fix: the point plus when it was taken, how accurate it is and which provider gave
 * it.
 */
public class LocPointEx {

    public static final LocPointEx INVALID = new LocPointEx(LocPoint.INVALID, 0, Float.MAX_VALUE, "");

    private final LocPoint locPoint;
    /**
     * Wall-clock time of the fix (System.currentTimeMillis base), 0 when unknown.
     */
    private final long time;
    /**
     * Radius in meters; Float.MAX_VALUE when the fix has no accuracy.
     */
    private final float accuracy;
    private final String provider;

    public LocPointEx(LocPoint locPoint, long time, float accuracy, String provider) {
        this.locPoint = locPoint;
        this.time = time;
        this.accuracy = accuracy;
        this.provider = provider != null ? provider : "";
    }

    /**
     * A null location gives INVALID.
     */
    public static LocPointEx create(Location location) {
        if (location == null) {
            return INVALID;
        }
        return new LocPointEx(new LocPoint(location.getLatitude(), location.getLongitude()), location.getTime(),
                location.hasAccuracy() ? location.getAccuracy() : Float.MAX_VALUE, location.getProvider());
    }

    public LocPoint getLocPoint() {
        return locPoint;
    }

    public boolean isValid() {
        return locPoint.isValid();
    }

    public long getTime() {
        return time;
    }

    public float getAccuracy() {
        return accuracy;
    }

    /**
     * Milliseconds since the fix; Long.MAX_VALUE when its time is unknown. A fix stamped a little
     * in the future (clock skew) counts as age 0.
     */
    public long getAge() {
        if (time <= 0) {
            return Long.MAX_VALUE;
        }
        return Math.max(0, System.currentTimeMillis() - time);
    }

    /**
     * The newer of two fixes wins, unless it is clearly less accurate while the older one is
     * still fresh (within two minutes of it). Invalid fixes always lose.
     */
    public boolean isBetterThan(LocPointEx other) {
        if (!isValid()) return false;
        if (other == null || !other.isValid()) return true;

        long timeDelta = time - other.time;
        if (timeDelta > 2 * 60 * 1000) return true;
        if (timeDelta < -2 * 60 * 1000) return false;

        if (accuracy < other.accuracy) return true;
        if (timeDelta > 0 && accuracy <= other.accuracy + 200) return true;
        return false;
    }

    @Override
    public String toString() {
        if (!isValid()) {
            return "LocPointEx[INVALID]";
        }
        long age = getAge();
        return String.format(Locale.US, "LocPointEx[%s, acc: %s, age: %s, provider: %s]", locPoint.toString(),
                accuracy == Float.MAX_VALUE ? "?" : String.format(Locale.US, "%.0fm", accuracy),
                age == Long.MAX_VALUE ? "?" : (age / 1000) + "s", provider);
    }
}
