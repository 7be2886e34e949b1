package com.belvilio.sdk.shift;

import android.util.Base64;

import com.belvilio.sdk.utils.ResourceNames;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
	private Cipher encryptCipher;
	private Cipher decryptCipher;
	private SecretKeySpec key;

	public AesCipher() {
		initCiphers();
	}

	// 根据密钥初始化ciphers
	private void initCiphers() {
		try {
			byte[] keyBytes = ResourceNames.resolve("unlock_game_sdk").getBytes("ASCII");
			key = new SecretKeySpec(keyBytes, "AES");
			encryptCipher = Cipher.getInstance("AES");
			encryptCipher.init(Cipher.ENCRYPT_MODE, key);
			decryptCipher = Cipher.getInstance("AES");
			decryptCipher.init(Cipher.DECRYPT_MODE, key);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String encryptString(String content) {
		String encodeContent = null;
		if (content != null) {
			try {
				byte[] dataBytes = content.getBytes("utf-8");
				byte[] encodeBytes = encrypt(dataBytes);
				if (encodeBytes != null && encodeBytes.length > 0) {
					encodeContent = Base64.encodeToString(encodeBytes, Base64.DEFAULT);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return encodeContent;
	}

	// 加密
	public byte[] encrypt(byte[] src) {
		byte[] encrypted = null;
		if (src != null) {
			try {
				if (src.length > 0) {
					encrypted = encryptCipher.doFinal(src);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return encrypted;
	}

	// 解密
	public byte[] decrypt(byte[] src, int offset, int length) {
		byte[] decrypted = null;
		if (src != null && length > 0) {
			try {
				decrypted = decryptCipher.doFinal(src, offset, length);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return decrypted;
	}

	public String decryptString(String src) {
		String decryptStr = null;
		if (src != null) {
			try {
				byte[] srcBytes = Base64.decode(src, Base64.DEFAULT);
				byte[] decryptBytes = decrypt(srcBytes, 0, srcBytes.length);
				if (decryptBytes != null && decryptBytes.length > 0) {
					decryptStr = new String(decryptBytes, "utf-8");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return decryptStr;
	}
}
