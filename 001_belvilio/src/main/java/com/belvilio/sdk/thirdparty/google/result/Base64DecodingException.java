/*
 * Checked exception for a failed Base64 decode that keeps the underlying cause.
 */
package com.belvilio.sdk.thirdparty.google.result;

/**
 * Base64解码失败
 */
public class Base64DecodingException extends Exception {
    public Base64DecodingException(String message, Throwable cause) {
        super(message, cause);
    }
}
