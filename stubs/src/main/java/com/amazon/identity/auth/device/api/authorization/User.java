// Stand-in for Login with Amazon's User: the profile of the authorized customer.
package com.amazon.identity.auth.device.api.authorization;

import android.content.Context;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;

public final class User {

    private User() {
    }

    public static void fetch(Context context, Listener<User, AuthError> listener) {
        if (AuthorizationManager.tokens(context).getAll().isEmpty()) {
            listener.onError(new AuthError("Not authorized"));
        } else {
            listener.onSuccess(new User());
        }
    }
}
