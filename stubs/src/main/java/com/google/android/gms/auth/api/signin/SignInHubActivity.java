// Stand-in for Google Sign-In's sign-in screen: signs in with an id token made from the requested client id and the app.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.common.api.CommonStatusCodes;

public class SignInHubActivity extends Activity {

    static final String EXTRA_CLIENT_ID = "client_id";
    static final String EXTRA_STATUS = "status";
    static final String EXTRA_ID_TOKEN = "id_token";

    /** An id token needs the app's web client id; without one the app is misconfigured. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String clientId = getIntent().getStringExtra(EXTRA_CLIENT_ID);
        Intent answer = new Intent();
        if (TextUtils.isEmpty(clientId)) {
            answer.putExtra(EXTRA_STATUS, CommonStatusCodes.DEVELOPER_ERROR);
            setResult(RESULT_CANCELED, answer);
        } else {
            GoogleSignInAccount account = new GoogleSignInAccount("google-" + clientId + "-" + getPackageName());
            GoogleSignIn.saveSignedInAccount(this, account);
            answer.putExtra(EXTRA_STATUS, CommonStatusCodes.SUCCESS).putExtra(EXTRA_ID_TOKEN, account.getIdToken());
            setResult(RESULT_OK, answer);
        }
        finish();
    }
}
