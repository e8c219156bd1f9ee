package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The server side of the app's PIN key scheme (cz.solretra.mapphonelib.db.model.PINKey): the key
 * computed from the PIN (PINKey.computeFromPINString(pin, userName, salted)) and the cipher the
 * identity pack and photo travel in (PINKey.decrypt). Key = SHA-256 of the UTF-8 bytes of the PIN,
 * or of userName + PIN when salted (the app turns salting off); data = a random 12-byte nonce
 * followed by the AES-256-GCM ciphertext with its 128-bit tag (no associated data).
 */
final class PinKeyScheme {
	private static final SecureRandom RANDOM = new SecureRandom();

	private PinKeyScheme() { }

	static byte[] key(String pin) { return key(pin, null, false); }

	static byte[] key(String pin, String userName, boolean salted) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(((salted ? userName : "") + pin).getBytes(StandardCharsets.UTF_8));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	static byte[] encrypt(byte[] plain, byte[] key) {
		try {
			byte[] nonce = new byte[12];
			RANDOM.nextBytes(nonce);
			Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, nonce));
			byte[] enc = c.doFinal(plain);
			byte[] res = Arrays.copyOf(nonce, 12 + enc.length);
			System.arraycopy(enc, 0, res, 12, enc.length);
			return res;
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	static byte[] decrypt(byte[] data, byte[] key) throws GeneralSecurityException {
		Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, data, 0, 12));
		return c.doFinal(data, 12, data.length - 12);
	}
}
