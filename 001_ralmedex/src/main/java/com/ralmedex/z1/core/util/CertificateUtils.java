/*
 * Reads an RSA public key from a PEM-style text file and uses it to decrypt Base64 ciphertext one
 * RSA block at a time. It returns the joined plaintext as UTF-8 text.
 */
package com.ralmedex.z1.core.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

import org.apache.commons.io.FileUtils;

/**
 * 证书工具：RSA 公钥解密
 */
public class CertificateUtils {

	/**
	 * 用公钥文件（Base64 编码的 X.509 公钥）解密 Base64 密文，分块解密
	 */
	public static String decryptByPublicKey(String content, String pubKeyFilePath) throws Exception {
		// Header and footer lines and all whitespace are removed, so only the Base64 key body is
		// decoded.
		String keyText = FileUtils.readFileToString(new File(pubKeyFilePath), StandardCharsets.UTF_8)
				.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
		RSAPublicKey publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA")
				.generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(keyText)));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, publicKey);
		byte[] data = Base64.getDecoder().decode(content.replaceAll("\\s", ""));
		// The block size is the modulus length in bytes, rounded up. A 2048-bit key gives
		// (2048+7)/8 = 256, so 512 bytes of data are decrypted in two doFinal calls.
		int block = (publicKey.getModulus().bitLength() + 7) / 8;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < data.length; i += block) {
			// The last block may be shorter, and each block's plaintext is appended in order.
			out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
