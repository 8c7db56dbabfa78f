package com.eldanex.commerce.lib.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES as the billing server expects it: DES/ECB/PKCS5Padding with the first 8 bytes (UTF-8) of the
 * key, the text as UTF-8, the result in standard Base64 without line breaks.
 */
public class DESUtil {

	/** The Base64 cipher text, or "" when the key is shorter than 8 bytes. */
	public static String encode(String key, String text) {
		try {
			DESKeySpec spec = new DESKeySpec(key.getBytes(StandardCharsets.UTF_8));
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(spec));
			byte[] data = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (Exception e) {
			LogUtils.printStackTrace(e);
			return "";
		}
	}
}
