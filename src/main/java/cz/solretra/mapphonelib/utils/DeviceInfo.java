package cz.solretra.mapphonelib.utils;

import android.os.Build;

/**
 * Description of the device sent to the server ("DeviceInfo" of bind and create requests).
 */
public class DeviceInfo {
    /**
     * "manufacturer|model|device|Android release|SDK level", for example
     * "Google|Pixel 7|panther|14|34".
     */
    public static String getOverallInfo() {
        return Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.DEVICE + "|" + Build.VERSION.RELEASE + "|" + Build.VERSION.SDK_INT;
    }
}
