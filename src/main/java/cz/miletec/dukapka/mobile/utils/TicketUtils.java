package cz.miletec.dukapka.mobile.utils;

import android.content.Context;

import com.google.common.io.BaseEncoding;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import cz.miletec.dukapka.mobile.R;

import org.joda.time.DateTime;

/**
 * Helpers of the ticket inspection screens: texts, and the time-dependent codes shown to the
 * inspector.
 *
 * Time codes: the ticket carries keys, each valid for a 5 minute slot counted from the keys
 * timestamp (convertToTimeKeyTimestamp). The code of a moment is the SHA-256 hash of the format
 * (e.g. "DUK%dDUK") filled with the number of the 30 second window (unix seconds / 30), XORed with
 * the key bytes (hex when the key is hex, else UTF-8) and written in base32hex; its first
 * TIME_CODE_LENGTH characters are the code.
 */
public class TicketUtils {
    /** The base32hex alphabet (RFC 4648). */
    public static final String BASE_32_HEX_ENCODE = "0123456789ABCDEFGHIJKLMNOPQRSTUV";

    /** Length of a key's slot in seconds. */
    public static final int TIME_KEY_SLOT_SECONDS = 5 * 60;
    /** Length of one time code window in seconds. */
    public static final int TIME_CODE_WINDOW_SECONDS = 30;
    public static final int TIME_CODE_LENGTH = 8;

    /**
     * Start of the 5 minute slot that holds the given unix time (seconds).
     */
    public static long convertToTimeKeyTimestamp(long unixSeconds) {
        return unixSeconds - (((unixSeconds % TIME_KEY_SLOT_SECONDS) + TIME_KEY_SLOT_SECONDS) % TIME_KEY_SLOT_SECONDS);
    }

    /**
     * SHA-256 of format filled with the 30 second window of unixTimestamp (seconds).
     */
    public static byte[] getCurrentTimeHash(long unixTimestamp, String format) {
        final String src = String.format(Locale.US, format, unixTimestamp / TIME_CODE_WINDOW_SECONDS);
        try {
            return MessageDigest.getInstance("SHA-256").digest(src.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * data XOR key, the key repeated over the length of data.
     */
    public static byte[] xorData(byte[] data, byte[] key) {
        final byte[] ret = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            ret[i] = key.length == 0 ? data[i] : (byte) (data[i] ^ key[i % key.length]);
        }
        return ret;
    }

    private static byte[] keyToBytes(String key) {
        if (key.length() % 2 == 0 && key.matches("[0-9a-fA-F]+")) {
            return BaseEncoding.base16().decode(key.toUpperCase(Locale.US));
        }
        return key.getBytes(StandardCharsets.UTF_8);
    }

    private static String getTimeCode(String key, long unixTimestamp, String format) {
        final String code = BaseEncoding.base32Hex().omitPadding().encode(xorData(getCurrentTimeHash(unixTimestamp, format), keyToBytes(key)));
        return code.substring(0, TIME_CODE_LENGTH);
    }

    /**
     * Content of the QR code: the ticket data (ETD), then "|" and the time code.
     */
    public static String getQRCodeString(String etd, String key, long unixTimestamp, String format) {
        return etd + "|" + getTimeCode(key, unixTimestamp, format);
    }

    /**
     * Content of the visual inspection code, drawn by Jdenticon, which reads its input as a hex
     * hash: the keyed time hash of the moment in hex.
     */
    public static String getRVICodeString(String key, long unixTimestamp, String format) {
        return BaseEncoding.base16().encode(xorData(getCurrentTimeHash(unixTimestamp, format), keyToBytes(key)));
    }

    /**
     * Ticket id in groups of three digits, e.g. 1234567 gives "1 234 567".
     */
    public static String getFormattedTid(int tid) {
        final String s = Integer.toString(tid);
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            if (i > 0 && (s.length() - i) % 3 == 0 && Character.isDigit(s.charAt(i - 1))) sb.append(' ');
            sb.append(s.charAt(i));
        }
        return sb.toString();
    }

    /**
     * Whole prices without decimals (24), others with two (24.50 in the device locale).
     */
    public static String getFormattedProductPrice(float price) {
        if (price == Math.rint(price)) return String.format(Locale.getDefault(), "%d", (long) price);
        return String.format(Locale.getDefault(), "%.2f", price);
    }

    public static String getPluralWithParams(Context context, int pluralsRid, int count) {
        return context.getResources().getQuantityString(pluralsRid, count, count);
    }

    /**
     * Remaining seconds at which the progress bar changes colour: the last tenth of the validity,
     * at least one minute.
     */
    public static int getProgressBarPercentageColorChangeValue(int totalSeconds) {
        return Math.max(60, totalSeconds / 10);
    }

    /**
     * Time until the ticket becomes valid (activation protection), as HTML: "<b>m:ss</b>".
     */
    public static String getProductActivationTimeString(Context context, int minutes, int seconds) {
        return "<b>" + String.format(Locale.US, "%d:%02d", Math.max(0, minutes), Math.max(0, seconds)) + "</b>";
    }

    /**
     * Validity left from now to validTo as HTML, e.g. "<b>1 hour 5 minutes</b>", with the seconds
     * ("<b>5 minutes 07 s</b>") under one hour when withSeconds is set.
     */
    public static String getProductRemainingTimeString(Context context, DateTime now, DateTime validTo, boolean withSeconds) {
        long secondsLeft = Math.max(0, (validTo.getMillis() - now.getMillis()) / 1000);
        final int hours = (int) (secondsLeft / 3600);
        final int minutes = (int) ((secondsLeft % 3600) / 60);
        final int seconds = (int) (secondsLeft % 60);
        final StringBuilder sb = new StringBuilder("<b>");
        if (hours > 0) {
            sb.append(getPluralWithParams(context, R.plurals.duk_tickets_hours_duration, hours)).append(' ');
        }
        sb.append(getPluralWithParams(context, R.plurals.duk_tickets_minutes_duration, minutes));
        if (withSeconds && hours == 0) {
            sb.append(String.format(Locale.US, " %02d s", seconds));
        }
        return sb.append("</b>").toString();
    }
}
