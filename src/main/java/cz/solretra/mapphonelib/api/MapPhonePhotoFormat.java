/*
 * Four photo encodings; fromInt maps declaration index 0 (WEBP_LOSSY) to 3 (PNG), and other
 * indexes throw.
 */
package cz.solretra.mapphonelib.api;

public enum MapPhonePhotoFormat {

    WEBP_LOSSY,
    WEBP_LOSSLESS,
    JPG,
    PNG;
    private static final MapPhonePhotoFormat[] values = values();
    public static MapPhonePhotoFormat fromInt(int index) {
        return MapPhonePhotoFormat.values[index];
    }
}
