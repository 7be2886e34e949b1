// Stand-in for the Facebook SDK's AccessToken: the signed-in user's token, kept in the app's preferences.
package com.facebook;

import android.content.SharedPreferences;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public final class AccessToken {

    private static final long LIFETIME = TimeUnit.DAYS.toMillis(60);

    private final String token;
    private final String applicationId;
    private final String userId;
    private final Date expires;

    public AccessToken(String token, String applicationId, String userId, Date expires) {
        this.token = token;
        this.applicationId = applicationId;
        this.userId = userId;
        this.expires = expires;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }

    public static Date newExpiry() {
        return new Date(System.currentTimeMillis() + LIFETIME);
    }

    public static AccessToken getCurrentAccessToken() {
        SharedPreferences prefs = FacebookSdk.getPreferences();
        if (prefs == null || !prefs.contains("token")) {
            return null;
        }
        return new AccessToken(prefs.getString("token", null), prefs.getString("app_id", null),
                prefs.getString("user_id", null), new Date(prefs.getLong("expires", 0)));
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        SharedPreferences prefs = FacebookSdk.getPreferences();
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        if (accessToken == null) {
            editor.remove("token").remove("app_id").remove("user_id").remove("expires");
        } else {
            editor.putString("token", accessToken.token)
                    .putString("app_id", accessToken.applicationId)
                    .putString("user_id", accessToken.userId)
                    .putLong("expires", accessToken.expires.getTime());
        }
        editor.apply();
    }

    /** Renews the current token's lifetime; fails when no token is set. */
    public static void refreshCurrentAccessTokenAsync(AccessTokenRefreshCallback callback) {
        AccessToken current = getCurrentAccessToken();
        if (current == null) {
            callback.OnTokenRefreshFailed(new FacebookException("No current access token to refresh"));
            return;
        }
        // Runs at once on the calling thread and calls the callback before returning, keeping the
        // same token with a new 60-day expiry, whereas the SDK asks the Graph API and answers
        // later.
        AccessToken refreshed = new AccessToken(current.token, current.applicationId, current.userId, newExpiry());
        setCurrentAccessToken(refreshed);
        callback.OnTokenRefreshed(refreshed);
    }

    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }
}
