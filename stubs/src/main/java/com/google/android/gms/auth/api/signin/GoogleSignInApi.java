// Stand-in for Google Sign-In's GoogleSignInApi: reads the sign-in screen's answer.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    /** No answer (the screen was left with back) is a cancel. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return new GoogleSignInResult(null, new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
        }
        Status status = new Status(data.getIntExtra(SignInHubActivity.EXTRA_STATUS, GoogleSignInStatusCodes.SIGN_IN_FAILED));
        String idToken = data.getStringExtra(SignInHubActivity.EXTRA_ID_TOKEN);
        return new GoogleSignInResult(status.isSuccess() ? new GoogleSignInAccount(idToken) : null, status);
    }
}
