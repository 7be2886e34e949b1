// Stand-in for Twitter Kit's TwitterCore: the signed-in sessions and the configuration.
package com.twitter.sdk.android.core;

public class TwitterCore {

    private static TwitterCore instance;

    private final TwitterConfig config;
    private final SessionManager sessionManager;

    private TwitterCore(TwitterConfig config) {
        this.config = config;
        this.sessionManager = new SessionManager(config.context);
    }

    public static synchronized TwitterCore getInstance() {
        TwitterConfig config = Twitter.getConfig();
        // Rebuilt whenever Twitter's config changes; Twitter Kit creates its instance only once.
        if (instance == null || instance.config != config) {
            instance = new TwitterCore(config);
        }
        return instance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public TwitterAuthConfig getAuthConfig() {
        return config.authConfig;
    }
}
