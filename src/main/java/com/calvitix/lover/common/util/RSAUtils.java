package com.calvitix.lover.common.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtils {

	/** RSA 1024 位密钥、PKCS#1 填充时每块明文的最大长度 */
	private static final int MAX_ENCRYPT_BLOCK = 117;

	/**
	 * 用 Base64 编码的 X.509 公钥分块加密，返回 Base64 文本的字节。
	 */
	public static byte[] encryptByPublicKey(byte[] data, String publicKey) throws Exception {
		PublicKey key = KeyFactory.getInstance("RSA")
				.generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int offset = 0; offset < data.length; offset += MAX_ENCRYPT_BLOCK) {
			out.write(cipher.doFinal(data, offset, Math.min(MAX_ENCRYPT_BLOCK, data.length - offset)));
		}
		return Base64.encode(out.toByteArray(), Base64.NO_WRAP);
	}
}
