// Stand-in for the Facebook SDK's ShareVideoContent: a video to post, with title, description and preview.
package com.facebook.share.model;

public final class ShareVideoContent extends ShareContent {

    /**
     * These are kept but never read; the SDK's getters for title, description, preview photo and
     * video are absent here.
     */
    private final String contentTitle;
    private final String contentDescription;
    private final SharePhoto previewPhoto;
    private final ShareVideo video;

    private ShareVideoContent(Builder builder) {
        super(builder);
        this.contentTitle = builder.contentTitle;
        this.contentDescription = builder.contentDescription;
        this.previewPhoto = builder.previewPhoto;
        this.video = builder.video;
    }

    @Override
    public boolean isEmpty() {
        return video == null;
    }

    public static class Builder extends ShareContent.Builder<Builder> {
        private String contentTitle;
        private String contentDescription;
        private SharePhoto previewPhoto;
        private ShareVideo video;

        public Builder setContentTitle(String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            this.contentDescription = contentDescription;
            return this;
        }

        public Builder setPreviewPhoto(SharePhoto previewPhoto) {
            this.previewPhoto = previewPhoto;
            return this;
        }

        public Builder setVideo(ShareVideo video) {
            this.video = video;
            return this;
        }

        public ShareVideoContent build() {
            return new ShareVideoContent(this);
        }
    }
}
