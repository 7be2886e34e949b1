/*
 * Opens Facebook's like dialog for a page and relays the result to the like callback from
 * CallbackRegistry. The constructor captures that callback and builds the dialog on the host
 * activity. start attaches a FacebookCallback to the host's CallbackManager, then shows the
 * dialog. Success, cancel and error each report to the callback when one exists, clear the
 * registry entry and finish the host activity. Unlike the share and invite handlers, this one
 * shows its dialog without a canShow check.
 */
package com.belvilio.sdk.thirdparty.facebook.handler;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.internal.LikeContent;
import com.facebook.share.internal.LikeDialog;
import com.facebook.share.widget.LikeView;
import com.belvilio.sdk.Unlock;
import com.belvilio.sdk.data.ErrorCodes;
import com.belvilio.sdk.thirdparty.facebook.FacebookUtilAct;
import com.belvilio.sdk.thirdparty.facebook.model.LikeResult;
import com.belvilio.sdk.thirdparty.facebook.registry.CallbackRegistry;
import com.belvilio.sdk.ui2.Logger;

public class LikePageHandler {

    private static final String TAG = "FacebookApi-FbLikePage";

    private FacebookUtilAct host;
    /**
     * Passed to LikeContent as the object id; it is not parsed as a URL.
     */
    private String pageUrl;
    private LikeDialog dialog;
    private Unlock.SdkCallback<LikeResult> callback;

    public LikePageHandler(FacebookUtilAct host, String pageUrl) {
        this.host = host;
        this.pageUrl = pageUrl;
        this.dialog = new LikeDialog(this.host.UnlockGameActivity);
        callback = CallbackRegistry.getInstance().getLikeCallback();
    }

    private void registerCallback() {
        dialog.registerCallback(host.getCallbackManager(), new FacebookCallback<LikeDialog.Result>() {

            @Override
            public void onSuccess(LikeDialog.Result result) {

                Logger.debug(TAG, "FacebookCallback onSuccess() called");

                if (callback != null) {
                    // The result's data bundle is wrapped in a LikeResult.
                    callback.onSuccess(new LikeResult(result.getData()));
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
                    // Any Facebook failure maps to -6002 with the exception's localized message.
                    ErrorCodes.SdkError errorType = new ErrorCodes.SdkError(-6002, error.getLocalizedMessage());
                    callback.onError(errorType);
                }

                finishActivity();
            }
        });
    }

    private void showDialog() {
        // The object type is the string form of LikeView.ObjectType.PAGE, so the id is liked as a
        // page.
        LikeContent likeContent = new LikeContent.Builder()
                .setObjectId(pageUrl)
                .setObjectType(LikeView.ObjectType.PAGE.toString())
                .build();
        dialog.show(likeContent);
    }

    /**
     * After this, getLikeCallback returns null until a caller sets a new one.
     */
    private void finishActivity() {
        CallbackRegistry.getInstance().removeLikeCallback();
        host.UnlockGameActivity.finish();
    }

    public void start() {
        registerCallback();
        showDialog();
    }
}
