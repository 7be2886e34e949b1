// Stand-in for Google Sign-In's GoogleSignIn: the client factory and the account signed in last, kept in the app's preferences.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.SharedPreferences;

public final class GoogleSignIn {

    private static final String ID_TOKEN = "id_token";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        // Unlike the SDK's account, which also carries email, name and id, the account here holds
        // only the id token saved in these preferences.
        String idToken = accounts(context).getString(ID_TOKEN, null);
        return idToken == null ? null : new GoogleSignInAccount(idToken);
    }

    static SharedPreferences accounts(Context context) {
        return context.getApplicationContext().getSharedPreferences("gms_signin", Context.MODE_PRIVATE);
    }

    static void saveSignedInAccount(Context context, GoogleSignInAccount account) {
        accounts(context).edit().putString(ID_TOKEN, account.getIdToken()).apply();
    }
}
