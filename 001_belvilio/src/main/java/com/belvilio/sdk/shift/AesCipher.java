/*
 * Wraps a pair of AES ciphers built per instance from ShiftHelper.sdkFileKey, so text encrypted by
 * one instance decrypts with any other instance. The String methods convert between UTF-8 text and
 * Base64 text around the byte methods. Every method reports failure by returning null rather than
 * throwing.
 */
package com.belvilio.sdk.shift;

import android.util.Base64;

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
            // The key is the ASCII bytes of sdkFileKey, so its byte count must be 16, 24 or 32 for
            // AES. Otherwise init throws, the error is only printed, and the cipher fields stay
            // null, so every later call returns null.
            byte[] chars = ShiftHelper.sdkFileKey.getBytes("ASCII");
            key = new SecretKeySpec(chars, "AES");

            encryptCipher = Cipher.getInstance("AES");
            encryptCipher.init(Cipher.ENCRYPT_MODE, key);

            decryptCipher = Cipher.getInstance("AES");
            decryptCipher.init(Cipher.DECRYPT_MODE, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加密
     */
    public String encrypt(String contentStr) {
        if (contentStr == null) {
            return null;
        }
        byte[] encryptBytes;
        byte[] content;
        try {
            content = contentStr.getBytes("utf-8");
            encryptBytes = encryptBytes(content);

            // Empty input also gives null, because encryptBytes skips empty arrays.
            if (encryptBytes != null && encryptBytes.length > 0) {
                return Base64.encodeToString(encryptBytes, Base64.DEFAULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 加密
    public byte[] encryptBytes(byte[] content) {
        byte[] encryptBytes = null;
        try {
            if (content != null && content.length > 0) {
                encryptBytes = encryptCipher.doFinal(content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptBytes;
    }

    // 解密
    public byte[] decryptBytes(byte[] content, int offset, int len) {
        byte[] result = null;
        try {
            if (content != null && len > 0) {
                result = decryptCipher.doFinal(content, offset, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 解密
     */
    public String decrypt(String enenryContentStr) {
        if (enenryContentStr == null) {
            return null;
        }
        byte[] enenryBytes;
        byte[] decryBytes;
        try {
            // Expects the Base64 form that encrypt produces. Malformed Base64, a wrong key or a
            // zero-length result all end in a null return.
            enenryBytes = Base64.decode(enenryContentStr, Base64.DEFAULT);
            decryBytes = decryptBytes(enenryBytes, 0, enenryBytes.length);
            if (decryBytes != null && decryBytes.length > 0) {
                return new String(decryBytes, "utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
