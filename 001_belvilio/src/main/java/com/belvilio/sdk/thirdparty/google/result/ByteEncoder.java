/*
 * Converts between bytes and single-line Base64 text using Android's NO_WRAP flag. Decoding turns
 * the platform's IllegalArgumentException on malformed input into a checked
 * Base64DecodingException that keeps the bad input in its message.
 */
package com.belvilio.sdk.thirdparty.google.result;

import android.util.Base64;

/**
 * Base64编码（不换行）
 */
public class ByteEncoder {

    public static String encode(byte[] source) {
        return Base64.encodeToString(source, Base64.NO_WRAP);
    }

    public static byte[] decode(String source) throws Base64DecodingException {
        try {
            return Base64.decode(source, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new Base64DecodingException("bad base64: " + source, e);
        }
    }
}
