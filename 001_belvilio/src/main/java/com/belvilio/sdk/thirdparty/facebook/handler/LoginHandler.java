/*
 * Performs a Facebook login through LoginManager and delivers the resulting AccessToken to the
 * login callback held in CallbackRegistry. The constructor copies the requested permissions into a
 * set and captures the callback. start registers a FacebookCallback on the host's CallbackManager,
 * then logs in either with publish permissions or, after adding public_profile, with read
 * permissions. Each outcome clears the registry entry and finishes the host activity. Errors are
 * split into two codes by their message text.
 */
package com.belvilio.sdk.thirdparty.facebook.handler;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.belvilio.sdk.Unlock;
import com.belvilio.sdk.data.ErrorCodes;
import com.belvilio.sdk.thirdparty.facebook.FacebookUtilAct;
import com.belvilio.sdk.thirdparty.facebook.registry.CallbackRegistry;
import com.belvilio.sdk.ui2.Logger;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class LoginHandler {

    /**
     * Compared for exact equality with the error's localized message to choose code -6003.
     */
    private static final String DIFFERENT_USER_MESSAGE = "User logged in as different Facebook user.";
    private static final String TAG = "FacebookApi-FbLogin";

    private FacebookUtilAct host;
    /**
     * A HashSet, so duplicate permission names collapse to one entry.
     */
    private Set<String> permissions;
    private boolean publish;
    private Unlock.SdkCallback<AccessToken> callback;

    public LoginHandler(FacebookUtilAct host, String[] permissions, boolean publish) {
        this.host = host;
        // Arrays.asList needs a non-null array. An empty array yields an empty set.
        this.permissions = new HashSet<String>(Arrays.asList(permissions));
        this.publish = publish;
        callback = CallbackRegistry.getInstance().getLoginCallback();
    }

    private void registerCallback() {
        LoginManager.getInstance().registerCallback(host.getCallbackManager(), new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult result) {
                Logger.debug(TAG, "FacebookCallback onSuccess() called");

                if (callback != null){
                    // The token's user id is logged before the token itself goes to the caller.
                    AccessToken token = result.getAccessToken();
                    Logger.info("Facebook AccessToken:Login() userId:" + token.getUserId());
                    callback.onSuccess(token);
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
                // A null error is accepted here and reported with the text "null".
                String errorMessage = error != null ? error.getLocalizedMessage(): "null" ;
                Logger.error(TAG, "FacebookCallback onError() called, error : " + errorMessage);
                ErrorCodes.SdkError errorType;
                // Example: the message "User logged in as different Facebook user." gives -6003.
                // Any other message, including "null", gives -6002.
                if (DIFFERENT_USER_MESSAGE.equals(errorMessage)) {
                    errorType = new ErrorCodes.SdkError(-6003, errorMessage);
                } else {
                    errorType = new ErrorCodes.SdkError(-6002, errorMessage);
                }
                if (callback != null) {
                    callback.onError(errorType);
                }

                finishActivity();
            }
        });
    }

    private void finishActivity() {
        CallbackRegistry.getInstance().removeLoginCallback();
        host.UnlockGameActivity.finish();
    }

    private void logInWithReadPermissions() {
        LoginManager.getInstance().logInWithReadPermissions(host.UnlockGameActivity, permissions);
    }

    private void logInWithPublishPermissions() {
        LoginManager.getInstance().logInWithPublishPermissions(host.UnlockGameActivity, permissions);
    }

    public void start() {
        registerCallback();
        // Publish logins send the permissions exactly as given, with no public_profile added.
        if (publish) {
            Logger.debug("Login","FBLogin -> WithPublishPermissions ");
            logInWithPublishPermissions();
        } else {
            // Read logins always include public_profile. Permissions {"email"} become {"email",
            // "public_profile"}, and if public_profile was already requested the set keeps a
            // single copy.
            permissions.addAll(Arrays.asList(new String[]{"public_profile"}));
            Logger.debug("Login","FBLogin -> Permissions = 'public_profile' ");
            logInWithReadPermissions();
        }
    }
}
