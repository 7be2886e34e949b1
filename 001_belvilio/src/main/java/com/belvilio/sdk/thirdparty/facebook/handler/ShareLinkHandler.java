/*
 * Shares a link through Facebook's share dialog and reports the post id, a cancel or an error to
 * the share callback from CallbackRegistry. The constructor stores the link fields, builds the
 * dialog on the host activity and captures the callback. start registers a FacebookCallback on the
 * host's CallbackManager before showing the dialog. When the dialog cannot show link content, the
 * error goes to the callback straight away. Each path that ends the operation clears the share
 * entry and finishes the host activity, and that share slot is the same one SharePhotoHandler
 * uses.
 */
package com.belvilio.sdk.thirdparty.facebook.handler;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.belvilio.sdk.Unlock;
import com.belvilio.sdk.data.ErrorCodes;
import com.belvilio.sdk.thirdparty.facebook.FacebookUtilAct;
import com.belvilio.sdk.thirdparty.facebook.model.ShareResult;
import com.belvilio.sdk.thirdparty.facebook.registry.CallbackRegistry;
import com.belvilio.sdk.ui2.Logger;

public class ShareLinkHandler {

    private static final String TAG = "FacebookApi-FbShareLink";

    private FacebookUtilAct host;
    private String contentUrl;
    private String contentTitle;
    private String imageUrl;
    private String contentDescription;
    private ShareDialog dialog;
    /**
     * May be null; each outcome checks it before calling.
     */
    private Unlock.SdkCallback<ShareResult> callback;

    public ShareLinkHandler(FacebookUtilAct host, String contentUrl, String contentTitle,
                            String imageUrl, String contentDescription) {
        this.host = host;
        this.contentUrl = contentUrl;
        this.contentTitle = contentTitle;
        this.imageUrl = imageUrl;
        this.contentDescription = contentDescription;
        this.dialog = new ShareDialog(this.host.UnlockGameActivity);
        callback = CallbackRegistry.getInstance().getShareCallback();
    }

    private void showDialog() {
        // canShow is asked about ShareLinkContent specifically, so only link support decides this
        // branch.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            Logger.debug(TAG, "ShareDialog can show the ShareLinkContent");
            ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(contentUrl));
            // TextUtils.isEmpty treats null and "" alike, so an empty or null title is simply left
            // unset. The description and image URL below follow the same rule.
            if (!TextUtils.isEmpty(contentTitle)) {
                builder.setContentTitle(contentTitle);
            }
            if (!TextUtils.isEmpty(contentDescription)) {
                builder.setContentDescription(contentDescription);
            }
            if (!TextUtils.isEmpty(imageUrl)) {
                // Example: an imageUrl of "" skips this call, while a non-empty string is parsed
                // into a Uri and attached.
                builder.setImageUrl(Uri.parse(imageUrl));
            }
            ShareLinkContent linkContent = builder.build();
            dialog.show(linkContent);
        } else {
            Logger.error(TAG, "ShareDialog can not show the ShareLinkContent");
            // The unavailable-dialog case uses -6002, the same code as Facebook errors, with a
            // fixed message.
            if (callback != null) {
                ErrorCodes.SdkError error = new ErrorCodes.SdkError(-6002,
                        "ShareDialog can not show the ShareLinkContent");
                callback.onError(error);
            }
            finishActivity();
        }
    }

    private void registerCallback() {
        dialog.registerCallback(host.getCallbackManager(), new FacebookCallback<Sharer.Result>() {

            @Override
            public void onSuccess(Sharer.Result result) {
                Logger.debug(TAG, "FacebookCallback onSuccess() called result = "
                        + result.toString() + " PostId = " + result.getPostId());

                if (callback != null) {
                    // Only the post id from the result reaches the caller, wrapped in a
                    // ShareResult.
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

    /**
     * Removes the share slot that both share handlers read. getShareCallback returns null
     * afterwards until a caller sets a new one.
     */
    private void finishActivity() {
        CallbackRegistry.getInstance().removeShareCallback();
        host.UnlockGameActivity.finish();
    }

    /**
     * The listener is registered first, then the dialog shown, so the dialog's result has a
     * receiver.
     */
    public void start() {
        registerCallback();
        showDialog();
    }
}
