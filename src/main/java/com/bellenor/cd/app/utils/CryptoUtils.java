/*
 * Encrypts and decrypts a PIN with an AES/CBC/PKCS7 key held in the Android Keystore under one
 * alias and bound to user authentication. A CryptoObject is loaded first, in encrypt mode with a
 * newly generated key or in decrypt mode with the stored key and a saved IV. It must then be
 * authorized through BiometricPrompt before encryptPin or decryptPin runs doFinal on its cipher.
 */
package com.bellenor.cd.app.utils;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.biometric.BiometricPrompt;

import com.bellenor.cd.app.common.CommonDb;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public abstract class CryptoUtils {
    /**
     * In encrypt mode the cipher chooses the IV, so getIV is stored with the ciphertext; decrypt
     * setup needs exactly that IV. Failures from doFinal are rethrown unchecked.
     */
    public static CommonDb.CdCreditEncryptedPin encryptPin(String pin, BiometricPrompt.CryptoObject cryptoObject) {
        byte[] pinBytes;
        try {
            pinBytes = cryptoObject.getCipher().doFinal(pin.getBytes());
        }
        catch (IllegalBlockSizeException | BadPaddingException e) {
            throw new RuntimeException(e);
        }
        return new CommonDb.CdCreditEncryptedPin(pinBytes, cryptoObject.getCipher().getIV());
    }

    /**
     * Bytes become text with the platform default charset, the same one getBytes used in
     * encryptPin.
     */
    public static String decryptPin(CommonDb.CdCreditEncryptedPin pin, BiometricPrompt.CryptoObject cryptoObject) {
        byte[] pinBytes;
        try {
            pinBytes = cryptoObject.getCipher().doFinal(pin.encryptedPin);
        }
        catch (IllegalBlockSizeException | BadPaddingException e) {
            throw new RuntimeException(e);
        }
        return new String(pinBytes);
    }

    public static BiometricPrompt.CryptoObject tryLoadCryptoObjectToEncrypt() {
        return tryLoadCryptoObject(null);
    }
    public static BiometricPrompt.CryptoObject tryLoadCryptoObjectToDecrypt(byte[] encryptionIv) {
        return tryLoadCryptoObject(encryptionIv);
    }

    /**
     * A null IV selects encrypt mode, any other value decrypt mode. Every failure yields null,
     * including the RuntimeException thrown below, which the outer catch also turns into null.
     */
    private static BiometricPrompt.CryptoObject tryLoadCryptoObject(byte[] encryptionIv) {
        try {
            String KEY_NAME = "PIN_KEY_NAME";
            KeyStore keyStore;
            KeyGenerator keyGenerator;
            try {
                keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            } catch (KeyStoreException | NoSuchAlgorithmException | NoSuchProviderException e) {
                throw new RuntimeException("Failed to get an instance of KeyStore or KeyGenerator", e);
            }

            try {
                // load(null) initializes the AndroidKeyStore provider; it reads no stream.
                keyStore.load(null);
                Cipher cipher = Cipher.getInstance(
                        KeyProperties.KEY_ALGORITHM_AES + "/"
                                + KeyProperties.BLOCK_MODE_CBC + "/"
                                + KeyProperties.ENCRYPTION_PADDING_PKCS7);

                // Generating under the same alias replaces the stored key, so each encrypt setup
                // leaves PINs encrypted earlier undecryptable.
                if (encryptionIv == null) {
                    keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_NAME,
                            KeyProperties.PURPOSE_ENCRYPT |
                                    KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                            // Require user authentication to authorize every use of the key
                            .setUserAuthenticationRequired(true)
                            .setEncryptionPaddings(
                                    KeyProperties.ENCRYPTION_PADDING_PKCS7)
                            .build());

                    cipher.init(Cipher.ENCRYPT_MODE, keyGenerator.generateKey());
                } else {
                    // With no key under the alias, for example before any PIN was encrypted, this
                    // returns null rather than throwing.
                    SecretKey key = (SecretKey) keyStore.getKey(KEY_NAME, null);
                    if (key != null) {
                        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(encryptionIv));
                    } else {
                        return null;
                    }
                }
                return new BiometricPrompt.CryptoObject(cipher);
            } catch (UnrecoverableKeyException | KeyStoreException
                     | InvalidAlgorithmParameterException | CertificateException | IOException
                     | NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException e) {
                return null;
            }
        } catch(Exception e) {
            return null;
        }
    }
}
