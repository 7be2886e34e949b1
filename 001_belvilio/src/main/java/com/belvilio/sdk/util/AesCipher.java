/*
 * Encrypts and decrypts text and byte ranges with AES, using one key taken from
 * SdkConstants.aesKey. The constructor builds one key spec and two Cipher objects, one per
 * direction, and every later call reuses them. The Base64 methods wrap the byte methods: text
 * becomes UTF-8 bytes, passes through the cipher and becomes Base64, and the reverse path undoes
 * each step. Any failure is printed and returned as null rather than thrown.
 */
package com.belvilio.sdk.util;

import android.util.Base64;

import com.belvilio.sdk.config.SdkConstants;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    private SecretKeySpec keySpec;

    private Cipher encryptCipher;
    private Cipher decryptCipher;

    public AesCipher() {
        initCipher();
    }

    private void initCipher() {
        try {
            String keyStr = SdkConstants.aesKey;
            // The ASCII byte count of the key string must be a valid AES key size (16, 24 or 32
            // bytes); otherwise init throws, the catch below swallows it, and later encrypt and
            // decrypt calls return null.
            byte[] key = keyStr.getBytes("ASCII");
            keySpec = new SecretKeySpec(key, "AES");
            encryptCipher = Cipher.getInstance("AES");
            encryptCipher.init(Cipher.ENCRYPT_MODE, keySpec);

            decryptCipher = Cipher.getInstance("AES");
            decryptCipher.init(Cipher.DECRYPT_MODE, keySpec);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String encryptToBase64(String clearText) {
        if(clearText == null) {
            return null;
        }

        try {
            byte[] secretArray = encrypt(clearText.getBytes("utf-8"));
            if(secretArray != null && secretArray.length > 0) {
                // Base64.DEFAULT breaks long output into lines and adds a trailing newline;
                // decryptFromBase64 decodes with the same flag, which accepts that form.
                String encryptedData = Base64.encodeToString(secretArray, Base64.DEFAULT);
                return encryptedData;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public byte[] encrypt(byte [] array) {
        byte[] ret = null;
        try {
            // A null or zero-length array skips the cipher and yields null, so encryptToBase64
            // returns null for empty text too.
            if (array != null && array.length > 0) {
                return encryptCipher.doFinal(array);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public byte[] decrypt (byte[] array, int offset, int len) {
        byte[] ret = null;
        try {
            if(array != null && len > 0) {
                // The offset is not checked here; a range outside the array throws inside doFinal,
                // and the catch returns null.
                ret = decryptCipher.doFinal(array, offset, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public String decryptFromBase64(String encryptedData) {
        if(encryptedData == null) {
            return null;
        }

        try {
            byte[] decodedArray = Base64.decode(encryptedData, Base64.DEFAULT);
            byte[] decryptedArray = decrypt(decodedArray, 0, decodedArray.length);
            if(decryptedArray != null && decryptedArray.length > 0) {
                return new String(decryptedArray, "utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
