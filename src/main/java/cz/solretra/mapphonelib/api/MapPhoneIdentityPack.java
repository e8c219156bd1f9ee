/*
 * Parses a binary identity pack into public fields by walking the bytes with one cursor. The
 * layout is: a flag byte giving status, pack ID and which optional blocks follow; the provider and
 * photo format; a length-prefixed low-quality photo; an optional holder block; an optional
 * birth-and-name block; length-prefixed provider data; the account ID; and the key ID. Everything
 * read up to that point becomes the signed data, and the remaining bytes become the signature.
 * Null or empty input, or a MISSING status, stops parsing and leaves the later fields at their
 * defaults.
 */
package cz.solretra.mapphonelib.api;

import cz.solretra.mapphonelib.utils.Bytes;

import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Date;

public class MapPhoneIdentityPack {

	public MapPhoneIdentityPackStatus status;
	public int serviceProvider;
	public MapPhonePhotoFormat photoFormat;

	public byte[] photoLQ;
	public byte[] photoHQ;

	public MapPhoneHolderType holderType;
	public String holderState;
	public String holderGeoCode;

	public int holderCity1;
	public int holderCity2;

	public Date holderBirth;
	public String holderName;
	public MapPhoneHolderSex holderSex;

	public byte[] signature;
	public byte[] serviceProviderSpecificData;
	public long accountID;
	public int keyID;

	public byte[] rawSignedData;

	public int identityPackID;

	public Date confirmationWhen;

	public String confirmationMessage;

	public String additionalInfo;

	public MapPhoneIdentityPack(byte[] data, byte[] photoHQ, Date confirmationWhen, String confirmationMessage,
								String additionalInfo) {
		this.photoHQ = photoHQ;

		this.confirmationMessage = confirmationMessage;
		this.confirmationWhen = confirmationWhen;
		this.additionalInfo = additionalInfo;

		if ((data == null) || (data.length == 0)) {
			status = MapPhoneIdentityPackStatus.MISSING;
			return;
		}

		int pos = 0;

		// The top two bits give the status, bits 5 to 2 the pack ID, bit 1 the holder block and
		// bit 0 the birth block; 0x47 (01000111) gives status 1, ID 1 and both blocks.
		int flags = data[pos++] & 0xff;
		status = MapPhoneIdentityPackStatus.fromInt(flags >>> 6);

		if (status == MapPhoneIdentityPackStatus.MISSING) {
			return;
		}

		identityPackID = (flags >>> 2) & 0xf;
		boolean hasHolderData = (flags & 2) != 0;
		boolean hasBirth = (flags & 1) != 0;

		serviceProvider = Bytes.readIntBE(data, pos, 3);
		pos += 3;

		photoFormat = MapPhonePhotoFormat.fromInt(data[pos++] & 0xff);

		// A length prefix followed by that many photo bytes; the cursor must move past both before
		// the next field.
		int photoLQsize = Bytes.readUIntBE(data, pos, 2);
		pos += 2;
		this.photoLQ = Bytes.copy(data, pos, photoLQsize);
		pos += photoLQsize;

		// The holder block is 18 bytes: type, 3 state, 3 geo code, 3 and 3 city, then 5 bytes
		// skipped.
		if (hasHolderData) {
			holderType = MapPhoneHolderType.fromInt(data[pos++] & 0xff);

			// Decoded with the device's default charset; each field is at most 3 bytes, cut at the
			// first zero.
			holderState = readWithoutTrailingZeros(data, pos, 3, Charset.defaultCharset());
			pos += 3;

			holderGeoCode = readWithoutTrailingZeros(data, pos, 3, Charset.defaultCharset());
			pos += 3;

			holderCity1 = Bytes.readUIntBE(data, pos, 3);
			pos += 3;

			holderCity2 = Bytes.readUIntBE(data, pos, 3);
			pos += 3;

			// skip the remaining 5 bytes of the holder block
			pos += 5;
		}

		if (hasBirth) {
			Calendar calendar = Calendar.getInstance();
			// Four BCD bytes give century, year, month and day, so 0x19 0x85 0x07 0x14 gives 14
			// July 1985 (month index 6); the time of day stays at the current time from
			// getInstance.
			calendar.set(fromBCD(data[pos++]) * 100 + fromBCD(data[pos++]), fromBCD(data[pos++]) - 1, fromBCD(data[pos++]));

			holderBirth = calendar.getTime();

			// The 59-byte UTF-8 name is followed by one byte whose high nibble is the sex code, so
			// 0x20 gives 2, Female; the block totals 64 bytes.
			holderName = readWithoutTrailingZeros(data, pos, 59, Charset.forName("UTF-8"));
			pos += 59;

			holderSex = MapPhoneHolderSex.fromInt((data[pos++] & 0xff) >>> 4);
		}

		int size = Bytes.readUIntBE(data, pos, 2);
		pos += 2;

		serviceProviderSpecificData = Bytes.copy(data, pos, size);
		pos += size;

		// Masking widens the int to an unsigned long, so -1 becomes 4294967295.
		accountID = Bytes.readUIntBE(data, pos, 4) & 0xffffffffL;
		pos += 4;

		// The byte is sign-extended, so 0xFF gives -1.
		keyID = data[pos++];

		// The signed data is every byte before the signature, from offset 0 up to the cursor.
		this.rawSignedData = Bytes.copy(data, 0, pos);

		this.signature = Bytes.copy(data, pos, data.length - pos);
	}

	/**
	 * Returns up to len bytes from pos, stopping at the first zero byte, so 'C', 'Z', 0 gives
	 * "CZ".
	 */
	private static String readWithoutTrailingZeros(byte[] data, int pos, int len, Charset charset) {

		int end = pos + len;
		int pos2 = pos;

		while ((pos2 < end) && (data[pos2] != 0)) {
			pos2++;
		}

		return new String(data, pos, pos2 - pos, charset);
	}

	/**
	 * The high nibble is tens and the low nibble is units, so 0x85 gives 85; nibbles above 9 are
	 * not checked.
	 */
	private static int fromBCD(byte bcd) {
		return 10 * ((bcd & 0xff) >>> 4) + (bcd & 0xf);
	}

}
