/*
 * Sends game, ad, log and role reports to the server, and runs a background loop that reports
 * online time. Each report method builds a request, checks isValid, and passes the request to
 * reportLogInfoAsync or reportAsync. Those run the HTTP call on a BackgroundTask and turn the
 * reply string into success, failure or cancel. startRoleOnline and stopRoleOnline share the
 * static context, counter and reportThread, and a non-null context marks a running session. Most
 * callbacks ignore the outcome; reportGameRole forwards it, and queryRoleVip records it in
 * SdkData.
 */
package com.belvilio.sdk.control;

import android.content.Context;
import android.text.TextUtils;

import com.belvilio.UnlockInterface;
import com.belvilio.sdk.config2.LoginStore;
import com.belvilio.sdk.data.ErrorCodes;
import com.belvilio.sdk.data.SdkData;
import com.belvilio.sdk.data.request.ServerResponse;
import com.belvilio.sdk.data.request.Request;
import com.belvilio.sdk.data.request.AdsRequests.AdsEventRequest;
import com.belvilio.sdk.data.request.ConfigRequests.PushRequest;
import com.belvilio.sdk.data.request.GameEventRequests.GameEventRequest;
import com.belvilio.sdk.data.request.GameEventRequests.RoleInfoRequest;
import com.belvilio.sdk.data.request.GameEventRequests.ServerInfoRequest;
import com.belvilio.sdk.data.request.record.RecordScreenRequest;
import com.belvilio.sdk.data.request.report.BaseRequest;
import com.belvilio.sdk.data.request.report.FirebaseUserRequest;
import com.belvilio.sdk.data.request.report.GamRequest;
import com.belvilio.sdk.data.request.report.LogInfoRequest;
import com.belvilio.sdk.task.BackgroundTask;
import com.belvilio.sdk.task.Task;
import com.belvilio.sdk.task.TaskCallback;
import com.belvilio.sdk.thirdparty.adjust.AdjustApi;
import com.belvilio.sdk.thirdparty.adjust.AdjustEventHelper;
import com.belvilio.sdk.thirdparty.firebase.FirebaseApi;
import com.belvilio.sdk.util.HttpUtils;
import com.belvilio.sdk.ui2.Logger;

