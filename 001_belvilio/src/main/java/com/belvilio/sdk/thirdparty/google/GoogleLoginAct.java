/*
 * Google sign-in for the SDK. The quick path answers at once from the last signed-in account. The
 * full path stores the callback in a static field and starts UnlockActivity with this class's
 * simple name as the action, and onCreate launches the Google sign-in intent from the host
 * activity. onActivityResult takes the stored callback, maps the result to success, cancel or an
 * error code, and finishes the host. getClient builds the same client, with an id token request,
 * for both sign-in and sign-out.
 */
package com.belvilio.sdk.thirdparty.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.belvilio.sdk.Unlock;
import com.belvilio.sdk.UnlockActivity;
import com.belvilio.sdk.base.BaseActivity;
import com.belvilio.sdk.config2.ManifestMeta;
import com.belvilio.sdk.data.ErrorCodes;
import com.belvilio.sdk.ui2.Logger;

/**
 * Google 登录界面代理：由 UnlockActivity 承载，打开 Google 登录界面并把账户交给回调；
 * 快速登录不打开界面，直接使用上次登录的账户
 */
public class GoogleLoginAct extends BaseActivity {

    private static final String TAG = "GoogleLoginAct";

    /**
     * Request code for the sign-in intent; any other code in onActivityResult is reported as
     * GOOGLE_ACTIVITY_RESULT_MISMATCH.
     */
    private static final int RC_SIGN_IN = 9001;

    /**
     * Only one login can be pending at a time: a second full start before the result replaces this
     * callback.
     */
    private static Unlock.SdkCallback<GoogleSignInAccount> loginCallback;

    public GoogleLoginAct(Activity host) {
        super(host);
    }

    public static void start(Context context, Unlock.SdkCallback<GoogleSignInAccount> callback, boolean quick) {
        // Quick login never opens a screen and calls back synchronously: an account from an
        // earlier sign-in succeeds, and no account gives GOOGLE_AUTH_ERROR.
        if (quick) {
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
            if (account != null) {
                callback.onSuccess(account);
            } else {
                callback.onError(ErrorCodes.GOOGLE_AUTH_ERROR);
            }
            return;
        }
        loginCallback = callback;
        Intent intent = new Intent(context, UnlockActivity.class);
        intent.setAction(GoogleLoginAct.class.getSimpleName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isLogin(Context context) {
        // True whenever GoogleSignIn still has a last signed-in account.
        return GoogleSignIn.getLastSignedInAccount(context) != null;
    }

    public static void logOut(Context context) {
        getClient(context).signOut();
    }

    private static GoogleSignInClient getClient(Context context) {
        // The id token is requested for the client id read from the manifest meta-data; logOut
        // reuses these options.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(ManifestMeta.getGoogleClientId(context))
                .build();
        return GoogleSignIn.getClient(context, options);
    }

    public static int getThemeResId() {
        return android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        UnlockGameActivity.startActivityForResult(getClient(UnlockGameActivity).getSignInIntent(), RC_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Unlock.SdkCallback<GoogleSignInAccount> callback = loginCallback;
        // Cleared before use, so the callback is delivered at most once even if a result arrives
        // twice.
        loginCallback = null;
        if (callback != null) {
            if (requestCode != RC_SIGN_IN) {
                callback.onError(ErrorCodes.GOOGLE_ACTIVITY_RESULT_MISMATCH);
            } else {
                handleSignInResult(Auth.GoogleSignInApi.getSignInResultFromIntent(data), callback);
            }
        }
        // The host is finished in every case, including when no callback was pending.
        UnlockGameActivity.finish();
    }

    private void handleSignInResult(GoogleSignInResult result, Unlock.SdkCallback<GoogleSignInAccount> callback) {
        if (result == null) {
            callback.onError(ErrorCodes.GOOGLE_SIGNIN_RESULT_NULL);
            return;
        }
        int statusCode = result.getStatus().getStatusCode();
        Logger.debug(TAG, "handleSignInResult() success = " + result.isSuccess() + " statusCode = " + statusCode);
        if (result.isSuccess()) {
            callback.onSuccess(result.getSignInAccount());
            return;
        }
        // Success is checked before the status code, so the switch only sees failures.
        switch (statusCode) {
            // Cancel maps to onCancel rather than an error; the failed, network, internal and
            // developer statuses get their own codes, and every other status gets
            // GOOGLE_SIGNIN_UNKNOWN_ERROR.
            case GoogleSignInStatusCodes.SIGN_IN_CANCELLED:
                callback.onCancel();
                break;
            case GoogleSignInStatusCodes.SIGN_IN_FAILED:
                callback.onError(ErrorCodes.GOOGLE_SIGNIN_FAILURE);
                break;
            case GoogleSignInStatusCodes.NETWORK_ERROR:
                callback.onError(ErrorCodes.GOOGLE_NETWORK_ERROR);
                break;
            case GoogleSignInStatusCodes.INTERNAL_ERROR:
                callback.onError(ErrorCodes.GOOGLE_INTERNAL_ERROR);
                break;
            case GoogleSignInStatusCodes.DEVELOPER_ERROR:
                callback.onError(ErrorCodes.GOOGLE_MISCONFIGURED);
                break;
            default:
                callback.onError(ErrorCodes.GOOGLE_SIGNIN_UNKNOWN_ERROR);
                break;
        }
    }
}
