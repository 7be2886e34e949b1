// Stand-in for the Facebook SDK's ShareDialog: posts content and answers with a post id; non-link content needs the Facebook app.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

import java.util.concurrent.atomic.AtomicInteger;

public class ShareDialog extends FacebookDialogBase<ShareContent, Sharer.Result> {

    private static final AtomicInteger POSTS = new AtomicInteger();

    public enum Mode {
        AUTOMATIC
    }

    public ShareDialog(Activity activity) {
        this(activity, 0xFB01);
    }

    ShareDialog(Activity activity, int requestCode) {
        super(activity, requestCode);
    }

    /** Links can always go through the web; other content needs the Facebook app. */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return ShareLinkContent.class.equals(contentType) || isAppInstalled("com.facebook.katana");
    }

    /**
     * The mode is ignored here, unlike the SDK, where it picks how the dialog is shown.
     */
    public void show(ShareContent content, Mode mode) {
        show(content);
    }

    @Override
    protected boolean canShowContent(ShareContent content) {
        return content == null || canShow(content.getClass());
    }

    @Override
    protected Bundle send(ShareContent content) {
        if (content == null || content.isEmpty()) {
            return null;
        }
        // Nothing is posted. The id is the app id plus a counter shared by the whole process, so
        // the second share with app id 123 gives 123_2.
        String postId = FacebookSdk.getApplicationId() + "_" + POSTS.incrementAndGet();
        Log.i("ShareDialog", "posted " + content.getClass().getSimpleName() + " as " + postId);
        Bundle data = new Bundle();
        data.putString("post_id", postId);
        return data;
    }

    @Override
    protected Sharer.Result createResult(Bundle data) {
        return new Sharer.Result(data.getString("post_id"));
    }
}
