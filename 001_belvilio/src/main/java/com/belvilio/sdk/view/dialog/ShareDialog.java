/*
 * Share dialog reused per activity. Each share method builds a new ShareLayout for its content
 * (videos and photos, one photo, a URL with text, or text alone) and lets it set up this dialog,
 * replacing any earlier layout. show plays the layout's slide-in animation and lets back presses
 * and outside touches cancel the dialog. onHide dismisses the dialog rather than hiding it, so
 * there is nothing to reshow later.
 */
package com.belvilio.sdk.view.dialog;

import android.app.Activity;

import com.belvilio.sdk.Unlock;
import com.belvilio.sdk.base.BaseDialog;
import com.belvilio.sdk.control.DialogControl;
import com.belvilio.sdk.ui2.Logger;
import com.belvilio.sdk.view.layout.ShareLayout;

import java.io.File;

/**
 * 分享
 *
 */
public class ShareDialog extends BaseDialog {

    private ShareDialog(Activity activity) {
        super(activity);
    }

    public static ShareDialog obtain(Activity activity) {
        // Reuses a dialog that DialogControl already holds for this activity; only a newly made
        // dialog is registered.
        ShareDialog shareDialog  = DialogControl.getInstance().findShareDialog(activity);
        if (shareDialog == null) {
            shareDialog = new ShareDialog(activity);
            DialogControl.getInstance().addShareDialog(shareDialog);
        }

        return shareDialog;
    }
    

    private ShareLayout shareLayout = null;

    public ShareDialog shareFiles(Activity activity, File video, File photo, String title, String message, String link, Unlock.SdkCallback<String> callback) {
        // Replaces any previous layout. Call a share method before show so the slide-in has a
        // layout to animate.
        shareLayout = new ShareLayout(this, activity, video, photo, title, message,  link, callback);
        shareLayout.initDialog(this);
        return this;
    }

    public ShareDialog shareFile(Activity activity, File photo, String message, String link, Unlock.SdkCallback<String> callback) {
        shareLayout = new ShareLayout(this, activity, photo, message, link, callback);
        shareLayout.initDialog(this);
        return this;
    }

    public ShareDialog shareTextAndFile(Activity activity, String url, File photo, String title, String message, String link, String description, Unlock.SdkCallback<String> callback) {
        shareLayout = new ShareLayout(this, activity, url, photo , title, message, link, description, callback);
        shareLayout.initDialog(this);
        return this;
    }

    public ShareDialog shareText(Activity activity, String message, String link, Unlock.SdkCallback<String> callback) {
        shareLayout = new ShareLayout(this, activity, message, link, callback);
        shareLayout.initDialog(this);
        return this;
    }

    @Override
    protected void initView() {
    }

    @Override
    public void onReShow() {
        Logger.debug("ShareDialog onReShow() ");
    }

    @Override
    public void onHide() {
        Logger.debug("ShareDialog onHide() isShowing = "+isShowing());
        // Dismissed rather than hidden, so onReShow has nothing to bring back.
        if(isShowing()) {
            dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
        // A dialog shown without any share call has no layout, so the animation is skipped.
        if(shareLayout != null) {
            shareLayout.playSlideInAnimation();
        }
        // The cancel settings are applied after super.show, each time the dialog is shown.
        setCancelable(true);
        setCanceledOnTouchOutside(true);

    }
}
