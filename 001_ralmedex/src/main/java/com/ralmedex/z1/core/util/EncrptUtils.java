/*
 * Wraps MessageDigest MD5 and commons-codec Base64 as string helpers. MD5 results are returned as
 * 32 uppercase hex characters, and Base64 works on the text's bytes in a given charset. Each
 * helper returns null for null input, and the forms without a charset delegate to the charset
 * forms with UTF-8.
 */
package com.ralmedex.z1.core.util;

import com.google.common.base.Charsets;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import org.apache.commons.codec.binary.Base64;

public class EncrptUtils {

	private static final String MD5_ALGORITHM = "md5";

	public static String md5CodeForLicense(String content) throws Exception {
		if (null == content) {
			return null;
		}
		return md5CodeForLicense(content, Charsets.UTF_8);
	}

	/**
	 * Hashes twice. digest(bytes) resets the MessageDigest, so the update loop and the second
	 * digest() compute the MD5 of the first 16-byte digest, and only that second result is
	 * hex-encoded.
	 */
	public static String md5CodeForLicense(String content, Charset charset) throws Exception {
		if (null == content) {
			return null;
		}
		byte[] bytes = content.getBytes(charset);

		final MessageDigest md = MessageDigest.getInstance(MD5_ALGORITHM);

		byte[] digest = md.digest(bytes);

		for (int i = 0; i < digest.length; i++) {
			md.update(digest[i]);
		}

		digest = md.digest();

		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < digest.length; i++) {
			// Masking turns a signed byte into 0..255. For example, byte 10 becomes "a", is
			// upper-cased, and is padded to "0A", so 16 bytes always give 32 characters.
			int d = digest[i] & 0xff;

			// hex 表示时前补0
			String hex = Integer.toHexString(d).toUpperCase();

			sb.append(hex.length() == 1 ? ("0" + hex) : hex);
		}
		return sb.toString();
	}

	/**
	 * Single MD5 of the text's bytes, hex-encoded the same way as md5CodeForLicense, so the two
	 * methods give different results for the same input.
	 */
	public static String md5Code(String content, Charset charset) throws Exception {
		if (null == content) {
			return null;
		}
		byte[] bytes = content.getBytes(charset);

		final MessageDigest md = MessageDigest.getInstance(MD5_ALGORITHM);

		byte[] digest = md.digest(bytes);

		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < digest.length; i++) {
			int d = digest[i] & 0xff;

			// hex 表示时前补0
			String hex = Integer.toHexString(d).toUpperCase();

			sb.append(hex.length() == 1 ? ("0" + hex) : hex);
		}
		return sb.toString();
	}

	public static String decryptmd5Code(String content) throws Exception {
		if (null == content) {
			return null;
		}
		char[] chars = content.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] ^= 0x74;
		}
		String retrunsString = new String(chars);
		chars = retrunsString.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] ^= 0x74;
		}
		retrunsString = new String(chars);
		return retrunsString;
	}

	public static String md5Code(String content) throws Exception {
		if (null == content) {
			return null;
		}
		return md5Code(content, Charsets.UTF_8);
	}

	/**
	 * Encodes the text's bytes in the given charset; decryptByBase64 with the same charset gives
	 * the original text back.
	 */
	public static String encryptByBase64(String content, Charset charset) throws Exception {
		if (null == content) {
			return null;
		}
		byte[] bytes = content.getBytes(charset);
		return Base64.encodeBase64String(bytes);
	}

	public static String encryptByBase64(String content) throws Exception {
		if (null == content) {
			return null;
		}
		return encryptByBase64(content, Charsets.UTF_8);
	}

	public static String decryptByBase64(String base64Str, Charset charset) throws Exception {
		if (null == base64Str) {
			return null;
		}
		byte[] bytes = Base64.decodeBase64(base64Str);
		return new String(bytes, charset);
	}

	public static String decryptByBase64(String base64Str) throws Exception {
		if (null == base64Str) {
			return null;
		}
		return decryptByBase64(base64Str, Charsets.UTF_8);
	}

	/**
	 * Prints a sample message Base64-encoded and then decoded again, as a round-trip check.
	 */
	public static void main(String[] args) throws Exception {
		String msg = "license授权校验异常";
		String encryptMsg = encryptByBase64(msg);
		System.out.println(encryptMsg);
		String content = decryptByBase64(encryptMsg);
		System.out.println(content);

	}

}
