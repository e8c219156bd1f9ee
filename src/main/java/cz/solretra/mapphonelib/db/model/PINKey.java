package cz.solretra.mapphonelib.db.model;

import com.orm.SugarRecord;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Key derived from the account PIN, stored per account (the newest one is current). The server
 * encrypts the identity pack and the photo it sends in syncProducts with the same key.
 *
 * Scheme (the server side must do the same):
 * - key = SHA-256 of the UTF-8 bytes of the PIN, or of userName followed directly by the PIN when
 *   PINs are salted (32 bytes, an AES-256 key);
 * - encrypted data = 12-byte random nonce, then the AES-256-GCM ciphertext with its 16-byte tag
 *   appended (Java "AES/GCM/NoPadding", 128-bit tag, no associated data); the bytes go base64
 *   encoded into the JSON as usual.
 * A wrong PIN gives a different key, so the tag check fails and decrypt returns null.
 */
public
class PINKey extends SugarRecord
{
	private static final int NONCE_LENGTH = 12;
	private static final int TAG_BITS = 128;

	public
	byte[] keyData;
	public
	Account account;
	public
	Date createdWhen;

	public
	PINKey()
	{
	}

	public
	PINKey(byte[] keyData, Account account, Date createdWhen)
	{
		this.keyData = keyData;
		this.account = account;
		this.createdWhen = createdWhen;
	}

	/**
	 * SHA-256 of UTF-8 (salted ? userName + pin : pin); null values count as "".
	 */
	public static byte[] computeFromPINString(String pin, String userName, boolean salted)
	{
		final String src = (salted && userName != null ? userName : "") + (pin != null ? pin : "");
		try {
			return MessageDigest.getInstance("SHA-256").digest(src.getBytes(StandardCharsets.UTF_8));
		} catch (GeneralSecurityException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Decrypts data encrypted with the key; null when data is too short, corrupted or encrypted with
	 * another key (wrong PIN).
	 */
	public static byte[] decrypt(byte[] data, PINKey key)
	{
		return key == null ? null : decrypt(data, key.keyData);
	}

	public static byte[] decrypt(byte[] data, byte[] keyData)
	{
		if (data == null || keyData == null || data.length < NONCE_LENGTH + TAG_BITS / 8) return null;
		try {
			final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyData, "AES"), new GCMParameterSpec(TAG_BITS, data, 0, NONCE_LENGTH));
			return cipher.doFinal(data, NONCE_LENGTH, data.length - NONCE_LENGTH);
		} catch (GeneralSecurityException e) {
			return null;
		}
	}
}
