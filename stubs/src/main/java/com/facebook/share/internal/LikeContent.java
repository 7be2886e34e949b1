// Stand-in for the Facebook SDK's LikeContent: the object to like.
package com.facebook.share.internal;

public final class LikeContent {

    private final String objectId;
    private final String objectType;

    private LikeContent(Builder builder) {
        this.objectId = builder.objectId;
        this.objectType = builder.objectType;
    }

    /**
     * Unlike the SDK's LikeContent, whose getters are public, these two are package-private.
     */
    String getObjectId() {
        return objectId;
    }

    String getObjectType() {
        return objectType;
    }

    public static class Builder {
        private String objectId;
        private String objectType;

        public Builder setObjectId(String objectId) {
            this.objectId = objectId;
            return this;
        }

        public Builder setObjectType(String objectType) {
            this.objectType = objectType;
            return this;
        }

        public LikeContent build() {
            return new LikeContent(this);
        }
    }
}
