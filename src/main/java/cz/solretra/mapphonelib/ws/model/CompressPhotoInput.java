package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

/**
 * Compress photo operation input
 */
public class CompressPhotoInput {
    @SerializedName("PhotoHQ")
    public String photoHQ; //base64 encoded original picture

    /**
     * Expects the photo already base64 encoded; no encoding happens here.
     */
    public CompressPhotoInput(String photoHQ) {
        this.photoHQ = photoHQ;
    }
}
