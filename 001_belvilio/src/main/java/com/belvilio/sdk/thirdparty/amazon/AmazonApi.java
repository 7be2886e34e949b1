/*
 * Bridges the app to Login with Amazon and Amazon in-app purchasing through one lazily created
 * shared instance. Each public entry point first checks the caller's stack frame through
 * isClassRun or isPayClassRun, which require an Amazon API key in the manifest; when the check
 * fails it returns or reports AMAZON_MISSING_FRAME. onCreate must run before startLogin, because
 * it creates the RequestContext and registers the authorization listener that reports authorize
 * results, and onDestroy clears that context and the activity. startLogin stores the caller's
 * callback, tries a cached token and falls back to the interactive authorize flow, posting results
 * to the callback on the activity's UI thread while an activity is held. Purchases and purchase
 * updates are handed to ConsumablesHelper.
 */
package com.belvilio.sdk.thirdparty.amazon;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.ProfileScope;
import com.amazon.identity.auth.device.api.authorization.Scope;
import com.amazon.identity.auth.device.api.authorization.User;
import com.amazon.identity.auth.device.api.workflow.RequestContext;
import com.belvilio.UnlockInterface;
import com.belvilio.sdk.Unlock;
import com.belvilio.sdk.base.ClassRunChecker;
import com.belvilio.sdk.config2.ManifestMeta;
import com.belvilio.sdk.data.ErrorCodes;
import com.belvilio.sdk.thirdparty.amazon.iap.ConsumablesHelper;
import com.belvilio.sdk.ui2.Logger;

public class AmazonApi extends ClassRunChecker {

    /**
     * Lazily created by getInstance and shared by all callers.
     */
    private static AmazonApi instance;
    private static final String TAG = "AmazonApi";

    /**
     * Activity whose UI thread receives login results; initRequestContext sets it and onDestroy
     * clears it, and while it is null the results are dropped.
     */
    private Activity activity = null;
    /**
     * Created once per onCreate/onDestroy cycle; authorize builds its request from it, and
     * startLogin rejects calls while it is null.
     */
    private RequestContext requestContext = null;
    /**
     * Set by each startLogin call and read by the registered listener at delivery time, so a later
     * login replaces the earlier receiver of results.
     */
    private Unlock.SdkCallback<String> callback = null;

    private AmazonApi() {
    }

    /**
     * Starts the interactive login for the profile and postal code scopes; the outcome is not
     * returned here but reaches the AuthorizeListener registered on requestContext, so
     * requestContext must be non-null when this runs.
     */
    private void authorize(final Context context) {
        final AuthorizeRequest request = new AuthorizeRequest.Builder(this.requestContext)
                .addScopes(ProfileScope.profile(), ProfileScope.postalCode())
                .build();
        AuthorizationManager.authorize(request);
    }