public class LogReportControl {
    /**
     * Set by startRoleOnline and cleared by stopRoleOnline. While it is null, the loop only
     * sleeps.
     */
    private static Context context;
    /**
     * The value -1 marks the first pass after a start. That pass reports the Adjust flag as true,
     * then increments the counter to 0, a multiple of REPORT_CYCLE, so the role is reported at
     * once. stopRoleOnline resets it to -1.
     */
    public static int counter = -1;
    private final static String TAG = "LogReportControl";
    /**
     * With 225 s sleeps, four passes take 900 s. Reports fall on passes 1, 5, 9 and so on, which
     * is every 15 minutes after the first report.
     */
    private static final int REPORT_CYCLE = 4;
    private static Thread reportThread;
    /**
     * Sleeps 225 s per pass and reports the role as online every REPORT_CYCLE passes.
     */
    private static Runnable reportTask = new Runnable() {
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                if (context != null) {
                    // The argument is true only on the first pass after a start, while counter is
                    // still -1.
                    AdjustEventHelper.reportOnlineOver90MinutesInDay(counter < 0);
                    if (++counter % REPORT_CYCLE == 0) {
                        // Resetting to 0 keeps the counter within 0..3 between passes instead of
                        // growing for the thread's lifetime. The report cadence stays the same.
                        counter = 0;
                        reportRoleOnline(context);
                    }
                }
                // An interrupt while sleeping is what ends the loop and the thread. A pass without
                // a context sleeps too.
                try {
                    Thread.sleep(225000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
    };


    /**
     * Acts only while a session runs. Interrupting a live thread ends its loop at the next sleep
     * or at the loop's top check. The field is cleared so a later start builds a new thread.
     * counter returns to -1, and the Adjust flag is reported false.
     */
    public static void stopRoleOnline() {
        if (context != null) {
            if (reportThread == null) {
                reportThread = new Thread(reportTask);
            }
            Logger.info("stopRoleOnlineHelper mThread.isAlive = "+reportThread.isAlive());
            if (reportThread.isAlive()) {
                reportThread.interrupt();
                Logger.info("stopRoleOnlineHelper mThread.interrupt = "+reportThread.isAlive());
                reportThread = null;
            }
            counter = -1;
            AdjustEventHelper.reportOnlineOver90MinutesInDay(false);
            context = null;
            Logger.error("stopRoleOnlineHelper success ");
        } else {
            Logger.error("stopRoleOnlineHelper fail ");
        }
    }


    /**
     * A second call before stopRoleOnline is ignored and logged. A Java thread can be started only
     * once, which is why stopRoleOnline nulls the field after interrupting a live thread.
     */
    public static void startRoleOnline(Context c) {
        if (context == null) {
            context = c;
            if (reportThread == null) {
                reportThread = new Thread(reportTask);
            }
            Logger.info("startRoleOnlineHelper mThread.isAlive = "+reportThread.isAlive());
            if (!reportThread.isAlive()) {
                reportThread.start();
                Logger.info("startRoleOnlineHelper mThread.start = "+reportThread.isAlive());
            }
            Logger.error("startRoleOnlineHelper success ");
        } else {
            Logger.error("startRoleOnlineHelper fail ");
        }
    }


    /**
     * Unlike the other report methods, an invalid request is not dropped. Its user id is replaced
     * with LoginStore's last login user id, and the request is sent without checking isValid
     * again.
     */
    public static void reportFirebaseUser(Context context, String userId) {
        FirebaseUserRequest request = new FirebaseUserRequest(context, userId);
        if (!request.isValid()) {
            Logger.error(TAG, "Report FireBase user id is Empty");
            String updateUserId = LoginStore.getLastLoginUserId(context);
            request.setUserId(updateUserId);
            Logger.info(TAG, "Report FireBase user id is updateUserId -> " + updateUserId);
        }
        reportLogInfoAsync(request, new UnlockInterface.Callback<ServerResponse>() {
            @Override
            public void onSuccess(ServerResponse data) {

            }

            @Override
            public void onFail(int code, String message) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Invalid requests are logged and dropped without any callback. The report methods below
     * follow the same pattern.
     */
    public static void reportRecordScreen(Context context, String event, int state, long startTime, long fileSize) {
        RecordScreenRequest request = new RecordScreenRequest(context, event, state, startTime, fileSize);
        if (!request.isValid()) {
            Logger.error(TAG, "Report RecordScreen user id is Empty");
            return;
        }
        reportLogInfoAsync(request, new UnlockInterface.Callback<ServerResponse>() {
            @Override
            public void onSuccess(ServerResponse data) {

            }

            @Override
            public void onFail(int code, String message) {

            }

            @Override
            public void onCancel() {

            }
        });
    }


    /**
     * Only this report method forwards the outcome, and success is passed on as an empty string,
     * dropping the response. An invalid request returns without calling callback, so callers must
     * not wait on it.
     */
    public static void reportGameRole(Context context, String eventType, final UnlockInterface.Callback<String> callback) {
        GameEventRequest request = new GameEventRequest(context, eventType);
        if (!request.isValid()) {
            Logger.error(TAG, "Report GameRole user id is Empty");
            return;
        }
        reportLogInfoAsync(request, new UnlockInterface.Callback<ServerResponse>() {
            @Override
            public void onSuccess(ServerResponse data) {
                callback.onSuccess("");
            }

            @Override
            public void onFail(int code, String message) {
                callback.onFail(code, message);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }


    /**
     * Fire-and-forget: the server reply is ignored.
     */
    public static void reportLogInfo(Context context, String logType, String logContent) {
        LogInfoRequest request = new LogInfoRequest(context, logType, logContent);
        if (!request.isValid()) {
            Logger.error(TAG, "Report LogInfo user id is Empty");
            return;
        }
        reportLogInfoAsync(request, new UnlockInterface.Callback<ServerResponse>() {
            @Override
            public void onSuccess(ServerResponse data) {

            }

            @Override
            public void onFail(int code, String message) {

            }

            @Override
            public void onCancel() {

            }
        });
    }


    public static void reportGam(Context context, String shareType, String gamName, int gamValue) {
        GamRequest request = new GamRequest(context, shareType, gamName, gamValue);
        if (!request.isValid()) {
            Logger.error(TAG, "Report Gam user id is Empty");
            return;
        }
        reportLogInfoAsync(request, new UnlockInterface.Callback<ServerResponse>() {
            @Override
            public void onSuccess(ServerResponse data) {

            }

            @Override
            public void onFail(int code, String message) {

            }

            @Override
            public void onCancel() {

            }
        });
    }


    /**
     * Fire-and-forget, like reportGam and reportLogInfo.
     */
    public static void reportAds(Context context, String adType, String adPosition, String adEvent, int adState) {
        AdsEventRequest request = new AdsEventRequest(context, adType, adPosition, adEvent, adState);
        if (!request.isValid()) {
            Logger.error(TAG, "Report Ads user id is Empty");
            return;
        }
        reportLogInfoAsync(request, new UnlockInterface.Callback<ServerResponse>() {
            @Override
            public void onSuccess(ServerResponse data) {

            }

            @Override
            public void onFail(int code, String message) {

            }

            @Override
            public void onCancel() {

            }
        });
    }


    /**
     * Same result handling as reportAsync, but typed for BaseRequest. An empty response becomes
     * RESPONSE_NULL, and ServerResponse decides success or the error.
     */
    private static void reportLogInfoAsync(final BaseRequest request, final UnlockInterface.Callback<ServerResponse> callback) {
        Logger.debug("LogInfoRequest reportAsync() is called");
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

            @Override
            public void onCancelled() {
                callback.onCancel();
            }
        });
    }


    /**
     * Same handling as reportLogInfoAsync but typed for Request. It is used by the role-vip,
     * role-online and push reports.
     */
    private static void reportAsync(final Request request, final UnlockInterface.Callback<ServerResponse> callback) {
        Logger.debug("LogReportControl reportAsync() is called");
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

            @Override
            public void onCancelled() {
                callback.onCancel();
            }
        });
    }

    /**
     * Runs only when SdkData holds all its data and the request is valid. Success sets
     * roleVipReady true and failure sets it false. Cancel leaves the flag unchanged.
     */
    public static void queryRoleVip(Context context) {
        Logger.debug("queryRoleVip come ");
        if (!SdkData.getInstance().isAllDataNotEmpty()) {
            Logger.error("RoleVipRequest AllDataNotEmpty false");
            return;
        }
        final ServerInfoRequest request = new ServerInfoRequest(context);
        if (!request.isValid()) {
            Logger.error(TAG, "query RoleVip user id is Empty");
            return;
        }
        reportAsync(request, new UnlockInterface.Callback<ServerResponse>() {
            @Override
            public void onSuccess(ServerResponse data) {
                SdkData.getInstance().setRoleVipReady(true);
            }

            @Override
            public void onFail(int code, String message) {
                SdkData.getInstance().setRoleVipReady(false);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * The user id sent depends on whether FirebaseUserRequest accepts an empty one. If isValid is
     * false, the last login user id is used.
     */
    public static void reportDefault(Context context) {
        reportFirebaseUser(context, "");
    }

    /**
     * Hands the Firebase push token to Adjust and sends the push id and token to the server.
     */
    public static void reportPushToken(Context context) {
        // The token reaches Adjust before, and independently of, the server request. A failed
        // request does not undo it.
        AdjustApi.getInstance().updatePushToken(FirebaseApi.getInstance().getPushToken());
        reportAsync(new PushRequest(context), new UnlockInterface.Callback<ServerResponse>() {
            @Override
            public void onSuccess(ServerResponse data) {
            }

            @Override
            public void onFail(int code, String message) {
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Called from the report loop's thread. It skips silently when SdkData is incomplete or the
     * request is invalid, and it ignores the reply. A missed report is retried only on the next
     * cycle, 15 minutes later.
     */
    private static void reportRoleOnline(Context context) {
        Logger.debug("RoleOnlineReport come ");
        if (!SdkData.getInstance().isAllDataNotEmpty()) {
            Logger.error("RoleOnlineReport AllDataNotEmpty false");
            return;
        }
        final RoleInfoRequest request = new RoleInfoRequest(context);
        if (!request.isValid()) {
            Logger.error(TAG, "Report OnlineRole user id is Empty");
            return;
        }
        reportAsync(request, new UnlockInterface.Callback<ServerResponse>() {
            @Override
            public void onSuccess(ServerResponse data) {
            }

            @Override
            public void onFail(int code, String message) {
            }

            @Override
            public void onCancel() {

            }
        });
    }
}
