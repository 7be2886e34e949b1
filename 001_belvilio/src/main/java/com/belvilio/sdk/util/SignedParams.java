/*
 * Holds request parameters in a TreeMap, so keys iterate in natural String order, and builds URL
 * query strings from them. toSignedQuery takes an MD5 digest of the raw, sorted key=value pairs
 * followed by the client secret from the manifest, stores it under sign, and then URL-encodes
 * every value. Empty and null values are dropped on insert, so they appear in neither the digest
 * nor the query.
 */
package com.belvilio.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.belvilio.sdk.config2.ManifestMeta;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.TreeMap;

/**
 * sdk接口参数封装，提供参数签名，参数urlEncode
 */
public class SignedParams extends TreeMap {
    private static final long serialVersionUID = 1497924465313023729L;
    private static final String SIGN_KEY = "sign";

    /**
     * Example: with b=2 and a=1 the hashed text is a=1&b=2 followed by the secret. Values are
     * hashed before any URL encoding.
     */
    private String computeSign(Context context) {
        StringBuilder sb = new StringBuilder();
        for (Object o : this.keySet()) {
            String key = (String) o;
            sb.append(key + "=" + get(key) + "&");
        }
        //去掉末尾&字符
        final String unsignedQuery = sb.deleteCharAt(sb.length() - 1).toString();
        return DigestUtils.md5String(unsignedQuery + ManifestMeta.getClientSecret(context));
    }

    /**
     * 获取参数经过encode的字符串
     */
    public String toEncodedString() {
        StringBuilder sb = new StringBuilder();
        String encodedQuery = "";
        try {
            for (Object o : this.keySet()) {
                String key = (String) o;
                // URLEncoder uses form encoding, so a space in a value becomes +; keys are
                // appended unencoded.
                sb.append(key + "=" + URLEncoder.encode((String) get(key), "utf-8") + "&");
            }
            //去掉末尾&字符
            encodedQuery = sb.deleteCharAt(sb.length() - 1).toString();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodedQuery;

    }

    /**
     * 获取参数带签名并经过encode的字符串
     */
    public String toSignedQuery(Context context) {
        StringBuilder sb = new StringBuilder();
        String encodedQuery = "";
        // Removing an earlier sign first keeps the old digest out of the new one, so calling this
        // twice gives the same result.
        remove(SIGN_KEY);
        final String sign = computeSign(context);
        // The sign entry is sorted in among the other keys like any key: a key named page comes
        // before it and one named time after it.
        putIfNotEmpty(SIGN_KEY, sign);
        try {
            for (Object o : this.keySet()) {
                String key = (String) o;
                sb.append(key + "=" + URLEncoder.encode((String) get(key), "utf-8") + "&");
            }
            //去掉末尾&字符
            encodedQuery = sb.deleteCharAt(sb.length() - 1).toString();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodedQuery;

    }

    /**
     * Routing through putIfNotEmpty makes direct put calls skip empty values too. Keys and values
     * must be Strings, or the casts throw ClassCastException.
     */
    @Override
    public Object put(Object key, Object value) {
        return putIfNotEmpty((String) key, (String) value);
    }

    /**
     * Returns the replaced value, null when the key was new, or an empty string when the value is
     * empty and nothing is stored.
     */
    public String putIfNotEmpty(String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            return (String) super.put(key, value);
        }
        return "";
    }

    /**
     * Gives the same digest as computeSign over the keys currently present, including sign if it
     * was stored earlier.
     */
    public String getSignature(Context context) {
        StringBuilder sb = new StringBuilder();
        for (Object o : this.keySet()) {
            String key = (String) o;
            sb.append(key + "=" + get(key) + "&");
        }
        //去掉末尾&字符
        final String unsignedQuery = sb.deleteCharAt(sb.length() - 1).toString();
        return DigestUtils.md5String(unsignedQuery + ManifestMeta.getClientSecret(context));
    }
}
