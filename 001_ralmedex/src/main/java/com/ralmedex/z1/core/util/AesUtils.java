/*
 * Encrypts and decrypts text with AES in ECB mode with PKCS5 padding. The key string's bytes are
 * used directly as the key, and ciphertext travels as Base64 text.
 */
package com.ralmedex.z1.core.util;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加解密（AES/ECB/PKCS5Padding，密文为 Base64）
 */
public class AesUtils {

	public static final String CHARSETNAME = "UTF-8";

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	public static String aesEncode(String key, String text, String charset) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		// The key bytes are used as they are, so the key string must encode to 16, 24 or 32 bytes
		// in the given charset, or init throws.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(charset), "AES"));
		return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(charset)));
	}

	public static String aesDecode(String key, String text, String charset) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(charset), "AES"));
		// The input is trimmed before decoding because the basic Base64 decoder rejects
		// surrounding whitespace.
		return new String(cipher.doFinal(Base64.getDecoder().decode(text.trim())), charset);
	}
}
