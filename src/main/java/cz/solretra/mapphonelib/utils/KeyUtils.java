/*
 * Turns an XML RSA public key into a compact text form, turns that text back into a key, and
 * checks SHA-512 RSA signatures with the key. The XML root must have Base64 children named Modulus
 * and Exponent. These are decoded to unsigned integers, checked by building a key through
 * KeyFactory, and written as decimal "modulus|exponent". restoreRSAPublicKeyFromString reads that
 * same format back into an RSAPublicKey, which verifySignature then takes. Most failures come back
 * as null or false rather than as exceptions.
 */
package cz.solretra.mapphonelib.utils;

import android.util.Base64;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class KeyUtils {
    public static String convertRSAPublicKeyFromDotNetToJava(final String rsaKeyValue) {
        try {
            final SAXBuilder sb = new SAXBuilder();
            // never resolve external entities from the key XML
            sb.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            final Document d = sb.build(new StringReader(rsaKeyValue));
            final Element re = d.getRootElement();

            final Element modulusElement = re.getChild("Modulus");
            final Element exponentElement = re.getChild("Exponent");

            // Surrounding whitespace is trimmed before decoding, so Base64 text split over
            // indented lines in the XML still decodes.
            final byte[] exponent = Base64.decode(exponentElement.getText().trim(), Base64.DEFAULT);
            final byte[] modulus = Base64.decode(modulusElement.getText().trim(), Base64.DEFAULT);

            // Signum 1 reads the bytes as an unsigned big-endian magnitude, so a leading byte of
            // 0x80 or more does not make the value negative; for example, exponent bytes 01 00 01
            // give 0x010001 = 65537.
            final BigInteger m = new BigInteger(1, modulus);
            final BigInteger exponence = new BigInteger(1, exponent);
            final RSAPublicKeySpec rsaspec = new RSAPublicKeySpec(m, exponence);
            final KeyFactory keyfactory = KeyFactory.getInstance("RSA");
            // Generating the key checks that the pair is accepted as an RSA spec; only the key's
            // own modulus and exponent are then printed.
            RSAPublicKey rsaPublicKey = (RSAPublicKey) keyfactory.generatePublic(rsaspec);
            // Both numbers are written in decimal, joined by a single pipe, for example "<modulus
            // digits>|65537", the format restoreRSAPublicKeyFromString splits.
            return rsaPublicKey.getModulus().toString() +"|"+ rsaPublicKey.getPublicExponent().toString();
        } catch (final NoSuchAlgorithmException nsa) {
            return null;
        } catch (final InvalidKeySpecException e) {
            return null;
        } catch (final JDOMException e) {
            return null;
        } catch (final IOException e) {
            return null;
        }
    }

    public static RSAPublicKey restoreRSAPublicKeyFromString(final String stringContext) {
        // The pipe is escaped because split takes a regular expression; values[0] is the modulus
        // and values[1] the exponent.
        final String[] values = stringContext.split("\\|");
        final BigInteger m = new BigInteger(values[0]);
        final BigInteger exponence = new BigInteger(values[1]);
        final RSAPublicKeySpec rsaspec = new RSAPublicKeySpec(m, exponence);
        KeyFactory keyfactory = null;
        try {
            keyfactory = KeyFactory.getInstance("RSA");
            return (RSAPublicKey) keyfactory.generatePublic(rsaspec);
        } catch (final NoSuchAlgorithmException e) {
             return null;
        } catch (final InvalidKeySpecException e) {
            return null;
        }
    }

    /**
     * Only the given slices of data and sign are used, and the signature is checked with SHA-512
     * digesting under RSA.
     */
    public static boolean verifySignature(final byte[] data, int dataOffset, int dataLen, final byte[] sign, int signOffset, int signLen, final RSAPublicKey publicKey){
        Signature signer;
        try {
            signer = Signature.getInstance("SHA512withRSA");
            signer.initVerify(publicKey);
            signer.update(data, dataOffset, dataLen);
            return signer.verify(sign, signOffset, signLen);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (SignatureException e) {
            e.printStackTrace();
        }
        // Reached only after one of the caught exceptions, so false means either a signature that
        // does not match or a failure to check.
        return false;
    }
}
