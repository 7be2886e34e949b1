// Stand-in for Google Sign-In's GoogleSignInClient: the intent of the sign-in screen, and sign-out.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(context, SignInHubActivity.class)
                .putExtra(SignInHubActivity.EXTRA_CLIENT_ID, options.serverClientId);
    }

    public Task<Void> signOut() {
        // Unlike Play services, sign-out here only clears the saved account in preferences, before
        // the task is returned.
        GoogleSignIn.accounts(context).edit().clear().apply();
        return new Task<>();
    }
}
