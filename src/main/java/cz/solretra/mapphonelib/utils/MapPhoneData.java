/*
 * Packs tickets, passports, an optional identity pack and two optional byte blobs into one byte
 * array. The layout starts with a version byte. For version 2 or higher, two 3-byte timestamps
 * follow. Next comes one byte holding both counts, then each ticket's and each passport's raw
 * bytes in order. The identity pack's signed bytes and signature follow, or a single zero byte
 * stands in for it. Last come two blocks, each with a 2-byte big-endian length before it.
 */
package cz.solretra.mapphonelib.utils;

import cz.solretra.mapphonelib.api.MapPhoneException;
import cz.solretra.mapphonelib.api.MapPhoneIdentityPack;
import cz.solretra.mapphonelib.api.MapPhonePassport;
import cz.solretra.mapphonelib.api.MapPhoneStatus;
import cz.solretra.mapphonelib.api.MapPhoneTicket;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MapPhoneData {
    public static byte[] serialize(final MapPhoneTicket[] tickets, final MapPhonePassport[] passports, final MapPhoneIdentityPack identityPack, final byte[] additionalData, final byte[] secondaryData, final int dataVersion, final int unixTime, final int validToUnixTime) throws MapPhoneException {

        // Each count must fit in 4 bits of the shared count byte, so more than 15 of either kind
        // is rejected.
        if ((tickets.length > 15) || (passports.length > 15)) {
            throw new MapPhoneException(MapPhoneStatus.TOO_MANY_PRODUCTS_TO_SHOW, "Prilis mnoho produktu ke zobrazeni!");
        }

        // The length prefix is a signed short, so longer data could not be written as a positive
        // length.
        if ((additionalData != null) && (additionalData.length > Short.MAX_VALUE)) {
            throw new IllegalArgumentException("additionalData.length > " + Short.MAX_VALUE);
        }

        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        // ByteArrayOutputStream.write(int) keeps only the low 8 bits, so versions above 255 wrap.
        out.write(dataVersion);
        if (dataVersion >= 2) {
            // Only the low 24 bits of each timestamp are written, most significant byte first.
            out.write((byte) (unixTime >>> 16));
            out.write((byte) (unixTime >>> 8));
            out.write((byte) unixTime);

            out.write((byte) (validToUnixTime >>> 16));
            out.write((byte) (validToUnixTime >>> 8));
            out.write((byte) validToUnixTime);
        }
        // Tickets go in the high nibble and passports in the low one; for example, 3 tickets and 2
        // passports give 0x32.
        out.write((tickets.length << 4) | passports.length);

        for (final MapPhoneTicket ticket : tickets) {
            final byte[] ticketData = ticket.data;
            out.write(ticketData, 0, ticketData.length);
        }

        for (final MapPhonePassport passport : passports) {
            final byte[] passportData = passport.data;
            out.write(passportData, 0, passportData.length);
        }

        if (identityPack != null) {
            final byte[] identityPackRawData = identityPack.rawSignedData;
            out.write(identityPackRawData, 0, identityPackRawData.length);

            final byte[] identityPackSignature = identityPack.signature;
            out.write(identityPackSignature, 0, identityPackSignature.length);
        } else {
            // A single zero byte marks that no identity pack follows.
            out.write(0);
        }

        if (additionalData != null) {
            out.write(shortToByteArrayBigEndian((short) additionalData.length), 0, 2);
            out.write(additionalData, 0, additionalData.length);
        } else {
            // A missing block is written as length 0 with no data bytes, so a reader always finds
            // both length fields.
            out.write(shortToByteArrayBigEndian((short) 0), 0, 2);
        }

        if (secondaryData != null) {
            out.write(shortToByteArrayBigEndian((short) secondaryData.length), 0, 2);
            out.write(secondaryData, 0, secondaryData.length);
        } else {
            out.write(shortToByteArrayBigEndian((short) 0), 0, 2);
        }
        return out.toByteArray();
    }

    private static byte[] shortToByteArrayBigEndian(final short value) {
        final ByteBuffer b = ByteBuffer.allocate(2);
        b.order(ByteOrder.BIG_ENDIAN); // optional, the initial order of a byte buffer is always BIG_ENDIAN.
        b.putShort(value);
        return b.array();
    }
}
