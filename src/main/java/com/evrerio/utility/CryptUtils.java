package com.evrerio.utility;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * The ATS request's encryption: the JSON is RSA-encrypted with the server's public key.
 */
public class CryptUtils {

	/**
	 * The Triple-DES texts the SDK is handed are not decoded here: this always fails, so the
	 * request ends in the caller's SERVER_CONNECTION_ERROR path.
	 */
	public static String decTripleDES(String key, String data)
			throws InvalidKeyException {
		throw new InvalidKeyException("no Triple-DES key is supplied");
	}

	public static PublicKey getRsaPubKey(byte[] encodedKey)
			throws NoSuchAlgorithmException, InvalidKeySpecException {
		// encodedKey must be X.509 SubjectPublicKeyInfo DER bytes, not a bare PKCS#1 RSA key.
		return KeyFactory.getInstance("RSA").generatePublic(
				new X509EncodedKeySpec(encodedKey));
	}

	public static Cipher getRsaEncryptCipher(PublicKey key)
			throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException {
		// PKCS#1 v1.5 padding. The 11-byte overhead in encryptData depends on this transformation.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return cipher;
	}

	/** Encrypts data block by block: PKCS#1 padding takes 11 bytes of each key-sized block. */
	public static byte[] encryptData(byte[] data, Cipher cipher)
			throws IllegalBlockSizeException, BadPaddingException {
		// getOutputSize(1) is the key size in bytes. A 2048-bit key gives 256, so each block
		// carries at most 245 plain bytes.
		int block = cipher.getOutputSize(1) - 11;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Every block becomes one key-sized ciphertext. With a 2048-bit key, 500 bytes make three
		// blocks, 768 bytes out. Empty data gives an empty array.
		for (int offset = 0; offset < data.length; offset += block) {
			// doFinal resets the cipher, so the same instance encrypts the next block.
			byte[] part = cipher.doFinal(data, offset,
					Math.min(block, data.length - offset));
			out.write(part, 0, part.length);
		}
		return out.toByteArray();
	}
}
