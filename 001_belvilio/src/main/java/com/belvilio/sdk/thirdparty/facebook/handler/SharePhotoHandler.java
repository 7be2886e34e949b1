/*
 * Shares a single bitmap as a photo through Facebook's share dialog and reports the outcome to the
 * share callback from CallbackRegistry. The constructor keeps the bitmap, creates the dialog on
 * the host activity and captures the callback. start registers a FacebookCallback on the host's
 * CallbackManager and then shows the dialog. If the dialog cannot show photo content, the error is
 * reported at once. Each ending clears the share slot and finishes the host activity.
 */
package com.belvilio.sdk.thirdparty.facebook.handler;

import android.graphics.Bitmap;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.belvilio.sdk.Unlock;
import com.belvilio.sdk.data.ErrorCodes;
import com.belvilio.sdk.thirdparty.facebook.FacebookUtilAct;
import com.belvilio.sdk.thirdparty.facebook.model.ShareResult;
import com.belvilio.sdk.thirdparty.facebook.registry.CallbackRegistry;
import com.belvilio.sdk.ui2.Logger;

public class SharePhotoHandler {

    private static final String TAG = "FacebookApi-FbSharePhoto";

    private FacebookUtilAct host;
    /**
     * FacebookUtilAct creates this handler only after finding FacebookApi's bitmap non-null.
     */
    private Bitmap bitmap;
    private ShareDialog dialog;
    private Unlock.SdkCallback<ShareResult> callback;

    public SharePhotoHandler(FacebookUtilAct host, Bitmap bitmap, String photoContentUrl) {
        this.host = host;
        this.bitmap = bitmap;
        this.dialog = new ShareDialog(this.host.UnlockGameActivity);
        callback = CallbackRegistry.getInstance().getShareCallback();
    }

    private void registerCallback() {
        dialog.registerCallback(host.getCallbackManager(), new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {

                Logger.debug(TAG, "FacebookCallback onSuccess() called");

                if (callback != null) {
                    // The post id is wrapped in a ShareResult, the same type the link share
                    // reports.
                    callback.onSuccess(new ShareResult(result.getPostId()));
                }

                finishActivity();
            }

            @Override
            public void onCancel() {
                Logger.warn(TAG, "FacebookCallback onCancel() called");
                if (callback != null) {
                    callback.onCancel();
                }
                finishActivity();
            }

            @Override
            public void onError(FacebookException error) {
                Logger.error(TAG, "FacebookCallback onError() called");
                if (callback != null) {
                    // -6002, carrying the exception's localized message.
                    ErrorCodes.SdkError errorType = new ErrorCodes.SdkError(-6002, error.getLocalizedMessage());
                    callback.onError(errorType);
                }
                finishActivity();
            }
        });
    }

    private void showDialog() {
        // The shared content holds exactly one photo, built from the stored bitmap.
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(bitmap)
                .build();
        // When photo content cannot be shown, the fallback reports -6002 with a fixed message and
        // ends the operation like any other outcome.
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();
            dialog.show(content);
        } else {
            Logger.error(TAG, "ShareDialog can not show the SharePhotoContent");
            if (callback != null) {
                ErrorCodes.SdkError error = new ErrorCodes.SdkError(-6002,
                        "ShareDialog can not show the SharePhotoContent");
                callback.onError(error);
            }
            finishActivity();
        }
    }

    /**
     * Removes the share slot; a later share reads null until a caller sets a new callback.
     */
    private void finishActivity() {
        CallbackRegistry.getInstance().removeShareCallback();
        host.UnlockGameActivity.finish();
    }

    public void start() {
        registerCallback();
        showDialog();
    }
}
