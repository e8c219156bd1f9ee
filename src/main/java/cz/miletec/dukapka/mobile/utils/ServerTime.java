/*
 * Keeps one process-wide clock backed by a callback. init must run exactly once, and getInstance
 * returns null until then. now() wraps the callback's epoch milliseconds in a Joda DateTime in
 * TimeAndDistanceUtils.CZ_TIME_ZONE.
 */
package cz.miletec.dukapka.mobile.utils;

import com.bellenor.cd.api.utils.TimeAndDistanceUtils;

import org.joda.time.DateTime;

/**
 * Utility class for getting actual time on server with synchronization.
 */

public class ServerTime {

    private static ServerTime sInstance;

    /**
     * A second call throws RuntimeException and leaves the first callback in place.
     */
    public static void init(IServerTimeCallback callbacks) {
        if(sInstance != null) {
            throw new RuntimeException("ServerTime init called more than one time!");
        }
        sInstance = new ServerTime(callbacks);
    }

    public static ServerTime getInstance() {
        return sInstance;
    }

    private final IServerTimeCallback callbacks;

    private ServerTime(IServerTimeCallback callbacks) {
        this.callbacks = callbacks;
    }

    public DateTime now() {
        return new DateTime(callbacks.getIpwsTime(), TimeAndDistanceUtils.CZ_TIME_ZONE);
    }

    public boolean isSynced() {
        return callbacks.isIpwsTimeSynced();
    }


    public interface IServerTimeCallback {
        long getIpwsTime();
        boolean isIpwsTimeSynced();
    }

}
