package com.bellenor.liban.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.bellenor.liban.base.BaseLifecycleObserver;
import com.bellenor.liban.base.CommonClasses$ILifecycleOwnerExt;
import com.bellenor.liban.utils.EqualsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs named location requests on Android's LocationManager for one owner (normally a
 * BaseViewModel), and reports their events to it through LocationHandlerListener. Events are held
 * back while the owner cannot commit fragments and delivered once it can. The requests live as long
 * as the owner's lifecycle; on its destroy they are all cancelled.
 */
public class LocationHandler extends BaseLifecycleObserver {

    /**
     * Owner callback. It returns RESULT_FINISH to end the task, RESULT_STOP_CALLBACKS to keep the
     * task listening but silent (until setLocationTaskCallbacksEnabled(id, true)), or
     * RESULT_CONTINUE to keep receiving events.
     */
    public interface LocationHandlerListener {
        int onGetLocationEvent(ILocationTask task, int event);
    }

    public interface ILocationTask {
        String getId();
        Bundle getExtras();
        /**
         * PROVIDER_STATE_ENABLED, PROVIDER_STATE_DISABLED or PROVIDER_STATE_OUT_OF_SERVICE.
         */
        int getProviderState();
        /**
         * Never null; LocPointEx.INVALID until a fix within the task's age and accuracy limits is
         * known.
         */
        LocPointEx getCurrentBestLocPointEx();
    }

    /** Sent once when the task starts (if asked for), with the provider state already known. */
    public static final int EVENT_STARTED = 1;
    /** The task's timeout elapsed. */
    public static final int EVENT_TIMEOUT = 2;
    /** A new fix arrived; getCurrentBestLocPointEx may have changed. */
    public static final int EVENT_LOCATION_CHANGED = 3;

    public static final int RESULT_FINISH = 0;
    public static final int RESULT_STOP_CALLBACKS = 1;
    public static final int RESULT_CONTINUE = 2;

    public static final int PROVIDER_STATE_ENABLED = 0;
    /** The requested providers exist but the user has switched them all off. */
    public static final int PROVIDER_STATE_DISABLED = 1;
    /** None of the requested providers exists on the device, or access is not permitted. */
    public static final int PROVIDER_STATE_OUT_OF_SERVICE = 2;

    /** Flags for the providers argument of runGetLocation. */
    public static final int PROVIDER_NETWORK = 1;
    public static final int PROVIDER_GPS = 2;

    private final ArrayList<LocationTask> tasks = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LocationHandler(CommonClasses$ILifecycleOwnerExt owner) {
        super(owner);
    }

    /**
     * Starts a location task; a task with the same id is replaced.
     *
     * @param providers PROVIDER_NETWORK and/or PROVIDER_GPS
     * @param minTimeMillis minimum time between updates asked of the providers
     * @param maxAgeMillis a last known fix older than this is not taken as the initial best fix
     * @param maxAccuracyMeters a fix less accurate than this is never taken as the best fix
     * @param timeoutSeconds EVENT_TIMEOUT comes after this many seconds; 0 or less means never
     * @param minDistanceMeters minimum distance between updates asked of the providers
     * @param callbacksDisabled start silent, as if the owner had returned RESULT_STOP_CALLBACKS
     * @param notifyStarted send EVENT_STARTED right after the start
     */
    public void runGetLocation(Context context, String id, Bundle extras, int providers, long minTimeMillis, long maxAgeMillis,
                               float maxAccuracyMeters, int timeoutSeconds, long minDistanceMeters, boolean callbacksDisabled, boolean notifyStarted) {
        cancelLocationTask(id);
        LocationTask task = new LocationTask(context.getApplicationContext(), id, extras, providers, minTimeMillis, maxAgeMillis,
                maxAccuracyMeters, timeoutSeconds, minDistanceMeters, !callbacksDisabled);
        tasks.add(task);
        task.start();
        if (notifyStarted) {
            task.postEvent(EVENT_STARTED);
        }
    }

