/*
 * Wraps Twitter Kit as a lazily created singleton. It configures the kit from manifest keys, gets
 * an auth token from an existing session or the authorize screen, clears the session, and opens
 * the tweet composer. Each public entry point first runs isClassRun on a frame of the current
 * stack trace. When that check fails, methods that take a callback report TWITTER_MISSING_FRAME,
 * and the others just return. init should run first, so that Twitter.initialize has configured the
 * kit before TwitterCore and TwitterAuthClient are used. The authorize screen returns through an
 * activity result, so the game must forward onActivityResult to the shared authClient.
 */
package com.belvilio.sdk.thirdparty.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;
import com.belvilio.sdk.Unlock;
import com.belvilio.sdk.base.ClassRunChecker;
import com.belvilio.sdk.config2.ManifestMeta;
import com.belvilio.sdk.data.ErrorCodes;
import com.belvilio.sdk.ui2.Logger;

import java.io.File;

/**
 * Twitter 登录与发推。每个公开方法先做 isClassRun 检查，失败时回调 TWITTER_MISSING_FRAME 或直接返回；
 * 授权界面的结果经游戏 Activity 的 onActivityResult 转给 TwitterAuthClient
 */
public class TwitterApi extends ClassRunChecker {

    private static final String TAG = "TwitterApi";

    /**
     * Shared instance, created on the first getInstance call.
     */
    private static TwitterApi instance;

    /**
     * Created lazily by startLogin and then kept, so onActivityResult can route the authorize
     * result to the same client that started it.
     */
    private TwitterAuthClient authClient;

    private TwitterApi() {
    }

    /**
     * Double-checked creation: the class lock is taken only while instance is still null, so later
     * calls skip synchronization.
     */
    public static TwitterApi getInstance() {
        if (instance == null) {
            synchronized (TwitterApi.class) {
                if (instance == null) {
                    instance = new TwitterApi();
                }
            }
        }
        return instance;
    }

