// Stand-in for the Facebook SDK's LikeView: only the kinds of object that can be liked.
package com.facebook.share.widget;

public class LikeView {

    public enum ObjectType {
        PAGE
    }
}
