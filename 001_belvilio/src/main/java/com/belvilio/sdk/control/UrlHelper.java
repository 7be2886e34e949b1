/*
 * Rewrites a shareable link so its query ends with exactly one share_type parameter naming the
 * channel, and keeps every other parameter.
 */
package com.belvilio.sdk.control;

import android.net.Uri;
import android.text.TextUtils;

import com.belvilio.sdk.data.Constants;

/**
 * 分享链接处理：给分享出去的链接加上分享渠道（share_type）
 */
public class UrlHelper {

    /**
     * 空链接原样返回；否则把 share_type 设为渠道，例如 "https://a.b/x?id=1" 加 "facebook" 得到
     * "https://a.b/x?id=1&share_type=facebook"，已有的 share_type 被替换
     */
    public static String appendChannel(String url, String channel) {
        // An empty channel also returns the link unchanged.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(channel)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        // Opaque URIs such as "mailto:x@y" have no query to edit and come back as given.
        if (uri.isOpaque()) {
            return url;
        }
        // The query is rebuilt from scratch: every other parameter keeps all its values, including
        // repeated keys, and share_type is appended last.
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            if (!Constants.ParamKeys.SHARE_TYPE.equals(name)) {
                for (String value : uri.getQueryParameters(name)) {
                    builder.appendQueryParameter(name, value);
                }
            }
        }
        builder.appendQueryParameter(Constants.ParamKeys.SHARE_TYPE, channel);
        return builder.build().toString();
    }
}
