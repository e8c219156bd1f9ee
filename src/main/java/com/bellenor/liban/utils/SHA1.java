/*
 * Computes the SHA-1 digest of a whole byte array and returns it as an uppercase hex string with
 * two characters per byte. An unavailable SHA-1 algorithm is rethrown as an unchecked exception.
 */
package com.bellenor.liban.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class SHA1 {

    public static String computeSha1Hash(byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(data, 0, data.length);

            return bytesToHex(digest.digest());
        }
        catch (NoSuchAlgorithmException ex) {
            throw new RuntimeException(ex);
        }
    }

    private final static char[] hexArray = "0123456789ABCDEF".toCharArray();
    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking with 0xFF turns a negative byte into 0..255, so both nibble lookups stay
            // within 0..15; for example, -1 becomes 255, which gives "FF".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

}
