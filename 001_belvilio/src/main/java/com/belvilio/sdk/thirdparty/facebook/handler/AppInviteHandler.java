/*
 * Runs a Facebook app-invite dialog and reports its outcome to the SDK's app-invite callback. The
 * constructor fetches that callback from CallbackRegistry and builds the dialog on the host
 * activity. start registers a FacebookCallback on the host's CallbackManager and then shows the
 * dialog, or reports an error at once when the dialog cannot show. Each outcome (success, cancel,
 * error or unavailable dialog) removes the registry entry and finishes the host activity, so one
 * handler serves one invite.
 */
package com.belvilio.sdk.thirdparty.facebook.handler;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.belvilio.sdk.Unlock;
import com.belvilio.sdk.data.ErrorCodes;
import com.belvilio.sdk.thirdparty.facebook.FacebookUtilAct;
import com.belvilio.sdk.thirdparty.facebook.model.AppInviteResult;
import com.belvilio.sdk.thirdparty.facebook.registry.CallbackRegistry;
import com.belvilio.sdk.ui2.Logger;

public class AppInviteHandler {

    private static final String TAG = "FacebookApi-FbAppInvite";

    private FacebookUtilAct host;
    private AppInviteDialog dialog;
    private String applinkUrl;
    private String previewImageUrl;
    private String promotionText;
    private String promotionCode;
    /**
     * Read once at construction and may be null when no caller registered one. In that case
     * outcomes are only logged before the activity finishes.
     */
    Unlock.SdkCallback<AppInviteResult> callback;

    public AppInviteHandler(FacebookUtilAct host, String applinkUrl, String previewImageUrl, String promotionText, String promotionCode) {
        this.host = host;
        this.dialog = new AppInviteDialog(host.UnlockGameActivity);
        this.applinkUrl = applinkUrl;
        this.previewImageUrl = previewImageUrl;
        this.promotionText = promotionText;
        this.promotionCode = promotionCode;
        callback = CallbackRegistry.getInstance().getAppInviteCallback();
    }

    private void registerCallback() {
        dialog.registerCallback(host.getCallbackManager(), new FacebookCallback<AppInviteDialog.Result>() {
            @Override
            public void onSuccess(AppInviteDialog.Result result) {

                Logger.debug(TAG, "FacebookCallback onSuccess() called");

                if (callback != null) {
                    // The dialog result's data bundle is wrapped in an AppInviteResult for the
                    // caller.
                    callback.onSuccess(new AppInviteResult(result.getData()));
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
                    // Facebook errors map to code -6002, carrying the exception's localized
                    // message.
                    ErrorCodes.SdkError errorType = new ErrorCodes.SdkError(-6002, error.getLocalizedMessage());
                    callback.onError(errorType);
                }
                finishActivity();
            }
        });
    }

    private void showDialog() {
        // When AppInviteDialog.canShow() is false, the same -6002 path as a Facebook failure runs
        // with a fixed message, so the caller still hears back.
        if (AppInviteDialog.canShow()) {
            dialog.show(buildContent());
        } else {
            Logger.debug(TAG, "AppInviteDialog can not show the AppInviteContent");
            if (callback != null) {
                ErrorCodes.SdkError error = new ErrorCodes.SdkError(-6002, "AppInviteDialog can not show the AppInviteContent");
                callback.onError(error);
            }
            finishActivity();
        }
    }

    private AppInviteContent buildContent() {
        return new AppInviteContent.Builder()
                .setApplinkUrl(applinkUrl)
                .setPreviewImageUrl(previewImageUrl)
                .setPromotionDetails(promotionText, promotionCode)
                .build();
    }

    /**
     * After removal, getAppInviteCallback returns null until a caller sets a new callback, so a
     * later handler cannot pick up this one.
     */
    private void finishActivity() {
        CallbackRegistry.getInstance().removeAppInviteCallback();
        Logger.info(TAG, "finish - FbICallbackRegister");
        this.host.UnlockGameActivity.finish();
    }

    /**
     * Registering first puts the listener in place before the dialog can produce a result.
     */
    public void start() {
        registerCallback();
        showDialog();
    }
}
