// Stand-in for the Facebook SDK's MessageDialog: sends content through Messenger, which must be installed.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareContent;

public class MessageDialog extends ShareDialog {

    public MessageDialog(Activity activity) {
        super(activity, 0xFB02);
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return isAppInstalled("com.facebook.orca");
    }

    @Override
    protected boolean canShowContent(ShareContent content) {
        return content == null || canShow(content.getClass());
    }
}
