/*
 * Renders byte or string content as QR codes, either as an Android Bitmap or as the QRCode model
 * from the zxing encoder. The byte overloads map each byte to one character through ISO-8859-1 and
 * hand off to the string versions. The bitmap path asks the writer for a square bit matrix of the
 * requested size, then paints each module black or white. Both byte overloads return null if the
 * charset is unavailable.
 */
package cz.solretra.mapphonelib.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class QRCodes {
    public static Bitmap encodeAsBitmap(final byte[] contents, int dimension) throws WriterException {
        try {
            // ISO-8859-1 maps every byte value 0–255 to exactly one character, so binary content
            // reaches the encoder unchanged.
            return encodeAsBitmap(new String(contents, "ISO-8859-1"), dimension);
        } catch (final UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * A helper function to encode QR codes.
     *
     * @param contents The contents to encode in the QR code
     * @param dimension Requested width and height of the QR code
     * @return The generated QR code.
     */
    public static Bitmap encodeAsBitmap(final String contents, int dimension) throws WriterException {

        // Null hints leave the library defaults in place.
        final Map<EncodeHintType, Object> hints = null;

        BitMatrix result;
        try {
            result = new MultiFormatWriter().encode(contents, BarcodeFormat.QR_CODE, dimension, dimension, hints);
        } catch (final IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }
        // Width and height are read from the matrix instead of reusing dimension.
        final int width = result.getWidth();
        final int height = result.getHeight();
        // Pixels are stored row by row, so the pixel at (x, y) sits at index y * width + x.
        final int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            final int offset = y * width;
            for (int x = 0; x < width; x++) {
                // Set modules become opaque black and unset ones opaque white, both with full
                // alpha.
                pixels[offset + x] = result.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }

        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride equals width because the pixel array has no padding between rows.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    public static QRCode encodeAsQR(final byte[] contents) throws WriterException {
        try {
            return encodeAsQR(new String(contents, "ISO-8859-1"));
        } catch (final UnsupportedEncodingException e) {
            return null;
        }
    }

    public static QRCode encodeAsQR(final String contents) throws WriterException {
        final Map<EncodeHintType, Object> hints = null;
        // Error correction level L uses the least redundancy, which leaves the most room for data.
        // The result is the symbol model, not an image.
        return Encoder.encode(contents, ErrorCorrectionLevel.L, hints);
    }
}
