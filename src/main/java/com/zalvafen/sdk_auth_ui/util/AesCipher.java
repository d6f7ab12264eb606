/*
 * Turns a string into uppercase hex AES ciphertext and back, using a key derived from a seed
 * string. Both public methods pass the seed bytes to deriveKey and then call the matching
 * encryptBytes or decryptBytes. The key is never stored, so decrypt recovers the text only when
 * deriveKey returns the same bytes for the same seed. Each cryptography failure becomes an
 * SdkException with its own status code, and the public methods catch it and return their input
 * unchanged.
 */
package com.zalvafen.sdk_auth_ui.util;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * 
 * Aes加解密算法
 * 
 */
public final class AesCipher {

	/**
	 * 加密方法：通过密钥seed加密data
	 * 
	 * @return 十六进制密文；出错时返回原文
	 */
	public static String encrypt(String seed, String data) {
		try {
			// getBytes uses the platform default charset, so seed and data must be encoded the
			// same way when encrypting and when decrypting.
			byte[] rawkey = deriveKey(seed.getBytes());
			byte[] result = encryptBytes(rawkey, data.getBytes());
			if (result != null) {
				StringBuffer sb = new StringBuffer(result.length * 2);
				for (int i = 0; i < result.length; ++i) {
					// The masks keep each index between 0 and 15, so only digits and A to F are
					// used; they also strip sign extension, so byte 0xA5 (-91) becomes 'A' then
					// '5'.
					sb.append("0123456789ABCDEFGHIJKLNMOPQRSTUVWXYZ~!@".charAt(
							(result[i] >> 4) & 0x0f)).append(
							"0123456789ABCDEFGHIJKLNMOPQRSTUVWXYZ~!@".charAt(result[i] & 0x0f));
				}
				return sb.toString();
			}
		} catch (SdkException e) {
			return data;
		}
		// Reached only if encryptBytes returns null without throwing.
		return "";
	}

	/**
	 * 通过seed生成密钥
	 */
	private static byte[] deriveKey(byte[] seed) throws SdkException {
		try {
			// The 128-bit key depends on the seed alone, which is what lets decrypt rebuild it: a
			// seeded SHA1PRNG no longer does that on current Android, so it is the seed's SHA-256
			// cut to 16 bytes.
			return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(seed), 16);
		} catch (NoSuchAlgorithmException e) {
			throw new SdkException(e.getMessage(), 950);
		}
	}

	/**
	 * Encrypt input with raw secret key
	 * 
	 * @throws SdkException
	 */
	private static byte[] encryptBytes(byte[] raw, byte[] input) throws SdkException {
		byte[] encrypted = null;
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher;
		try {
			cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			encrypted = cipher.doFinal(input);
		} catch (NoSuchPaddingException e) {
			throw new SdkException(e.getMessage(), 940);
		} catch (NoSuchAlgorithmException e) {
			throw new SdkException(e.getMessage(), 941);
		} catch (InvalidKeyException e) {
			throw new SdkException(e.getMessage(), 942);
		} catch (IllegalBlockSizeException e) {
			throw new SdkException(e.getMessage(), 943);
		} catch (BadPaddingException e) {
			throw new SdkException(e.getMessage(), 944);
		}
		return encrypted;
	}

	/**
	 * 通过密钥seed解密encrypted
	 * 
	 * @return 明文；出错时返回原密文
	 */
	public static String decrypt(String seed, String encrypted) {
		try {
			byte[] rawKey = deriveKey(seed.getBytes());
			byte[] enc = new byte[encrypted.length() / 2];
			for (int i = 0; i < enc.length; i++) {
			     // Each pair of hex digits is parsed back to one byte: "A5" gives 165, and
			     // byteValue wraps it to -91. Because the array length is length / 2, an odd
			     // trailing digit is ignored.
			     enc[i] = Integer.valueOf(
			    		 encrypted.substring(i * 2, i * 2 + 2), 16).byteValue();
			}
			byte[] result = decryptBytes(rawKey, enc);
			return new String(result);
		} catch (SdkException | NumberFormatException e) {
			return encrypted;
		}
	}

	/**
	 * Decrypt input with raw secret key
	 * 
	 * @throws SdkException
	 */
	private static byte[] decryptBytes(byte[] raw, byte[] input) throws SdkException {
		byte[] decrypted = null;
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher;
		try {
			cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			decrypted = cipher.doFinal(input);
		} catch (NoSuchAlgorithmException e) {
			throw new SdkException(e.getMessage(), 946);
		} catch (NoSuchPaddingException e) {
			throw new SdkException(e.getMessage(), 945);
		} catch (InvalidKeyException e) {
			throw new SdkException(e.getMessage(), 947);
		} catch (IllegalBlockSizeException e) {
			throw new SdkException(e.getMessage(), 948);
		} catch (BadPaddingException e) {
			throw new SdkException(e.getMessage(), 949);
		}
		return decrypted;
	}

}
