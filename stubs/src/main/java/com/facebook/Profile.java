// Stand-in for the Facebook SDK's Profile: the signed-in user's profile, kept beside the access token.
package com.facebook;

import android.content.SharedPreferences;

public final class Profile {

    private final String id;

    /**
     * Holds only the id; the SDK's Profile also carries names and links.
     */
    public Profile(String id) {
        this.id = id;
    }

    public static Profile getCurrentProfile() {
        SharedPreferences prefs = FacebookSdk.getPreferences();
        String id = prefs == null ? null : prefs.getString("profile_id", null);
        return id == null ? null : new Profile(id);
    }

    public static void setCurrentProfile(Profile profile) {
        SharedPreferences prefs = FacebookSdk.getPreferences();
        if (prefs == null) {
            return;
        }
        if (profile == null) {
            prefs.edit().remove("profile_id").apply();
        } else {
            prefs.edit().putString("profile_id", profile.id).apply();
        }
    }
}
