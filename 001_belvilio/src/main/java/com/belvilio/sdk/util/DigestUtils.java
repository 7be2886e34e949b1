/*
 * Computes MD5 and SHA-1 digests and renders them as lowercase hex. String input is encoded as
 * UTF-8, isRangeValid checks the byte range, MessageDigest hashes it and toHex formats the result.
 * Null or empty input, an invalid range or an unknown algorithm gives null at whichever stage it
 * occurs, and that null passes through to the caller.
 */
package com.belvilio.sdk.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {

    /**
     * 签名算法
     */
    private static final String MD5_ALGORITHM = "MD5"; // MD5摘要算法
    private static final String SHA1_ALGORITHM = "SHA1";// SHA1摘要算法

    // 十六进制字符集
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static  String md5String(String text) {
        if(text == null || "".equals(text)) {
            return null;
        }

        String digestStr = null;
        try {
            byte[] inputBytes = text.getBytes("utf-8");
            // An MD5 result is 16 bytes, so a non-null return is always 32 hex characters;
            // sha1String gives 40.
            digestStr = md5Hex(inputBytes, 0, inputBytes.length);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return digestStr;
    }

    /**
     * 将二进制数据转换为十六进制表示
     */
    private static String toHex(byte data[]) {
        if (null == data || data.length <= 0) {
            return null;
        }
        int n = data.length;
        StringBuilder builder = new StringBuilder(n * 2);
        for (int i = 0; i < n; i++) {
            // Masking before the shift keeps negative bytes from sign-extending: the byte -89
            // (0xA7) gives 'a' then '7'.
            builder.append(HEX_DIGITS[(data[i] & 0xF0) >>> 4]);
            builder.append(HEX_DIGITS[(data[i] & 0x0F)]);
        }
        return builder.toString();
    }

    /**
     * 在byte[] buffer中，检查索引offset到offset+len-1范围内是否合法
     */
    public static boolean isRangeValid(byte buffer[], int offset, int len) {
        if (null == buffer || offset < 0 || len <= 0) {
            return false;
        }
        int nbLen = buffer.length;
        if (nbLen <= 0) {
            return false;
        }
        if (offset > nbLen - 1) {
            return false;
        }
        // The range's last index must lie inside the buffer: for length 10, offset 8 and len 3 the
        // last index is 10, past 9, so the range is rejected.
        if ((offset + len - 1) > (nbLen - 1)) {
            return false;
        }
        return true;
    }

    // digest
    private static byte[] digest(byte[] nbBlocks, int offset, int len,
                                 String algorithm) {
        byte[] ret = null;
        // The do-while(false) block acts as a breakable scope, so each failure jumps to the single
        // return with ret still null.
        do {
            boolean bValid = isRangeValid(nbBlocks, offset, len);
            if (!bValid) {
                break;
            }

            try {
                MessageDigest md = MessageDigest.getInstance(algorithm);
                md.update(nbBlocks, offset, len);
                ret = md.digest();

                break;
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                break;
            }
        } while (false);
        return ret;
    }

    public static String sha1String(String text) {
        if(text == null || "".equals(text)) {
            return null;
        }

        String digestStr = null;
        try {
            byte[] inputBytes = text.getBytes("utf-8");
            digestStr = sha1Hex(inputBytes, 0, inputBytes.length);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return digestStr;
    }

    /**
     * offset and len select the slice that is hashed; bytes outside it do not affect the digest.
     */
    public static byte[] md5Bytes(byte[] nbBlocks, int offset, int len) {
        return digest(nbBlocks, offset, len, MD5_ALGORITHM);
    }

    public static String md5Hex(byte[] nbBlocks, int offset, int len) {
        return toHex(md5Bytes(nbBlocks, offset, len));
    }

    public static byte[] sha1Bytes(byte[] nbBlocks, int offset, int len) {
        return digest(nbBlocks, offset, len, SHA1_ALGORITHM);
    }

    public static String sha1Hex(byte[] nbBlocks, int offset, int len) {
        return toHex(sha1Bytes(nbBlocks, offset, len));
    }
}
