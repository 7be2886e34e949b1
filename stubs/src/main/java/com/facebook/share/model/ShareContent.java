// Stand-in for the Facebook SDK's ShareContent: the base of what a share dialog posts, with its hashtag.
package com.facebook.share.model;

public abstract class ShareContent {

    private final ShareHashtag shareHashtag;

    protected ShareContent(Builder<?> builder) {
        this.shareHashtag = builder.shareHashtag;
    }

    /** True when the content holds nothing to post. */
    public abstract boolean isEmpty();

    public abstract static class Builder<B extends Builder<B>> {
        private ShareHashtag shareHashtag;

        @SuppressWarnings("unchecked")
        public B setShareHashtag(ShareHashtag shareHashtag) {
            this.shareHashtag = shareHashtag;
            return (B) this;
        }
    }
}
