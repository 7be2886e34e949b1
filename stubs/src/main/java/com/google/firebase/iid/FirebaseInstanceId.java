// Stand-in for Firebase's FirebaseInstanceId: an id for this app install and a push token for its sender id.
package com.google.firebase.iid;

import android.text.TextUtils;

import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;
import java.util.Base64;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final FirebaseApp app;
    private final String id;

    private FirebaseInstanceId(FirebaseApp app) {
        this.app = app;
        byte[] bytes = new byte[8];
        new SecureRandom().nextBytes(bytes);
        this.id = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /**
     * Needs the default FirebaseApp; throws IllegalStateException before it exists.
     */
    public static synchronized FirebaseInstanceId getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseInstanceId(app);
        }
        return instance;
    }

    public String getId() {
        return id;
    }

    /**
     * The id and the app's sender id; null when the app has no sender id.
     */
    public String getToken() {
        String senderId = app.getOptions().getGcmSenderId();
        if (TextUtils.isEmpty(senderId)) {
            return null;
        }
        return id + ":" + senderId;
    }
}
