/*
 * Crash report sent to the service: the constructor takes message, stack trace, log and device ID,
 * and Gson writes them under the annotated keys.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

/**
 * Report crash operation input
 */
public class CrashReportInput {
    @SerializedName("Message")
    public String message;
    @SerializedName("StackTrace")
    public String stackTrace;
    @SerializedName("Log")
    public String log;
    @SerializedName("DeviceID")
    public String deviceID;

    /**
     * All four arguments are Strings, so the compiler does not check their order.
     */
    public CrashReportInput(String message, String stackTrace, String log, String deviceID) {
        this.message = message;
        this.stackTrace = stackTrace;
        this.log = log;
        this.deviceID = deviceID;
    }
}
