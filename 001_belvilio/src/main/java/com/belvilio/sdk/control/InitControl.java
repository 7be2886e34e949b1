/*
 * Runs SDK start-up and the one-time device reports. init logs the locale, derives extraDir from
 * the package name, runs ShiftHelper and sends an init report until the server accepts it. It then
 * resets the auto-login flag, stores the SDK version and hands off to LoginChecker,
 * AdjustEventHelper and StartupControl. activate sends an activation report gated by its own
 * preferences flag. Both reports go through reportAsync, which runs the HTTP call on a
 * BackgroundTask and maps the reply to the callback.
 */
package com.belvilio.sdk.control;

import android.content.Context;
import android.text.TextUtils;

import com.belvilio.UnlockInterface;
import com.belvilio.UnlockSDK;
import com.belvilio.rely.RelyUtil;
import com.belvilio.sdk.config.SdkConstants;
import com.belvilio.sdk.data.ErrorCodes;
import com.belvilio.sdk.data.request.ServerResponse;
import com.belvilio.sdk.data.request.Request;
import com.belvilio.sdk.data.request.report.ActivateRequest;
import com.belvilio.sdk.data.request.report.InitRequest;
import com.belvilio.sdk.shift.ShiftHelper;
import com.belvilio.sdk.task.BackgroundTask;
import com.belvilio.sdk.task.Task;
import com.belvilio.sdk.task.TaskCallback;
import com.belvilio.sdk.thirdparty.adjust.AdjustEventHelper;
import com.belvilio.sdk.thirdparty.facebook.keyhash.KeyHashHelper;
import com.belvilio.sdk.util.HttpUtils;
import com.belvilio.sdk.util.PrefsUtils;
import com.belvilio.sdk.ui2.Logger;

import java.util.Locale;

public class InitControl {

    /**
     * Appends "-" plus the script only when one exists; for example, language "zh" with script
     * "Hant" gives "zh-Hant". The method only logs and changes no state.
     */
    private static void logLocale() {
        String language = Locale.getDefault().getLanguage();
        String script = RelyUtil.getLocaleScript();

        String languageCode = language + (TextUtils.isEmpty(script) ? "" : "-" + script);

        Logger.info("Locale", "getLanguage = " + language);
        Logger.info("Locale", "getScript = " + script);
        Logger.info("Locale", "LanguageCode = " + languageCode);
        Logger.info("Locale", "LanguageDefault = " + Locale.getDefault());
    }


    /**
     * The locale is logged even for a null context. Every step after the null check needs the
     * context.
     */
    public static void init(Context context) {
        logLocale();
        if (context == null) {
            return;
        }
        String packageName = context.getPackageName();
        // Replaces the gamePackage text inside sdkDir with this app's package name. With an empty
        // package name, extraDir keeps its previous value. This uses the SdkConstants values as
        // they stand before ShiftHelper.runShiftTask runs below.
        if (!TextUtils.isEmpty(packageName)) {
            SdkConstants.extraDir = SdkConstants.sdkDir.replace(SdkConstants.gamePackage, packageName);
        }
        Logger.info("SDCARD_GAME_DIRECTORY = " + SdkConstants.extraDir);
        ShiftHelper.runShiftTask(context);
        // FirstGame defaults to true and is cleared only in onSuccess. A failed or cancelled
        // report is therefore sent again on the next init. init does not wait for the report to
        // finish.
        if (PrefsUtils.getBoolean(context, "FirstGame", true)) {
            Logger.debug("init the device is called");
            reportAsync(new InitRequest(context), new UnlockInterface.Callback<ServerResponse>() {
                @Override
                public void onSuccess(ServerResponse data) {
                    PrefsUtils.putBoolean(context, "FirstGame", false);
                }

                @Override
                public void onFail(int code, String message) {

                }

                @Override
                public void onCancel() {

                }
            });
        }
        // Reset to false on every init, before LoginChecker runs below.
        PrefsUtils.putBoolean(context, "AutoLoginComplete", false);
        putSdkVersion(context);
        Logger.info("KeyHashes = " + KeyHashHelper.getKeyHash(context));

        // These three run after the directory and shift setup above.
        LoginChecker.checkLogin(context);
        AdjustEventHelper.init(context);
        StartupControl.init(context);
    }

