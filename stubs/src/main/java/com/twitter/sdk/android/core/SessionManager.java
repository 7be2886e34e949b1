// Stand-in for Twitter Kit's SessionManager: the active session, kept in the app's preferences.
package com.twitter.sdk.android.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * This is a concrete class over one preferences file. Twitter Kit's SessionManager is a generic
 * interface.
 */
public class SessionManager {

    private final SharedPreferences prefs;

    SessionManager(Context context) {
        this.prefs = context.getSharedPreferences("twitter_session", Context.MODE_PRIVATE);
    }

    public TwitterSession getActiveSession() {
        if (!prefs.contains("token")) {
            return null;
        }
        return new TwitterSession(new TwitterAuthToken(prefs.getString("token", null), prefs.getString("secret", null)),
                prefs.getString("user_name", null));
    }

    public void setActiveSession(TwitterSession session) {
        prefs.edit().putString("token", session.getAuthToken().token)
                .putString("secret", session.getAuthToken().secret)
                .putString("user_name", session.getUserName())
                .apply();
    }

    public void clearActiveSession() {
        prefs.edit().clear().apply();
    }
}
