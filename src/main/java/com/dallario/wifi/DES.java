package com.dallario.wifi;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * The account server sends the opened card's account code and password DES-encrypted
 * (DES/ECB/PKCS5Padding, hex text); decrypt turns them into what the portal login takes. Text
 * that doesn't decrypt is returned as it is.
 */
public final class DES {
	private static final byte[] KEY = "DKFWIFI1".getBytes(StandardCharsets.US_ASCII);

	private DES() {
	}

	public static String decrypt(String hex) {
		try {
			byte[] data = new byte[hex.length() / 2];
			for (int i = 0; i < data.length; i++) {
				data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY)));
			return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return hex;
		}
	}
}
