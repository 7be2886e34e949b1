// Stand-in for the Facebook SDK's ShareMessengerMediaTemplateContent: a media message for Messenger.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareMessengerMediaTemplateContent extends ShareContent {

    /**
     * The SDK's enum also has IMAGE; this stub offers only VIDEO.
     */
    public enum MediaType {
        VIDEO
    }

    private final Uri mediaUrl;
    private final MediaType mediaType;
    private final String pageId;

    private ShareMessengerMediaTemplateContent(Builder builder) {
        super(builder);
        this.mediaUrl = builder.mediaUrl;
        this.mediaType = builder.mediaType;
        this.pageId = builder.pageId;
    }

    @Override
    public boolean isEmpty() {
        return mediaUrl == null;
    }

    public static class Builder extends ShareContent.Builder<Builder> {
        private Uri mediaUrl;
        private MediaType mediaType;
        private String pageId;

        public Builder setMediaUrl(Uri mediaUrl) {
            this.mediaUrl = mediaUrl;
            return this;
        }

        public Builder setMediaType(MediaType mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        public Builder setPageId(String pageId) {
            this.pageId = pageId;
            return this;
        }

        public ShareMessengerMediaTemplateContent build() {
            return new ShareMessengerMediaTemplateContent(this);
        }
    }
}