    /* Creates the request context once and registers the authorization listener */
    private boolean initRequestContext(Activity activity) {
        Logger.info(TAG, "init()");
        // A null activity leaves every field unchanged and returns false.
        if (null == activity) {
            return false;
        }
        this.activity = activity;
        // Only the first call after construction or onDestroy creates the context, so repeated
        // onCreate calls do not register a second listener while the context is kept; the activity
        // reference above is still refreshed each time.
        if (null == this.requestContext) {
            this.requestContext = RequestContext.create(activity);
            this.requestContext.registerListener(new AuthorizeListener() {
                @Override
                public void onCancel(AuthCancellation authCancellation) {
                    Logger.info(TAG, "Listener onCancel()");
                    // Each listener method reads the callback and activity fields when the result
                    // arrives and posts to the UI thread; if either is null the result is dropped.
                    if (null != callback && null != AmazonApi.this.activity) {
                        AmazonApi.this.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onCancel();
                            }
                        });
                    }
                }

                @Override
                public void onError(AuthError ae) {
                    Logger.error(TAG, "Listener onError()");
                    if (null != callback && null != AmazonApi.this.activity) {
                        AmazonApi.this.activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Authorization errors are reported as AMAZON_LOGIN_ERROR instead
                                // of passing on the AuthError.
                                callback.onError(ErrorCodes.AMAZON_LOGIN_ERROR);
                            }
                        });

                    }
                }

                @Override
                public void onSuccess(final AuthorizeResult result) {
                    Logger.info(TAG, "Listener onSuccess()");

                    if (null != callback && null != AmazonApi.this.activity) {
                        AmazonApi.this.activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // The success value is the access token, the same kind of value
                                // that startLogin's cached-token path delivers.
                                callback.onSuccess(result.getAccessToken());
                            }
                        });
                    }

                }
            });
        }

        return true;
    }

    /* Fetches the basic user profile; the result is not used */
    private void fetchUser(final Context context) {
        User.fetch(context, new Listener<User, AuthError>() {
            public void onError(final AuthError ae) {
            }

            ;

            public void onSuccess(final User user) {
            }

            ;
        });
    }

    /**
     * Double-checked creation: the second null test inside the lock stops two threads that both
     * saw null from each building an instance.
     */
    public static AmazonApi getInstance() {
        if (null == instance) {
            synchronized (AmazonApi.class) {
                if (null == instance) {
                    instance = new AmazonApi();
                }
            }
        }
        return instance;
    }

    @Override
    public void init(Context activity) {
        // super.init runs first; the pay check below goes through isClassRun, which reads
        // superContext.
        super.init(activity, false);
        StackTraceElement[] sts = Thread.currentThread().getStackTrace();
        // The IAP purchasing listener is registered only when the pay check passes.
        if (isPayClassRun(sts[2])) {
            ConsumablesHelper.getInstance().init(activity);
        }
    }

    @Override
    public boolean isClassRun(StackTraceElement stackTrace, String... methodAuthClass) {
        // An empty or missing Amazon API key fails every check up front and logs the name of the
        // method that was called.
        String apiKey = ManifestMeta.getAmazonApiKey(superContext);
        if (TextUtils.isEmpty(apiKey)) {
            Logger.error(TAG, "isClassRun -> AmazonApi.getInstance()." + stackTrace.getMethodName() + "()");
            return false;
        }
        // With a key present, the decision passes to the base check with the login
        // WorkflowActivity class name and the first caller-supplied class name, or an empty string
        // when none is given; isPayClassRun, for example, supplies the IAP ResponseReceiver class.
        return super.isClassRun(stackTrace, "com.amazon.identity.auth.device.workflow.WorkflowActivity"
                , methodAuthClass != null && methodAuthClass.length > 0 && methodAuthClass[0] != null ? methodAuthClass[0] : "");
    }

    public boolean isPayClassRun(StackTraceElement stackTrace) {
        return isClassRun(stackTrace, "com.amazon.device.iap.ResponseReceiver");

    }

    public void onCreate(Activity activity) {

        // When the check fails, setup is skipped entirely, so requestContext stays null and a
        // later startLogin reports AMAZON_INIT_ERROR.
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }

        Logger.info(TAG, "onCreate()");
        this.initRequestContext(activity);
    }

    public void onDestroy(Activity activity) {

        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }

        Logger.info(TAG, "onDestroy()");
        // With the context gone, the next onCreate creates a fresh one and registers a new
        // listener; until then startLogin fails with AMAZON_INIT_ERROR, and login results that
        // arrive are dropped because activity is null.
        this.requestContext = null;
        this.activity = null;
    }

    public void onResume(Activity activity) {

        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }

        Logger.info(TAG, "onResume()");
        if (null != this.requestContext) {
            // Forwarding the resume lets the request context deliver an authorization result after
            // the user returns from the login screen.
            this.requestContext.onResume();
        }
        // Each resume also asks the IAP service for user data and outstanding purchase updates,
        // and both responses reach ConsumablesPurchasingListener.
        if (isPayClassRun(Thread.currentThread().getStackTrace()[2])) {
            ConsumablesHelper.getInstance().onResume();
        }
    }

    public void pay(Activity activity, String orderId, String skuKey, UnlockInterface.Callback<String> callback) {
        // Only the failure path reports through the callback, as AMAZON_MISSING_FRAME's code and
        // message; after a passed check the purchase starts for skuKey, and its outcome arrives at
        // the registered PurchasingListener.
        if (!isPayClassRun(Thread.currentThread().getStackTrace()[2])) {
            if (null != callback) {
                callback.onFail(ErrorCodes.AMAZON_MISSING_FRAME.getCode(), ErrorCodes.AMAZON_MISSING_FRAME.getMessage());
            }
            return;
        }
        ConsumablesHelper.getInstance().purchase(skuKey);
    }

    public void signOut(Context context) {

        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }

        Logger.info(TAG, "signOut()");
        // Sign-out uses the application context, and both outcomes are ignored, so callers get no
        // confirmation.
        AuthorizationManager.signOut(context.getApplicationContext(), new Listener<Void, AuthError>() {
            public void onError(final AuthError authError) {
            }

            ;

            public void onSuccess(final Void aVoid) {
            }

            ;

        });
    }

    public void startLogin(final Context context, Unlock.SdkCallback<String> callback) {

        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            if (null != callback) {
                callback.onError(ErrorCodes.AMAZON_MISSING_FRAME);
            }
            return;
        }

        Logger.info(TAG, "startLogin()");

        // A null callback returns without starting a login, since there would be nowhere to send
        // the token.
        if (null == callback) {
            return;
        }

        // requestContext exists only between onCreate and onDestroy; without it, authorize could
        // not build a request.
        if (null == this.requestContext) {
            callback.onError(ErrorCodes.AMAZON_INIT_ERROR);
            return;
        }


        // Stored before the token request, so both the cached-token path and the listener
        // registered in initRequestContext report to this callback.
        this.callback = callback;

        // Tries a cached token for the same two scopes first: a non-null token succeeds at once,
        // while a null token or an error falls through to authorize and the interactive flow.
        AuthorizationManager.getToken(context, new Scope[]{
                ProfileScope.profile(),
                ProfileScope.postalCode()}
                , new Listener<AuthorizeResult, AuthError>() {
                    @Override
                    public void onSuccess(final AuthorizeResult authorizeResult) {
                        if (null != authorizeResult.getAccessToken()) {
                            // Already logged in
                            Logger.info(TAG, "getToken onSuccess()");
                            fetchUser(context);
                            // The activity field, not the context argument, is used to reach the
                            // UI thread; when no activity is held the token is dropped.
                            if (null != AmazonApi.this.callback && null != activity) {
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        AmazonApi.this.callback.onSuccess(authorizeResult.getAccessToken());
                                    }
                                });
                            }

                        } else {
                            authorize(context);
                        }
                    }

                    @Override
                    public void onError(final AuthError authError) {
                        /* No token yet: start the authorization flow */
                        authorize(context);
                    }
                });
    }
}
