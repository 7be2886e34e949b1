// Stand-in for Login with Amazon's AuthorizationManager: grants an access token made from the scopes and keeps it in the app's preferences.
package com.amazon.identity.auth.device.api.authorization;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;

import java.util.Arrays;
import java.util.List;

public final class AuthorizationManager {

    private AuthorizationManager() {
    }

    static SharedPreferences tokens(Context context) {
        return context.getApplicationContext().getSharedPreferences("lwa_tokens", Context.MODE_PRIVATE);
    }

    private static String scopeKey(List<Scope> scopes) {
        StringBuilder key = new StringBuilder();
        for (Scope scope : scopes) {
            key.append(key.length() == 0 ? "" : " ").append(scope.getName());
        }
        return key.toString();
    }

    public static void authorize(AuthorizeRequest request) {
        Context context = request.getRequestContext().getContext();
        AuthorizeListener listener = request.getRequestContext().getAuthorizeListener();
        String key = scopeKey(request.getScopes());
        String token = "amzn-" + context.getPackageName() + "-" + key.replace(' ', '+');
        tokens(context).edit().putString(key, token).apply();
        if (listener != null) {
            listener.onSuccess(new AuthorizeResult(token));
        }
    }

    /** The token granted earlier for these scopes; a result without a token when there is none. */
    public static void getToken(Context context, Scope[] scopes, Listener<AuthorizeResult, AuthError> listener) {
        listener.onSuccess(new AuthorizeResult(tokens(context).getString(scopeKey(Arrays.asList(scopes)), null)));
    }

    public static void signOut(Context context, Listener<Void, AuthError> listener) {
        tokens(context).edit().clear().apply();
        listener.onSuccess(null);
    }
}
