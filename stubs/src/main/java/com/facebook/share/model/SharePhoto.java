// Stand-in for the Facebook SDK's SharePhoto: one bitmap to share.
package com.facebook.share.model;

import android.graphics.Bitmap;

public final class SharePhoto extends ShareMedia {

    /**
     * Unlike the SDK, there is no getBitmap, image URL or caption.
     */
    private final Bitmap bitmap;

    private SharePhoto(Builder builder) {
        this.bitmap = builder.bitmap;
    }

    public static class Builder {
        private Bitmap bitmap;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(this);
        }
    }
}
