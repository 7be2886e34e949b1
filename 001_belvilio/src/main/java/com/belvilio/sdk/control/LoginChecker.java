/*
 * Manages the stored record of the last successful login type and decides whether automatic login
 * may use it. A flag above 0 with no AutoLoginComplete mark allows it, and a failure of that type,
 * an account switch or a missing user id writes 0. loadLoginTypes separately fetches which login
 * types the server enables and copies them into static SdkConstants flags.
 */
package com.belvilio.sdk.control;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.belvilio.sdk.config.SdkConstants;
import com.belvilio.sdk.config2.LoginStore;
import com.belvilio.sdk.data.request.ConfigRequests;
import com.belvilio.sdk.task.BackgroundTask;
import com.belvilio.sdk.task.Task;
import com.belvilio.sdk.task.TaskCallback;
import com.belvilio.sdk.ui2.Logger;
import com.belvilio.sdk.util.HttpUtils;
import com.belvilio.sdk.util.PrefsUtils;

/**
 * 自动登录的判断：上次成功登录的方式（LoginSuccessFlag）在本次启动中只自动登录一次
 */
public class LoginChecker {

    private static final String TAG = "LoginChecker";

    /**
     * 启动时检查上次登录记录：没有用户id的登录方式无法再自动登录，清除之
     */
    public static void checkLogin(Context context) {
        int flag = LoginStore.getLoginSuccessFlag(context);
        Logger.info(TAG, "checkLogin -> LoginSuccessFlag = " + flag);
        // Flag 0 already means no record, so only a recorded login with an empty user id is
        // cleared. TextUtils.isEmpty treats null and "" alike.
        if (flag != 0 && TextUtils.isEmpty(LoginStore.getLastLoginUserId(context))) {
            clearLoginFlag(context);
        }
    }

    public static boolean canAutoLogin(Activity activity) {
        // Both conditions must hold. A flag of 0 returns false whatever the mark says, and a
        // positive flag still returns false once AutoLoginComplete is true.
        return LoginStore.getLoginSuccessFlag(activity) > 0
                && !PrefsUtils.getBoolean(activity, "AutoLoginComplete", false);
    }

    /**
     * 上次的登录方式登录失败后不再自动登录
     */
    public static void onLoginFailed(Context context, int loginType) {
        // The check uses an exact match. For example, with flag 2 stored, a failure of type 3
        // leaves the record untouched, while a failure of type 2 clears it.
        if (LoginStore.getLoginSuccessFlag(context) == loginType) {
            clearLoginFlag(context);
        }
    }

    public static void onSwitchAccount(Activity activity) {
        // Clears the record unconditionally, unlike onLoginFailed.
        clearLoginFlag(activity);
    }

    /**
     * 登录方式设置：服务器的login_type_data决定登录界面显示哪些登录图标；请求结束（成功或失败）后执行done
     */
    public static void loadLoginTypes(final Context context, final Runnable done) {
        new BackgroundTask<String>().execute(new Task() {
            @Override
            public Object run() {
                return HttpUtils.request(new ConfigRequests.LanguageRequest(context));
            }
        }, new TaskCallback<String>() {
            @Override
            public void onResult(String result) {
                ConfigRequests.LoginTypeResponse response = new ConfigRequests.LoginTypeResponse(result);
                // When the response is invalid, the six SdkConstants flags keep whatever values
                // they already had, and only the error is logged.
                if (!response.isValid()) {
                    Logger.error(TAG, "loginType fail -> " + response.getError());
                } else {
                    // All six flags are replaced together from the same response.
                    SdkConstants.facebookLoginEnabled = response.isFacebookLogin();
                    SdkConstants.googleLoginEnabled = response.isGoogleLogin();
                    SdkConstants.twitterLoginEnabled = response.isTwitterLogin();
                    SdkConstants.guestLoginEnabled = response.isGuestLogin();
                    SdkConstants.wechatLoginEnabled = response.isWechatLogin();
                    SdkConstants.amazonLoginEnabled = response.isAmazonLogin();
                }
                // done runs after a valid response, after an invalid one and on cancellation. A
                // caller therefore cannot tell success from failure through it.
                done.run();
            }

            @Override
            public void onCancelled() {
                done.run();
            }
        });
    }

    private static void clearLoginFlag(Context context) {
        Logger.info(TAG, "clear LoginSuccessFlag");
        // Writes 0, the value that checkLogin and canAutoLogin both treat as no recorded login.
        PrefsUtils.putInt(context, "LoginSuccessFlag", 0);
    }
}
