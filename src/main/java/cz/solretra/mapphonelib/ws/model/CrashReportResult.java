/*
 * Response of the crash report call, holding only the status read from "Status".
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

import cz.solretra.mapphonelib.api.MapPhoneStatus;

/**
 * Report crash operation output
 */
public class CrashReportResult {
    @SerializedName("Status")
    public MapPhoneStatus status;
}