    public boolean containsLocationTask(String id) {
        return findTask(id) != null;
    }

    public void cancelLocationTask(String id) {
        LocationTask task = findTask(id);
        if (task != null) {
            task.stop();
        }
    }

    /**
     * Turning callbacks on again also restarts the task's timeout.
     */
    public void setLocationTaskCallbacksEnabled(String id, boolean enabled) {
        LocationTask task = findTask(id);
        if (task != null) {
            task.setCallbacksEnabled(enabled);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (LocationTask task : new ArrayList<>(tasks)) {
            task.stop();
        }
    }

    private LocationTask findTask(String id) {
        for (LocationTask task : tasks) {
            if (EqualsUtils.equalsCheckNull(task.id, id)) {
                return task;
            }
        }
        return null;
    }

    /**
     * The best of the fixes the device still remembers, over all its providers; INVALID when
     * there is none or location access is not permitted.
     */
    public static LocPointEx getLastKnownLocPointEx(Context context) {
        LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        LocPointEx best = LocPointEx.INVALID;
        if (lm == null) {
            return best;
        }
        for (String provider : lm.getAllProviders()) {
            LocPointEx p = getLastKnown(lm, provider);
            if (p.isBetterThan(best)) {
                best = p;
            }
        }
        return best;
    }

    /**
     * Valid, no older than maxAgeMillis and at least as accurate as maxAccuracyMeters.
     */
    public static boolean isAcceptableLocPointEx(LocPointEx locPointEx, long maxAgeMillis, float maxAccuracyMeters) {
        return locPointEx != null && locPointEx.isValid() && locPointEx.getAge() <= maxAgeMillis && locPointEx.getAccuracy() <= maxAccuracyMeters;
    }

    private static LocPointEx getLastKnown(LocationManager lm, String provider) {
        try {
            return LocPointEx.create(lm.getLastKnownLocation(provider));
        } catch (SecurityException | IllegalArgumentException e) {
            // No permission for this provider, or it has gone away.
            return LocPointEx.INVALID;
        }
    }

    private class LocationTask implements ILocationTask, LocationListener {
        private final Context context;
        private final String id;
        private final Bundle extras;
        private final int providers;
        private final long minTimeMillis;
        private final long maxAgeMillis;
        private final float maxAccuracyMeters;
        private final int timeoutSeconds;
        private final long minDistanceMeters;

        private final List<String> providerNames = new ArrayList<>();
        private LocationManager lm;
        private boolean callbacksEnabled;
        private boolean running;
        private int providerState = PROVIDER_STATE_OUT_OF_SERVICE;
        private LocPointEx best = LocPointEx.INVALID;
        /**
         * A location event waiting for the owner; later fixes fold into it rather than queue up.
         */
        private boolean locationEventPending;

        private final Runnable timeoutRunnable = () -> postEvent(EVENT_TIMEOUT);

        LocationTask(Context context, String id, Bundle extras, int providers, long minTimeMillis, long maxAgeMillis,
                     float maxAccuracyMeters, int timeoutSeconds, long minDistanceMeters, boolean callbacksEnabled) {
            this.context = context;
            this.id = id;
            this.extras = extras;
            this.providers = providers;
            this.minTimeMillis = minTimeMillis;
            this.maxAgeMillis = maxAgeMillis;
            this.maxAccuracyMeters = maxAccuracyMeters;
            this.timeoutSeconds = timeoutSeconds;
            this.minDistanceMeters = minDistanceMeters;
            this.callbacksEnabled = callbacksEnabled;
        }

        void start() {
            running = true;
            lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
            if (lm != null) {
                List<String> all = lm.getAllProviders();
                if ((providers & PROVIDER_NETWORK) != 0 && all.contains(LocationManager.NETWORK_PROVIDER)) {
                    providerNames.add(LocationManager.NETWORK_PROVIDER);
                }
                if ((providers & PROVIDER_GPS) != 0 && all.contains(LocationManager.GPS_PROVIDER)) {
                    providerNames.add(LocationManager.GPS_PROVIDER);
                }
            }

            // The last known fixes of every provider seed the best fix, within the task's limits.
            if (lm != null) {
                for (String provider : lm.getAllProviders()) {
                    offer(getLastKnown(lm, provider), maxAgeMillis);
                }
            }

            // Disabled providers are asked too, so that they report once the user turns them on.
            boolean anyRequested = false;
            for (String provider : new ArrayList<>(providerNames)) {
                try {
                    lm.requestLocationUpdates(provider, minTimeMillis, minDistanceMeters, this, Looper.getMainLooper());
                    anyRequested = true;
                } catch (SecurityException | IllegalArgumentException e) {
                    // not permitted or not available: this provider is left out
                    providerNames.remove(provider);
                }
            }
            providerState = anyRequested ? computeEnabledState() : PROVIDER_STATE_OUT_OF_SERVICE;

            restartTimeout();
        }

        void stop() {
            running = false;
            tasks.remove(this);
            handler.removeCallbacks(timeoutRunnable);
            if (lm != null) {
                lm.removeUpdates(this);
            }
        }

        void setCallbacksEnabled(boolean enabled) {
            callbacksEnabled = enabled;
            if (enabled) {
                restartTimeout();
            } else {
                handler.removeCallbacks(timeoutRunnable);
            }
        }

        private void restartTimeout() {
            handler.removeCallbacks(timeoutRunnable);
            if (timeoutSeconds > 0) {
                handler.postDelayed(timeoutRunnable, timeoutSeconds * 1000L);
            }
        }

        private int computeEnabledState() {
            for (String provider : providerNames) {
                if (lm.isProviderEnabled(provider)) {
                    return PROVIDER_STATE_ENABLED;
                }
            }
            return PROVIDER_STATE_DISABLED;
        }

        /**
         * Takes p as the best fix if it is within the limits and better than the current one.
         */
        private boolean offer(LocPointEx p, long maxAge) {
            if (isAcceptableLocPointEx(p, maxAge, maxAccuracyMeters) && p.isBetterThan(best)) {
                best = p;
                return true;
            }
            return false;
        }

        void postEvent(final int event) {
            if (!running || !callbacksEnabled) {
                return;
            }
            if (event == EVENT_LOCATION_CHANGED) {
                if (locationEventPending) {
                    return;
                }
                locationEventPending = true;
            }
            runWhenReadyToCommitFragments(() -> deliverEvent(event));
        }

        private void deliverEvent(int event) {
            if (event == EVENT_LOCATION_CHANGED) {
                locationEventPending = false;
            }
            // The task may have been cancelled or silenced while the event waited.
            if (!running || !callbacksEnabled) {
                return;
            }
            int result = ((LocationHandlerListener)getOwner()).onGetLocationEvent(this, event);
            if (!running) {
                return;
            }
            switch (result) {
                case RESULT_FINISH:
                    stop();
                    break;
                case RESULT_STOP_CALLBACKS:
                    setCallbacksEnabled(false);
                    break;
                default:
                    break;
            }
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public Bundle getExtras() {
            return extras;
        }

        @Override
        public int getProviderState() {
            return providerState;
        }

        @Override
        public LocPointEx getCurrentBestLocPointEx() {
            return best;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (!running) {
                return;
            }
            // A fix just delivered counts as fresh whatever its stamp, so only accuracy limits it.
            offer(LocPointEx.create(location), Long.MAX_VALUE);
            postEvent(EVENT_LOCATION_CHANGED);
        }

        @Override
        public void onProviderEnabled(String provider) {
            if (running && providerNames.contains(provider)) {
                providerState = PROVIDER_STATE_ENABLED;
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            if (running && providerNames.contains(provider)) {
                providerState = computeEnabledState();
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }
}
