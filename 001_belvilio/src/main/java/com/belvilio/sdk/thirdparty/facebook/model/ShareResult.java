/*
 * Holds the post id of a successful share; the value is stored and returned unchanged.
 */
package com.belvilio.sdk.thirdparty.facebook.model;

/**
 * Facebook 分享结果：分享成功时返回的 post id
 */
public class ShareResult {

    private String postId;

    public ShareResult(String postId) {
        this.postId = postId;
    }

    public String getPostId() {
        return postId;
    }
}
