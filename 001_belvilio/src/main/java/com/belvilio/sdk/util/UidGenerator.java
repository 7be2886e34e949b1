/*
 * Returns a new random version-4 UUID string on each call: 36 characters, including hyphens.
 */
package com.belvilio.sdk.util;

import java.util.UUID;

/**
 * 拿不到谷歌广告ID时的游客ID：随机UUID
 */
public class UidGenerator {

    public static String generate() {
        return UUID.randomUUID().toString();
    }
}
