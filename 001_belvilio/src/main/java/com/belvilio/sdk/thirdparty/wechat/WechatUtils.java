/*
 * Helpers for building WeChat requests: a transaction tag made from a prefix plus the current
 * millisecond time, and JPEG bytes taken from a bitmap.
 */
package com.belvilio.sdk.thirdparty.wechat;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 微信请求辅助：请求标识与缩略图数据
 */
class WechatUtils {

    /**
     * 请求标识：分享类型加当前时间，例如 "img1546300800000"；回调时据此找到对应的 callback
     */
    static String buildTransaction(String key) {
        return key + System.currentTimeMillis();
    }

    /**
     * 图片压缩为 JPEG 数据；needRecycle 为 true 时随后回收图片
     */
    static byte[] bitmapToBytes(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // The bitmap is compressed before it is recycled, because a recycled bitmap can no longer
        // be compressed.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
        if (needRecycle) {
            bitmap.recycle();
        }
        return output.toByteArray();
    }
}
