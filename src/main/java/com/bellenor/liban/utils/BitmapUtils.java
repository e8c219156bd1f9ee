/*
 * Decodes a Base64 string into a Bitmap; BitmapFactory returns null when the bytes are not a
 * decodable image.
 */
package com.bellenor.liban.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public abstract class BitmapUtils {

    public static Bitmap decodeBitmapFromBase64(String base64Image) {
        byte[] imageAsBytes = Base64.decode(base64Image, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
    }

}
