package wl.mx.chilis.android.utils.payment;

import android.util.Base64;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Client-side encryption of the card data for the payment server. The public key comes from the
 * country configuration (adyen_encryption_public_key) as "exponentHex|modulusHex". Each call
 * encrypts the data with a fresh random AES-256 key (GCM, 12-byte nonce), wraps that key with
 * RSA (PKCS#1 v1.5) and returns PREFIX$base64(wrapped key)$base64(nonce + ciphertext).
 */
public class AdyenPaymentEncrypter {

	private static final String PREFIX = "cse_rsa_aesgcm_1";
	private static final int NONCE_LENGTH = 12;

	private final PublicKey mPublicKey;
	private final SecureRandom mRandom = new SecureRandom();

	public AdyenPaymentEncrypter(String publicKey) throws EncrypterException {
		try {
			// The "|" is escaped because split takes a regex. A key without "|" fails at parts[1]
			// and surfaces as EncrypterException.
			String[] parts = publicKey.split("\\|");
			// RSAPublicKeySpec takes the modulus first, so parts[1] (modulus) is passed before
			// parts[0] (exponent).
			RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(parts[1].trim(), 16),
					new BigInteger(parts[0].trim(), 16));
			mPublicKey = KeyFactory.getInstance("RSA").generatePublic(spec);
		} catch (Exception e) {
			throw new EncrypterException("Invalid public key, expected exponentHex|modulusHex", e);
		}
	}

	public String encrypt(String data) throws EncrypterException {
		try {
			KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
			keyGenerator.init(256, mRandom);
			SecretKey aesKey = keyGenerator.generateKey();

			// A new nonce and a new AES key on every call mean a key and nonce pair is never
			// reused.
			byte[] nonce = new byte[NONCE_LENGTH];
			mRandom.nextBytes(nonce);
			Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
			// GCM appends a 16-byte tag to the ciphertext, so the payload is 12 + data + 16 bytes;
			// 20 bytes of data give 48.
			aes.init(Cipher.ENCRYPT_MODE, aesKey, new GCMParameterSpec(128, nonce));
			byte[] cipherText = aes.doFinal(data.getBytes(Charset.forName("UTF-8")));
			byte[] payload = new byte[NONCE_LENGTH + cipherText.length];
			System.arraycopy(nonce, 0, payload, 0, NONCE_LENGTH);
			System.arraycopy(cipherText, 0, payload, NONCE_LENGTH, cipherText.length);

			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(Cipher.ENCRYPT_MODE, mPublicKey);
			// The wrapped key is as long as the RSA modulus, e.g. 256 bytes for a 2048-bit key.
			byte[] wrappedKey = rsa.doFinal(aesKey.getEncoded());

			// NO_WRAP keeps line breaks out of the base64, so the "$"-separated value stays one
			// string.
			return PREFIX + "$" + Base64.encodeToString(wrappedKey, Base64.NO_WRAP) + "$"
					+ Base64.encodeToString(payload, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new EncrypterException("Encryption failed", e);
		}
	}
}