    /**
     * consumer key / secret 取自 meta-data UNLOCK_TWITTER_CONSUMER_KEY / UNLOCK_TWITTER_CONSUMER_SECRET
     */
    @Override
    public void init(Context context) {
        // The parent init runs even when the check below fails. In that case the kit is left
        // uninitialized.
        super.init(context);
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }
        Logger.info(TAG, "init()");
        TwitterAuthConfig authConfig = new TwitterAuthConfig(ManifestMeta.getTwitterConsumerKey(context),
                ManifestMeta.getTwitterConsumerSecret(context));
        Twitter.initialize(new TwitterConfig.Builder(context).twitterAuthConfig(authConfig).build());
    }

    @Override
    public boolean isClassRun(StackTraceElement stackTrace, String... classNames) {
        // Ignores the classNames passed in and always checks the three Twitter Kit classes this
        // wrapper calls into.
        return super.isClassRun(stackTrace,
                "com.twitter.sdk.android.core.Twitter",
                "com.twitter.sdk.android.core.identity.TwitterAuthClient",
                "com.twitter.sdk.android.tweetcomposer.ComposerActivity");
    }

    private TwitterSession getActiveSession() {
        return TwitterCore.getInstance().getSessionManager().getActiveSession();
    }

    /**
     * Twitter 登录：已有会话时直接返回其 token，否则打开授权界面
     */
    public void startLogin(Activity activity, final Unlock.SdkCallback<TwitterAuthToken> callback) {
        // The check runs before the null-callback guard, so a failed check with a null callback
        // simply returns.
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            if (callback != null) {
                callback.onError(ErrorCodes.TWITTER_MISSING_FRAME);
            }
            return;
        }
        Logger.info(TAG, "startLogin()");
        // With no callback the token would have nowhere to go, so no authorization is started.
        if (callback == null) {
            return;
        }
        TwitterSession session = getActiveSession();
        // An existing session that holds a token skips the authorize screen entirely.
        if (session != null && session.getAuthToken() != null) {
            callback.onSuccess(session.getAuthToken());
            return;
        }
        if (authClient == null) {
            authClient = new TwitterAuthClient();
        }
        // This callback fires only after the game forwards the screen's result through
        // onActivityResult.
        authClient.authorize(activity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                TwitterAuthToken token = result.data.getAuthToken();
                // A successful authorization can still carry no token; that case is reported as
                // TWITTER_AUTH_TOKEN_NULL instead of success.
                if (token == null) {
                    callback.onError(ErrorCodes.TWITTER_AUTH_TOKEN_NULL);
                } else {
                    callback.onSuccess(token);
                }
            }

            @Override
            public void failure(TwitterException exception) {
                Logger.error(TAG, "authorize failure -> " + exception.getMessage());
                // Keeps the TWITTER_LOGIN_FAILED code but replaces its message with the
                // exception's message.
                callback.onError(new ErrorCodes.SdkError(ErrorCodes.TWITTER_LOGIN_FAILED.getCode(), exception.getMessage()));
            }
        });
    }

    /**
     * Twitter 静默登录：不打开界面，没有会话时回调 TWITTER_AUTH_ERROR
     */
    public void quickLogin(Activity activity, Unlock.SdkCallback<TwitterAuthToken> callback) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            if (callback != null) {
                callback.onError(ErrorCodes.TWITTER_MISSING_FRAME);
            }
            return;
        }
        if (callback == null) {
            return;
        }
        // Never opens any UI: the only outcomes are the stored token or TWITTER_AUTH_ERROR.
        TwitterSession session = getActiveSession();
        if (session != null && session.getAuthToken() != null) {
            callback.onSuccess(session.getAuthToken());
        } else {
            callback.onError(ErrorCodes.TWITTER_AUTH_ERROR);
        }
    }

    public void logOut() {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }
        Logger.info(TAG, "logOut()");
        // After this, the next startLogin finds no session and opens the authorize screen again.
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
    }

    /**
     * 发推：打开发推界面，文本、图片（可为空）、话题标签；未登录时先登录。打开界面后回调 onSuccess(text)
     */
    public void composeTweets(final Activity activity, final String text, final File image, final String[] hashtags,
                              final boolean darkTheme, final Unlock.SdkCallback<String> callback) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            if (callback != null) {
                callback.onError(ErrorCodes.TWITTER_MISSING_FRAME);
            }
            return;
        }
        TwitterSession session = getActiveSession();
        // With no active session, the method logs in first and, on success, calls composeTweets
        // again with the same arguments. A failed or cancelled login ends the flow through the
        // caller's callback.
        if (session == null) {
            startLogin(activity, new Unlock.SdkCallback<TwitterAuthToken>() {
                @Override
                public void onSuccess(TwitterAuthToken token) {
                    composeTweets(activity, text, image, hashtags, darkTheme, callback);
                }

                @Override
                public void onError(ErrorCodes.SdkError error) {
                    if (callback != null) {
                        callback.onError(error);
                    }
                }

                @Override
                public void onCancel() {
                    if (callback != null) {
                        callback.onCancel();
                    }
                }
            });
            return;
        }
        ComposerActivity.Builder builder = new ComposerActivity.Builder(activity).session(session).text(text);
        if (hashtags != null) {
            builder.hashtags(hashtags);
        }
        // An image is attached only if the file exists; a missing file is dropped without any
        // error.
        if (image != null && image.exists()) {
            builder.image(Uri.fromFile(image));
        }
        if (darkTheme) {
            builder.darkTheme();
        }
        // Starting the composer can throw, for example when no activity resolves the intent. That
        // case is logged and reported as TWITTER_COMPOSE_FAILED.
        try {
            activity.startActivity(builder.createIntent());
        } catch (Exception e) {
            Logger.error(TAG, "composeTweets -> " + e.getMessage());
            if (callback != null) {
                callback.onError(ErrorCodes.TWITTER_COMPOSE_FAILED);
            }
            return;
        }
        // Success means the composer was opened, not that a tweet was posted; it echoes back the
        // input text.
        if (callback != null) {
            callback.onSuccess(text);
        }
    }

    /**
     * 授权界面的结果由游戏 Activity 的 onActivityResult 转入
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }
        // Only results whose request code matches the auth client's are forwarded. Other results
        // are ignored, and so is any result that arrives before startLogin created the client.
        if (authClient != null && requestCode == authClient.getRequestCode()) {
            authClient.onActivityResult(requestCode, resultCode, data);
        }
    }
}
