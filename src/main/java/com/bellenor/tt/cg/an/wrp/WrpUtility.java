/*
 * Native helpers: opening and closing a log file, and converting between an int date or date-time
 * and its day, month, year, hour and minute. Split results come back through JniInt holders. Two
 * checks take a pointer: a CRC check and a hash comparison against a byte array.
 */
package com.bellenor.tt.cg.an.wrp;

public abstract class WrpUtility {
    public static native void openLogFile(long ptr);
    public static native void closeLogFile();

    public static native void getDate_DMY(int date, Utility$JniInt outDay, Utility$JniInt outMonth, Utility$JniInt outYear);
    public static native void getDateTime_DMY_HM(int dateTime, Utility$JniInt outDay, Utility$JniInt outMonth, Utility$JniInt outYear, Utility$JniInt outHour, Utility$JniInt outMinute);
    public static native int getDMY_Date(int day, int month, int year);
    public static native int getDMY_HM_DateTime(int day, int month, int year, int hour, int minute);

    public static native boolean checkTimetableCRC(long ptr);
    public static native boolean checkSameHash(long ptr, byte[] cdulToHash);
}
