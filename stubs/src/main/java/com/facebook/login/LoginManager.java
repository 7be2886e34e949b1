// Stand-in for the Facebook SDK's LoginManager: signs in with a token made from the app id and the permissions asked for.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;

import java.util.Collection;
import java.util.TreeSet;

public class LoginManager {

    private static final int REQUEST_CODE = 0xFB00;
    private static final String ERROR = "error";

    private static LoginManager instance;
    private CallbackManager callbackManager;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(new LoginResult(AccessToken.getCurrentAccessToken()));
            } else if (data != null && data.hasExtra(ERROR)) {
                callback.onError(new FacebookException(data.getStringExtra(ERROR)));
            } else {
                callback.onCancel();
            }
            return true;
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    /**
     * Unlike the SDK, which opens a login screen and answers later through the activity result,
     * this stub makes a token from the app id and the permissions itself. It calls the registered
     * callback before logIn returns, and reports nothing if registerCallback was never called.
     */
    private void logIn(Activity activity, Collection<String> permissions) {
        FacebookSdk.sdkInitialize(activity);
        String appId = FacebookSdk.getApplicationId();
        Intent data = new Intent();
        int resultCode = Activity.RESULT_CANCELED;
        if (TextUtils.isEmpty(appId)) {
            data.putExtra(ERROR, "No Facebook app id in the manifest (com.facebook.sdk.ApplicationId)");
        } else {
            String granted = TextUtils.join(",", new TreeSet<>(permissions));
            String userId = Integer.toUnsignedString((appId + ":" + activity.getPackageName()).hashCode());
            AccessToken.setCurrentAccessToken(new AccessToken("fb-" + appId + "-" + granted, appId, userId,
                    AccessToken.newExpiry()));
            Profile.setCurrentProfile(new Profile(userId));
            resultCode = Activity.RESULT_OK;
        }
        if (callbackManager != null) {
            callbackManager.onActivityResult(REQUEST_CODE, resultCode, data);
        }
    }
}
