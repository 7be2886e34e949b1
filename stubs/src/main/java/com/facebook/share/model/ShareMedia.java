// Stand-in for the Facebook SDK's ShareMedia: a photo or video inside mixed-media content.
package com.facebook.share.model;

public abstract class ShareMedia {
}