    /**
     * An empty or null response is reported as RESPONSE_NULL. Otherwise ServerResponse decides
     * success, and the raw string is handed to ServerResponse.
     */
    private static void reportAsync(final Request request, final UnlockInterface.Callback<ServerResponse> callback) {
        Logger.debug("InitControl reportAsync() is called");
        new BackgroundTask<String>().execute(new Task() {
            @Override
            public Object run() {
                return requestString();
            }

            private String requestString() {
                return HttpUtils.request(request);
            }
        }, new TaskCallback<String>() {

            @Override
            public void onResult(String result) {
                // The reply string is parsed twice: once to test success, and again for the object
                // handed to onSuccess.
                if (TextUtils.isEmpty(result)) {
                    callback.onFail(ErrorCodes.RESPONSE_NULL.getCode(), ErrorCodes.RESPONSE_NULL.getMessage());
                    return;
                }
                ServerResponse loginResult = new ServerResponse(result);
                if (loginResult.isSuccess()) {
                    callback.onSuccess(new ServerResponse(result));
                } else {
                    ErrorCodes.SdkError sdkError = loginResult.getError();
                    callback.onFail(sdkError.getCode(), sdkError.getMessage());
                }
            }

            // A cancelled BackgroundTask reaches the caller as onCancel, not onFail.
            @Override
            public void onCancelled() {
                callback.onCancel();
            }
        });

    }

    public static void updateConstants(String info) {
        if (info.startsWith("https://api.")) {
            Logger.info("ShiftHelper", "upDateConstant -> success");
            // extraDir is not recomputed here. init derives it from sdkDir and gamePackage as they
            // stand when init reaches that step.
            SdkConstants.aesKey = ShiftHelper.sdkFileKey;
            SdkConstants.gameDir = ShiftHelper.sdCardBaseDir;
            SdkConstants.gamePackage = ShiftHelper.sdkPackageName;
            SdkConstants.sdkDir = ShiftHelper.sdkDirectory;

            SdkConstants.guestOpenIdKey = "unlock_sdk_guest_openid";
            SdkConstants.accountInfoKey = "unlock_sdk_accountinfo";
            SdkConstants.googleOrderKey = "unlock_sdk_googleorder";
            SdkConstants.logKey = "unlock_sdk_log";

        } else {
            Logger.error("ShiftHelper", "upDateConstant -> ignore");
        }
    }

    /**
     * A null context returns silently. FirstLogin defaults to true. After a successful report,
     * FirstLogin is cleared and ActiveTime is set to the start of today in milliseconds, so the
     * report repeats on each call until it is accepted once.
     */
    public static void activate(Context context) {
        if (context == null) {
            return;
        }
        if (PrefsUtils.getBoolean(context, "FirstLogin", true)) {
            Logger.debug("active the device is called");
            reportAsync(new ActivateRequest(context), new UnlockInterface.Callback<ServerResponse>() {
                @Override
                public void onSuccess(ServerResponse data) {
                    PrefsUtils.putBoolean(context, "FirstLogin", false);
                    PrefsUtils.putLong(context, "ActiveTime", AdjustEventHelper.getTodayStartMillis());
                }

                @Override
                public void onFail(int code, String message) {

                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            Logger.info("非应用安装后首次拉起登录窗口，不调用 Active接口");
        }
    }



    /**
     * Logs only when putInt reports that the value was stored.
     */
    private static void putSdkVersion(Context context) {
        if (PrefsUtils.putInt(context, "NewestSdkVersion", UnlockSDK.SDK_VERSION_PACKAGE)) {
            Logger.info("SdkVersion put success -> 7306");
        }
    }
}
