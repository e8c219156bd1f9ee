/*
 * Response of the photo compression call, holding the outcome status and the reduced photo read
 * from "PhotoLQ".
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

import cz.solretra.mapphonelib.api.MapPhoneStatus;

/**
 * Compress photo operation output
 */
public class CompressPhotoResult {
    @SerializedName("Status")
    public MapPhoneStatus status;

    @SerializedName("PhotoLQ")
    public String photoLQ;
}
