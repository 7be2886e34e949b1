// Stand-in for the Facebook SDK's FacebookDialogBase: shows content and answers the registered callback through its CallbackManager.
package com.facebook.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

public abstract class FacebookDialogBase<CONTENT, RESULT> {

    private static final String ERROR = "error";

    private final int requestCode;
    private CallbackManager callbackManager;

    protected FacebookDialogBase(Activity activity, int requestCode) {
        this.requestCode = requestCode;
        FacebookSdk.sdkInitialize(activity);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<RESULT> callback) {
        this.callbackManager = callbackManager;
        callbackManager.registerCallback(requestCode, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(createResult(data.getExtras()));
            } else if (data.hasExtra(ERROR)) {
                callback.onError(new FacebookException(data.getStringExtra(ERROR)));
            } else {
                callback.onCancel();
            }
            return true;
        });
    }

    /** An error when the content can't be shown here, a cancel when it holds nothing to send. */
    public void show(CONTENT content) {
        // Answers the registered callback synchronously before returning, with no activity
        // started, whereas the SDK's dialog opens an activity and reports through the result the
        // app forwards to its CallbackManager.
        Intent data = new Intent();
        int resultCode = Activity.RESULT_CANCELED;
        if (!canShowContent(content)) {
            data.putExtra(ERROR, "Unable to show the provided content");
        } else {
            Bundle sent = send(content);
            if (sent != null) {
                data.putExtras(sent);
                resultCode = Activity.RESULT_OK;
            }
        }
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected abstract boolean canShowContent(CONTENT content);

    /** Sends the content and returns the result data, or null when there is nothing to send. */
    protected abstract Bundle send(CONTENT content);

    protected abstract RESULT createResult(Bundle data);

    protected static boolean isAppInstalled(String packageName) {
        Context context = FacebookSdk.getApplicationContext();
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
