/*
 * Drives sign-in for guest, account name and password, registration, and Twitter, WeChat, Amazon,
 * Google and Facebook, plus binding a provider or an account to an existing bindKey. Each do*
 * method either builds a request directly or first runs the provider's SDK login and turns the
 * returned token, code or account into a request. It then passes the request to executeLogin,
 * which starts a KeyTask only while a LoadingController is attached, so attachView must be called
 * before any do* method. onResponse copies a successful login into UserManager and LoginStore.
 * onFailure, which the provider callbacks call with their own error codes, can clear UserManager,
 * and both report to the view with code 1. The username and password fields carry credentials from
 * a do* call to onResponse.
 */
package com.belvilio.sdk.presenter;

import android.app.Activity;
import android.content.Context;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.belvilio.UnlockConstant.LoginType;
import com.belvilio.sdk.Unlock;
import com.belvilio.sdk.config2.LoginStore;
import com.belvilio.sdk.control.LoginChecker;
import com.belvilio.sdk.data.ErrorCodes;
import com.belvilio.sdk.data.ErrorCodes.SdkError;
import com.belvilio.sdk.data.UserManager;
import com.belvilio.sdk.data.request.AuthRequests.BindRequest;
import com.belvilio.sdk.data.request.AuthRequests.LoginResponse;
import com.belvilio.sdk.data.request.AuthRequests.RegisterRequest;
import com.belvilio.sdk.data.request.AuthRequests.SignUpBindRequest;
import com.belvilio.sdk.data.request.AuthRequests.TokenLoginRequest;
import com.belvilio.sdk.data.request.AuthRequests.UnlockBindRequest;
import com.belvilio.sdk.data.request.AuthRequests.UnlockLoginRequest;
import com.belvilio.sdk.data.request.ServerResponse;
import com.belvilio.sdk.data.request.Request;
import com.belvilio.sdk.task2.KeyTask;
import com.belvilio.sdk.thirdparty.amazon.AmazonApi;
import com.belvilio.sdk.thirdparty.facebook.FacebookApi;
import com.belvilio.sdk.thirdparty.google.GoogleApi;
import com.belvilio.sdk.thirdparty.google.result.ByteEncoder;
import com.belvilio.sdk.thirdparty.twitter.TwitterApi;
import com.belvilio.sdk.thirdparty.wechat.WechatApi;
import com.belvilio.sdk.ui2.Logger;
import com.belvilio.sdk.view.LoadingController;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresent implements Presenter {
    private final String tag = "LoginPresent";
    private String username;
    private String password;
    private LoadingController view;
    private Context context;
    private KeyTask loginTask;
    /**
     * When true, onFailure also wipes UserManager. The one-argument constructor keeps this
     * default, and only the two-argument constructor can turn it off.
     */
    private boolean clearOnFail = true;

    public LoginPresent(Context context, boolean clearOnFail) {
        this(context);
        this.clearOnFail = clearOnFail;
    }

    public LoginPresent(Context context) {
        this.context = context;
    }

    @Override
    public void onCancel(int requestId) {
        Logger.debug(tag, "user cancel the task of the LoginPresent");
        if(loginTask != null)loginTask.cancel();
        if (isViewAttached()) {
            view.hideLoading();
            view.onResult(requestId, ErrorCodes.USER_CANCELLED);
        }
    }

    @Override
    public void onResponse(ServerResponse result) {
        // Nothing is stored unless a view is attached, so a response that arrives after detachView
        // leaves UserManager and LoginStore unchanged.
        if (isViewAttached()) {
            // Assumes the task produced a LoginResponse. Its user id, token, login type and
            // account id are mirrored into the UserManager singleton first and then persisted
            // through LoginStore.
            LoginResponse loginResult = (LoginResponse) result;
            UserManager.getInstance().setUserId(loginResult.getUserId());
            UserManager.getInstance().setToken(loginResult.getToken());
            UserManager.getInstance().setLoginType(loginResult.getLoginType());
            UserManager.getInstance().setAccountId(loginResult.getAccountId());

            LoginStore.saveLoginSuccess(context,loginResult.getLoginType(), loginResult.getAccountId());
            LoginStore.saveLastUserId(context,loginResult.getUserId());
            // Only login type "1" keeps the entered user name and password
            if(loginResult.getLoginType().equals("1"))
            {
                // username and password hold whatever the last credential-based do* call set.
                // Provider logins never set them, so saving them depends on the type check above.
                LoginStore.saveLastLogin(context, username, password);
                LoginStore.saveLoginRecord(this.context, username, password);
            }

            // hideLoading runs here even for auto logins that never showed loading.
            view.hideLoading();
            // Success and failure both use code 1; only the second argument, a ServerResponse or
            // an SdkError, differs.
            view.onResult(1, result);

        }
    }

    @Override
    public void onFailure(ErrorCodes.SdkError errorCode) {
        // Without a view nothing happens, including the optional clear of UserManager.
        if (isViewAttached()) {
            if (clearOnFail) {
                UserManager.getInstance().clear();
            }
            view.hideLoading();
            view.onResult(1, errorCode);
        }
    }

    public void doGuestLogin() {
        Logger.debug(tag, "doGuestLogin() is called");
        // With only a context the request carries no login type or token, unlike the provider
        // paths that pass both.
        Request request = new TokenLoginRequest(context);
        executeLogin(request);
    }

    public void doTwitterLogin(final Activity hostActivity) {
        Logger.debug(tag, "doTwitterLogin() is called");
        // onSuccess casts the result to TwitterAuthToken and hands it to onToken. Every error or
        // cancel becomes an SdkError with code -1007 and the provider's text.
        TwitterApi.getInstance().startLogin(hostActivity, new Unlock.SdkCallback() {
            public void onToken(TwitterAuthToken token) {
                // A null token builds no request and reports no failure, so the view receives no
                // result.
                if (token != null) {
                    // Twitter token and secret are sent as an encoded JSON object
                    JSONObject js = new JSONObject();
                    try {
                        js.put("oauth_token", token.token);
                        js.put("oauth_secret", token.secret);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The JSON text is turned into bytes with the platform default charset, which
                    // is UTF-8 on Android, before ByteEncoder encodes it into the access-token
                    // string.
                    String accessToken = ByteEncoder.encode(js.toString().getBytes());
                    Request request = new TokenLoginRequest(context, LoginType.TWITTER, accessToken);
                    executeLogin(request);
                }
            }

            @Override
            public void onError(SdkError error) {
                // A null error is dropped without calling onFailure.
                if (error != null) {
                    onFailure(new SdkError(-1007, error.toString()));
                }
            }

            @Override
            public void onCancel() {
                onFailure(new SdkError(-1007, "user cancelled twitter login"));
            }

            @Override
            public void onSuccess(Object o) {
                onToken((TwitterAuthToken) o);
            }
        });
    }

    public void doAutoTwitterLogin(Activity hostActivity) {
        Logger.debug(tag, "doAutoTwitterLogin() is called");
        // Token handling is the same as in doTwitterLogin, but quickLogin is used and executeLogin
        // gets false, so no loading indicator is shown.
        TwitterApi.getInstance().quickLogin(hostActivity, new Unlock.SdkCallback() {
            public void onToken(TwitterAuthToken token) {
                if (token != null) {
                    JSONObject js = new JSONObject();
                    try {
                        js.put("oauth_token", token.token);
                        js.put("oauth_secret", token.secret);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String accessToken = ByteEncoder.encode(js.toString().getBytes());
                    Request request = new TokenLoginRequest(context, LoginType.TWITTER, accessToken);
                    executeLogin(request, false);
                }
            }

            @Override
            public void onError(SdkError error) {
                if (error != null) {
                    onFailure(new SdkError(-1007, error.toString()));
                }
            }

            @Override
            public void onCancel() {
                onFailure(new SdkError(-1007, "user cancelled twitter login"));
            }

            @Override
            public void onSuccess(Object o) {
                onToken((TwitterAuthToken) o);
            }
        });
    }

    public void doTwitterBinding(final String bindKey) {
        Logger.debug(tag, "doTwitterBinding() is called");
        // The Twitter screen is hosted by the game activity from Unlock rather than by an activity
        // the caller supplies.
        Activity hostActivity = Unlock.getGameActivity();
        // The current Twitter session is logged out before startLogin runs. The resulting token
        // goes into a BindRequest with bindKey instead of a login request.
        TwitterApi.getInstance().logOut();
        TwitterApi.getInstance().startLogin(hostActivity, new Unlock.SdkCallback() {
            public void onToken(TwitterAuthToken token) {
                if (token != null) {
                    JSONObject js = new JSONObject();
                    try {
                        js.put("oauth_token", token.token);
                        js.put("oauth_secret", token.secret);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String accessToken = ByteEncoder.encode(js.toString().getBytes());
                    Request request = new BindRequest(context, LoginType.TWITTER, accessToken, bindKey);
                    executeLogin(request);
                }
            }

            @Override
            public void onError(SdkError error) {
                if (error != null) {
                    onFailure(new SdkError(-1007, error.toString()));
                }
            }

            @Override
            public void onCancel() {
                onFailure(new SdkError(-1007, "user cancelled twitter login"));
            }

            @Override
            public void onSuccess(Object o) {
                onToken((TwitterAuthToken) o);
            }
        });
    }

    public void doWechatLogin() {
        Logger.debug(tag, "doWechatLogin() is called");
        // WeChat yields a code string rather than a token, and it is sent as-is in a
        // TokenLoginRequest. Errors and cancels map to -1005.
        WechatApi.getInstance().startLogin(context, new Unlock.SdkCallback() {
            public void onCode(String code) {
                Request request = new TokenLoginRequest(context, LoginType.WECHAT, code);
                executeLogin(request);
            }

            @Override
            public void onError(SdkError error) {
                onFailure(new SdkError(-1005, error.toString()));
            }

            @Override
            public void onCancel() {
                onFailure(new SdkError(-1005, "user cancelled wechat login"));
            }

            @Override
            public void onSuccess(Object o) {
                onCode((String) o);
            }
        });
    }

    public void doAmazonLogin() {
        Logger.debug(tag, "doAmazonLogin() is called");
        // Amazon returns a token string that goes straight into the request; its failures use
        // -1006.
        AmazonApi.getInstance().startLogin(context, new Unlock.SdkCallback() {
            public void onToken(String token) {
                Request request = new TokenLoginRequest(context, LoginType.AMAZON, token);
                executeLogin(request);
            }

            @Override
            public void onError(SdkError error) {
                onFailure(new SdkError(-1006, error.toString()));
            }

            @Override
            public void onCancel() {
                onFailure(new SdkError(-1006, "user cancelled amazon login"));
            }

            @Override
            public void onSuccess(Object o) {
                onToken((String) o);
            }
        });
    }

    public void doGoogleLogin() {
        Logger.debug(tag, "doGoogleLogin() is called");
        GoogleApi.getInstance().startLogin(context, new Unlock.SdkCallback() {
            public void onAccount(GoogleSignInAccount account) {
                // The ID token of the signed-in Google account is what the request carries; Google
                // failures use -1004.
                String idToken = account.getIdToken();
                Request request = new TokenLoginRequest(context, LoginType.GOOGLE, idToken);
                executeLogin(request);
            }

            @Override
            public void onError(SdkError error) {
                if (error != null) {
                    onFailure(new SdkError(-1004, error.toString()));
                }
            }

            @Override
            public void onCancel() {
                onFailure(new SdkError(-1004, "user cancelled google login"));
            }

            @Override
            public void onSuccess(Object o) {
                onAccount((GoogleSignInAccount) o);
            }
        });
    }

    public void doGoogleBinding(final String bindKey) {
        Logger.debug(tag, "doGoogleBinding() is called");
        // Google is logged out first, and the account then signed in has its ID token bound to
        // bindKey.
        GoogleApi.getInstance().logOut(context);
        GoogleApi.getInstance().startLogin(context, new Unlock.SdkCallback() {
            public void onAccount(GoogleSignInAccount account) {
                String idToken = account.getIdToken();
                Request request = new BindRequest(context, LoginType.GOOGLE, idToken, bindKey);
                executeLogin(request);
            }

            @Override
            public void onError(SdkError error) {
                if (error != null) {
                    onFailure(new SdkError(-1004, error.toString()));
                }
            }

            @Override
            public void onCancel() {
                onFailure(new SdkError(-1004, "user cancelled google login"));
            }

            @Override
            public void onSuccess(Object o) {
                onAccount((GoogleSignInAccount) o);
            }
        });
    }

    public void doAutoGoogleLogin() {
        Logger.debug(tag, "doAutoGoogleLogin() is called");
        // Handling matches doGoogleLogin, but quickLogin is used and no loading indicator is
        // shown.
        GoogleApi.getInstance().quickLogin(context, new Unlock.SdkCallback() {
            public void onAccount(GoogleSignInAccount account) {
                String idToken = account.getIdToken();
                Request request = new TokenLoginRequest(context, LoginType.GOOGLE, idToken);
                executeLogin(request,false);
            }

            @Override
            public void onError(SdkError error) {
                if (error != null) {
                    onFailure(new SdkError(-1004, error.toString()));
                }
            }

            @Override
            public void onCancel() {
                onFailure(new SdkError(-1004, "user cancelled google login"));
            }

            @Override
            public void onSuccess(Object o) {
                onAccount((GoogleSignInAccount) o);
            }
        });
    }

    public void doFacebookLogin() {
        Logger.debug(tag, "doFacebookLogin() is called");
        FacebookApi.getInstance().startLogin(context, new Unlock.SdkCallback() {
            public void onAccessToken(AccessToken accessToken) {
                // Only the token string of the Facebook AccessToken is sent; Facebook failures use
                // -1003.
                String token = accessToken.getToken();
                Request request = new TokenLoginRequest(context, LoginType.FACEBOOK, token);
                executeLogin(request);
            }

            @Override
            public void onError(SdkError error) {
                onFailure(new SdkError(-1003, error.toString()));
            }

            @Override
            public void onCancel() {
                // A cancel with a session still open: log out and retry after a short delay
                if (FacebookApi.getInstance().isLogin()) {
                    FacebookApi.getInstance().logOut();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000l);
                                doFacebookLogin();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }else {
                    onFailure(new SdkError(-1003, "user cancelled fb login"));
                }
            }

            @Override
            public void onSuccess(Object o) {
                onAccessToken((AccessToken) o);
            }
        });
    }

    public void doFacebookBinding(final String bindKey) {
        Logger.debug(tag, "doFacebookBinding() is called");
        // Facebook is logged out before startLogin, and the new token is bound to bindKey through
        // a BindRequest.
        FacebookApi.getInstance().logOut();
        FacebookApi.getInstance().startLogin(context, new Unlock.SdkCallback() {
            public void onAccessToken(AccessToken accessToken) {
                String token = accessToken.getToken();
                Request request = new BindRequest(context, LoginType.FACEBOOK, token, bindKey);
                executeLogin(request);
            }

            @Override
            public void onError(SdkError error) {
                onFailure(new SdkError(-1003, error.toString()));
            }

            @Override
            public void onCancel() {
                onFailure(new SdkError(-1003, "user cancelled fb login"));
            }

            @Override
            public void onSuccess(Object o) {
                onAccessToken((AccessToken) o);
            }
        });
    }

    public void doAutoFacebookLogin() {
        Logger.debug(tag, "doAutoFacebookLogin() is called");
        FacebookApi.getInstance().quickLogin(context, new Unlock.SdkCallback() {
            public void onAccessToken(AccessToken accessToken) {
                // A null AccessToken still sends a request, with an empty token string.
                String token = "";
                if (accessToken != null) {
                    token = accessToken.getToken();
                }
                Request request = new TokenLoginRequest(context, LoginType.FACEBOOK, token);
                executeLogin(request,false);
            }

            @Override
            public void onError(SdkError error) {
                onFailure(new SdkError(-1003, error.toString()));
            }

            @Override
            public void onCancel() {
                onFailure(new SdkError(-1003, "user cancelled fb login"));
            }

            @Override
            public void onSuccess(Object o) {
                onAccessToken((AccessToken) o);
            }
        });
    }

    public void doAutoGuestLogin() {
        Logger.debug(tag, "doAutoGuestLogin() is called");
        // The request is the same as in doGuestLogin, but it is sent without showing loading.
        Request request = new TokenLoginRequest(context);
        executeLogin(request, false);
    }

    public void doUnlockLogin(String userName, String password) {
        Logger.debug(tag, "doUnlockLogin() is called");
        // The credentials are kept so that onResponse can save them when the server reports login
        // type 1.
        this.username = userName;
        this.password = password;
        Request request = new UnlockLoginRequest(context, userName, password);
        executeLogin(request);
    }

    public void doAutoUnlockLogin(String userName, String password) {
        Logger.debug(tag, "doAutoUnlockLogin() is called");
        // The auto variant keeps the credentials too, so a successful auto login rewrites the
        // saved last login and login record.
        this.username = userName;
        this.password = password;
        Request request = new UnlockLoginRequest(context, userName, password);
        executeLogin(request,false);
    }

    public void doUnlockRegister(String userName, String passwd) {
        Logger.debug(tag, "doUnlockRegister() is called");
        // Registration also keeps the credentials, so a successful type 1 response saves them as a
        // login would.
        this.username = userName;
        this.password = passwd;
        Request request = new RegisterRequest(context, userName, passwd);
        executeLogin(request);
    }

    public void doUnlockBinding(String userName, String password, String bindKey) {
        Logger.debug(tag, "doUnlockBinding() is called");
        if (isViewAttached()) {
            view.showLoading();
        }
        this.username = userName;
        this.password = password;
        // The account credentials are bound to bindKey through UnlockBindRequest and are kept for
        // onResponse as in a login.
        Request request = new UnlockBindRequest(context, userName, password, bindKey);
        executeLogin(request);
    }

    public void doSignUpBinding(String userName, String password, String bindKey) {
        Logger.debug(tag, "doSignUpBinding() is called");
        this.username = userName;
        this.password = password;
        // A single request creates a new account and binds it to bindKey; the credentials are kept
        // for onResponse.
        Request request = new SignUpBindRequest(context, userName, password, bindKey);
        executeLogin(request);
    }

    /**
     * 登出：清除当前登录与自动登录记录，并登出三方账号
     */
    public void doLogout(Activity activity) {
        Logger.debug(tag, "doLogout() is called");
        // Local user data is cleared and LoginChecker is told of the account switch before each
        // provider SDK is logged out. Google and Amazon take the stored context, while
        // LoginChecker takes the given activity.
        UserManager.getInstance().clear();
        LoginChecker.onSwitchAccount(activity);
        FacebookApi.getInstance().logOut();
        GoogleApi.getInstance().logOut(context);
        TwitterApi.getInstance().logOut();
        AmazonApi.getInstance().signOut(context);
    }

    @Override
    public boolean isViewAttached() {
        // A view counts as attached when it is non-null, and every result path checks this before
        // touching the view.
        return view != null;
    }

    private void executeLogin(Request request) {
        // The interactive paths use this overload, which always shows loading.
        executeLogin(request, true);
    }

    private void executeLogin(Request request,boolean showUi) {
        Logger.debug(tag, "executeLogin() is called");
        // Without a view no task starts. Because onFailure acts only while a view is attached,
        // neither UserManager nor any view is touched, and VIEW_DETACHED reaches no one.
        if (isViewAttached()) {
            if (showUi) {
                view.showLoading();
            }
            // Each call creates a new KeyTask with this presenter and the request and stores it in
            // loginTask. An earlier task is then out of onCancel's reach.
            loginTask = new KeyTask(this,request);
            loginTask.start();
        } else {
            onFailure(ErrorCodes.VIEW_DETACHED);
        }
    }

    @Override
    public void attachView(LoadingController view) {
        this.view = view;
    }

    @Override
    public void detachView(LoadingController view) {
        // The argument is ignored, and whichever view is attached is cleared.
        this.view = null;
    }
}
