/*
 * Keeps an estimate of IPWS time based on the last reference pair set through setIpwsTime.
 * getIpwsTime adds the time elapsed since that reference, preferring the monotonic since-boot
 * clock. lastIpwsTime and lastDeviceTime are persisted to "FreqChangedDb.obj" through FileUtils,
 * with writes deferred by 5000 ms through flushScheduler. lastDeviceTimeSinceBoot is kept only in
 * memory, so after the process restarts isIpwsTimeSynced is false until setIpwsTime runs again.
 */
package com.bellenor.cd.app.common;

import android.content.Context;
import android.os.SystemClock;

import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.CallbackScheduler;
import com.bellenor.liban.utils.FileUtils;

public class FreqChangedDb {

    private final GlobalContext gct;
    private final Context context;
    /**
     * The file info locks on this instance, the same monitor that the synchronized methods hold.
     */
    private final FileUtils.FileObjsStaticInfo info = new FileUtils.FileObjsStaticInfo(getLock(), "FreqChangedDb.obj") {
        @Override
        public void setDefaults() {
            lastIpwsTime = 0;
            lastDeviceTime = 0;
        }

        @Override
        public void readObjects(ApiDataIO$ApiDataInput dio) {
            lastIpwsTime = dio.readLong();
            lastDeviceTime = dio.readLong();
        }

        @Override
        public void writeObjects(ApiDataIO$ApiDataOutput dio) {
            dio.write(lastIpwsTime);
            dio.write(lastDeviceTime);
        }
    };

    private final CallbackScheduler flushScheduler = new CallbackScheduler() {
        @Override
        public void run() {
            flushAsync();
        }
    };

    private void flushAsync() {
        // Clears any pending scheduled flush before writing, so only one asynchronous write
        // follows a burst of updates.
        flushScheduler.clear();
        FileUtils.writeObjsToFileAsync(info);
    }

    private long lastIpwsTime;
    private long lastDeviceTime;
    private long lastDeviceTimeSinceBoot;

    public FreqChangedDb(GlobalContext gct) {
        this.gct = gct;
        context = gct.getAndroidContext();

        FileUtils.readObjsFromFile(context, info);
    }

    /**
     * With a since-boot reference, the result is lastIpwsTime plus the elapsed realtime since that
     * reference. Without one, the wall-clock difference is used only if it lies between -10
     * minutes and +4 hours. For example, lastIpwsTime=1,000,000, lastDeviceTime=900,000 and
     * now=960,000 give 1,060,000; outside that range the device clock is returned.
     */
    public synchronized long getIpwsTime() {
        long currTime;
        if (lastDeviceTimeSinceBoot > 0) {
            currTime = lastIpwsTime + (SystemClock.elapsedRealtime() - lastDeviceTimeSinceBoot);
        }
        else {
            long diff = System.currentTimeMillis() - lastDeviceTime;
            if (diff >= -10 * 60 * 1000 && diff < 4 * 60 * 60 * 1000) {
                currTime = lastIpwsTime + diff;
            }
            else {
                currTime = System.currentTimeMillis();
            }
        }
        return currTime;
    }

    public synchronized boolean isIpwsTimeSynced() {
        return lastDeviceTimeSinceBoot > 0;
    }

    /**
     * deviceTimeSinceBoot is an elapsedRealtime reading that matches ipwsTime; lastDeviceTime
     * turns it into wall-clock time by subtracting the realtime that has elapsed since that
     * reading. A flush is then scheduled 5000 ms later.
     */
    public synchronized void setIpwsTime(long ipwsTime, long deviceTimeSinceBoot) {
        this.lastIpwsTime = ipwsTime;
        this.lastDeviceTime = System.currentTimeMillis() - (SystemClock.elapsedRealtime() - deviceTimeSinceBoot);
        this.lastDeviceTimeSinceBoot = deviceTimeSinceBoot;
        flushScheduler.schedule(5000, false);
    }

    private Object getLock() {
        return this;
    }
}
