// Stand-in for the Facebook SDK's ShareMediaContent: photos and videos to post together.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public final class ShareMediaContent extends ShareContent {

    /**
     * The media are kept but, unlike the SDK's class, no getMedia reads them back.
     */
    private final List<ShareMedia> media;

    private ShareMediaContent(Builder builder) {
        super(builder);
        this.media = new ArrayList<>(builder.media);
    }

    @Override
    public boolean isEmpty() {
        return media.isEmpty();
    }

    public static class Builder extends ShareContent.Builder<Builder> {
        private final List<ShareMedia> media = new ArrayList<>();

        public Builder setMedia(List<ShareMedia> media) {
            this.media.clear();
            if (media != null) {
                this.media.addAll(media);
            }
            return this;
        }

        public ShareMediaContent build() {
            return new ShareMediaContent(this);
        }
    }
}
