/*
 * Runs Android runtime permission requests for an activity and reports each outcome to an SDK
 * callback stored per request code. requestPermissions validates the code and arguments. It stores
 * the permissions, rationale, forbid flag and callback in static SparseArrays keyed by that code,
 * then startPermissionRequest either succeeds at once, shows a rationale dialog, or asks the
 * system. The system answer passed to handleRequestPermissionsResult is split into granted and
 * denied lists. Success fires only when every stored permission for the code is held; a denial
 * leads to a permission tip dialog and, when no rationale applies, a settings tip. The success,
 * cancel and plain error paths remove the stored callback before invoking it.
 */
package com.belvilio.sdk.control;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Size;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.SparseArray;

import com.belvilio.R;
import com.belvilio.sdk.Unlock;
import com.belvilio.sdk.data.ErrorCodes;
import com.belvilio.sdk.init.GrantNotifier;
import com.belvilio.sdk.ui2.Logger;
import com.belvilio.sdk.view.dialog.TipsDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Description Android6.0 Permission Utils
 */

public class PermissionControl {
    /**
     * Tag passed to every Logger call in this class.
     */
    protected static final String LOG_TAG = "PermissionControl";

    /**
     * Codes 7100 to 7103 are accepted by requestPermissions alongside any code above 10000; only
     * 7100 gets a default rationale, built from the splash action string, when the caller passes
     * none.
     */
    public static final int REQUEST_CODE_SPLASH = 7100;

    public static final int REQUEST_CODE_ALT_ONE = 7101;

    public static final int REQUEST_CODE_ALT_TWO = 7102;

    public static final int REQUEST_CODE_ALT_THREE = 7103;

    public static final int REQUEST_CODE_EXTRA = 7534;

    /**
     * Per-request state keyed by request code. All four maps are created lazily by
     * requestPermissions, so readers null-check them first; the stored permissions decide whether
     * a whole request counts as granted.
     */
    private static SparseArray<String[]> pendingPermissions;

    /**
     * Callback per pending request; while present it marks the code as in flight for immediate
     * requests.
     */
    private static SparseArray<Unlock.SdkCallback<String>> pendingCallbacks;

    /**
     * Rationale text saved for each accepted request.
     */
    private static SparseArray<String> pendingRationales;

    /**
     * Forbid flag per request, read back in handlePermissionsDenied and handed to both tip
     * dialogs.
     */
    private static SparseArray<Boolean> pendingFlags;

    /**
     * Same entries as DEFAULT_PERMISSIONS; INTERNET matches no case in buildRationaleMessage, so
     * only storage can add a group description.
     */
    public static final String[] BASIC_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET,
    };

    /**
     * 默认需要的权限
     */
    public static final String[] DEFAULT_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET,
    };

    // 音视频
    public static final String[] MEDIA_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
    };

    /**
     * Only logs the activity result; it does not touch the pending maps or callbacks.
     */
    public static void logActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
        Logger.debug(LOG_TAG, "onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode + " Intent = " + (data != null ? data.toString() : "null"));
    }

    /**
     * 清理回调
     *
     * @param requestCode
     */
    public static void cancelCallback(int requestCode) {
        // The callback is removed before onCancel, so a repeated cancel for the same code does
        // nothing; the stored permissions, rationale and flag for the code stay in place.
        Logger.info(LOG_TAG, "onCallbackCancel " + requestCode);
        // Maps stay null until the first requestPermissions call.
        if (pendingCallbacks == null) {
            return;
        }
        Unlock.SdkCallback<String> cb = pendingCallbacks.get(requestCode);
        if (cb != null) {
            pendingCallbacks.remove(requestCode);
            cb.onCancel();
        }
    }

    /**
     * 处理系统权限回调 具体实现方法
     */
    public static void handleRequestPermissionsResult(final Activity act, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Builds a log line such as "requestCode = 7100 permissions = a,b  grantResults = 0,-1 ".
        // The trailing comma of each list is overwritten with a space; an empty list leaves the
        // buffer ending in a space, so "null " is appended instead.
        StringBuffer info = new StringBuffer();
        info.append("onRequestPermissionsResult ");
        // Logs only the prefix here; the full text is logged once both lists are appended.
        Logger.debug(LOG_TAG, info.toString());
        info.append("requestCode = " + requestCode + " permissions = ");
        for (String perm : permissions) {
            info.append(perm + ",");
        }
        if (info.charAt(info.length() - 1) == ',') {
            info.setCharAt(info.length() - 1, ' ');
        } else {
            info.append("null ");
        }
        info.append(" grantResults = ");
        for (int rst : grantResults) {
            info.append(rst + ",");
        }
        if (info.charAt(info.length() - 1) == ',') {
            info.setCharAt(info.length() - 1, ' ');
        } else {
            info.append("null ");
        }
        Logger.debug(LOG_TAG, info.toString());

        // Splits by index, so grantResults must be at least as long as permissions. cantCareList
        // collects granted entries and needCareList collects denied ones.
        List<String> cantCareList = new ArrayList<>();
        List<String> needCareList = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                cantCareList.add(permission);
            } else {
                needCareList.add(permission);
            }
        }
        // GrantNotifier is told once per result when at least one permission was granted. Granted
        // handling runs first; on a mixed result it finds the stored set incomplete and does not
        // succeed, leaving the denied path to report.
        if (!cantCareList.isEmpty()) {
            GrantNotifier.onGranted(act);
            handlePermissionsGranted(act, requestCode, cantCareList);

        }

        if (!needCareList.isEmpty()) {
            handlePermissionsDenied(act, requestCode, needCareList);
        }
        // An interrupted request comes back with empty arrays and counts as cancelled.
        if (permissions.length == 0) {
            cancelCallback(requestCode);
        }
    }

    /**
     * Returns true if a rationale should be shown for at least one permission in the list.
     *
     * @param act
     * @param deniedPermissions
     * @return
     */
    public static boolean shouldShowRationale(Activity act, @NonNull List<String> deniedPermissions) {
        // Returns true on the first permission the system would explain; a null or empty list
        // gives false. By Android's contract the system call is false after a "don't ask again"
        // denial, which handlePermissionsDenied uses to choose the settings tip.
        if (deniedPermissions != null) {
            for (String permission : deniedPermissions) {
                if (act.shouldShowRequestPermissionRationale(permission)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Check if the calling context has a set of permissions.
     *
     * @param context     the calling context.
     * @param permissions one ore more permissions, such as {@link Manifest.permission#CAMERA}.
     * @return true if all permissions are already granted, false if at least one permission is not
     * yet granted.
     *
     */
    public static boolean hasPermissions(@NonNull Context context, @NonNull @Size(min = 1L) String... permissions) {
        // Below Android M permissions are granted at install, so every check passes; this also
        // keeps startPermissionRequest from reaching Activity.requestPermissions, which needs M.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Logger.warn(LOG_TAG, "hasPermissions: API version < M, returning true by default");
            return true;
        }
        // A null context is rejected only on M and above, since the version check returns first.
        if (context == null)
            throw new IllegalArgumentException("Can't check permissions for null context");
        // A null array, as returned for a request code with nothing stored, counts as all granted.
        if (permissions != null) {
            for (String perm : permissions) {
                // Stops at the first permission not yet granted.
                if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Builds dialog text naming the permission groups still missing. Each ungranted permission
     * maps to a group string; the list keeps first-seen order without duplicates, and permissions
     * with no case, such as INTERNET, add nothing.
     */
    public static String buildRationaleMessage(Context context, int resId, String[] permissions) {

        String permissionDesc = "";
        List<Integer> permissionDescList = new ArrayList<>();
        if (permissions != null) {
            for (String permission : permissions) {
                // Granted permissions are skipped, so below Android M, where every check passes,
                // the description is always empty.
                if (!hasPermissions(context, permission)) {
                    switch (permission) {

                        case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                        case Manifest.permission.READ_EXTERNAL_STORAGE:
                            if (!permissionDescList.contains(R.string.unlock_permission_storage)) {
                                permissionDescList.add(R.string.unlock_permission_storage);
                            }
                            break;

                        case Manifest.permission.READ_CALENDAR:
                        case Manifest.permission.WRITE_CALENDAR:
                            if (!permissionDescList.contains(R.string.unlock_permission_calendar)) {
                                permissionDescList.add(R.string.unlock_permission_calendar);
                            }
                            break;

                        case Manifest.permission.CAMERA:
                            if (!permissionDescList.contains(R.string.unlock_permission_camera)) {
                                permissionDescList.add(R.string.unlock_permission_camera);
                            }
                            break;

                        case Manifest.permission.BODY_SENSORS:
                            if (!permissionDescList.contains(R.string.unlock_permission_sensor)) {
                                permissionDescList.add(R.string.unlock_permission_sensor);
                            }
                            break;

                        case Manifest.permission.READ_PHONE_STATE:
                        case Manifest.permission.CALL_PHONE:
                        case Manifest.permission.READ_CALL_LOG:
                        case Manifest.permission.ADD_VOICEMAIL:
                        // The two voicemail permissions are matched as literal strings.
                        case "com.android.voicemail.permission.READ_VOICEMAIL":
                        case "com.android.voicemail.permission.WRITE_VOICEMAIL":
                        case Manifest.permission.USE_SIP:
                        case Manifest.permission.PROCESS_OUTGOING_CALLS:
                            if (!permissionDescList.contains(R.string.unlock_permission_phone)) {
                                permissionDescList.add(R.string.unlock_permission_phone);
                            }
                            break;

                        case Manifest.permission.SEND_SMS:
                        case Manifest.permission.RECEIVE_SMS:
                        case Manifest.permission.READ_SMS:
                        case Manifest.permission.RECEIVE_WAP_PUSH:
                        case Manifest.permission.RECEIVE_MMS:
                            if (!permissionDescList.contains(R.string.unlock_permission_sms)) {
                                permissionDescList.add(R.string.unlock_permission_sms);
                            }
                            break;

                        case Manifest.permission.RECORD_AUDIO:
                            if (!permissionDescList.contains(R.string.unlock_permission_microphone)) {
                                permissionDescList.add(R.string.unlock_permission_microphone);
                            }
                            break;

                        case Manifest.permission.ACCESS_FINE_LOCATION:
                        case Manifest.permission.ACCESS_COARSE_LOCATION:
                            if (!permissionDescList.contains(R.string.unlock_permission_location)) {
                                permissionDescList.add(R.string.unlock_permission_location);
                            }
                            break;

                        case Manifest.permission.READ_CONTACTS:
                        case Manifest.permission.WRITE_CONTACTS:
                        case Manifest.permission.GET_ACCOUNTS:
                        case Manifest.permission.GET_ACCOUNTS_PRIVILEGED:
                            if (!permissionDescList.contains(R.string.unlock_permission_contacts)) {
                                permissionDescList.add(R.string.unlock_permission_contacts);
                            }
                            break;

                    }
                }
            }
        }
        // Example: with CAMERA and RECORD_AUDIO missing, the description is one leading space
        // followed by the camera and microphone group names, each followed by a space; with
        // nothing missing it stays "".
        if (permissionDescList.size() > 0) {
            permissionDesc += " ";
            for (int descId : permissionDescList) {
                permissionDesc += context.getString(descId) + " ";
            }
        }
        // A positive resId selects the rationale template, filled with the reason text and then
        // the description. A resId of 0, as passed by handleError and handlePermissionsDenied,
        // selects the ask template with only the description.
        if (resId > 0) {
            String reasonMsg = context.getString(resId);
            return String.format(context.getString(R.string.unlock_permission_rationale), reasonMsg, permissionDesc);
        }
        return String.format(context.getString(R.string.unlock_permission_ask), permissionDesc);
    }

    /**
     * 处理已授予的权限
     *
     * @param act
     * @param requestCode
     * @param grantedPermissions
     */
    public static void handlePermissionsGranted(Activity act, int requestCode, @NonNull List<String> grantedPermissions) {
        // Uses the same log format as handleRequestPermissionsResult.
        StringBuffer info = new StringBuffer();
        info.append("onPermissionsGranted ");
        Logger.debug(LOG_TAG, info.toString());

        info.append("requestCode = " + requestCode + " perms = ");
        for (String perm : grantedPermissions) {
            info.append(perm + ",");
        }
        if (info.charAt(info.length() - 1) == ',') {
            info.setCharAt(info.length() - 1, ' ');
        } else {
            info.append("null ");
        }
        Logger.info(LOG_TAG, info.toString());
        // Success depends on the full stored set for the code, not on the list passed in, so
        // partial grants do not complete the request.
        if (pendingPermissions != null) {
            String[] permissions = pendingPermissions.get(requestCode);
            if (hasPermissions(act, permissions)) {
                // 鉴权通过
                handleSuccess(requestCode);
            }
        }
    }

    /**
     * Reports a failure for a request. NO_PERMISSION keeps the callback stored and hands it to a
     * permission tip dialog whose ask message names the stored permissions still missing. Any
     * other error removes the callback and calls onError. pendingPermissions is read without a
     * null check; its only caller reaches here from inside its own null check.
     */
    private static void handleError(Activity act, int requestCode, boolean forbid, ErrorCodes.SdkError error) {
        Logger.info(LOG_TAG, "onCallbackError " + requestCode);
        Unlock.SdkCallback<String> callback = null;
        if (pendingCallbacks != null) {
            callback = pendingCallbacks.get(requestCode);
        }
        if (ErrorCodes.NO_PERMISSION.getCode() == error.getCode()) {
            String message = buildRationaleMessage(act, 0, pendingPermissions.get(requestCode));
            TipsDialog.obtain(act).showPermissionTip(requestCode, pendingPermissions.get(requestCode), message, forbid, callback).show();
        } else if (callback != null) {
            pendingCallbacks.remove(requestCode);
            callback.onError(error);
        }
    }

    /**
     * 发起权限请求的接口 限制只有 activity 才可以发起
     *
     * @param act
     * @param requestCode
     * @param permissions
     * @param rationale
     * @param forbid      不再询问
     * @param callback
     * @param immediately 是否立即弹出权限回调
     */
    public static void requestPermissions(Activity act, int requestCode, String[] permissions, String rationale, boolean forbid, Unlock.SdkCallback<String> callback, boolean immediately) {
        // Creates the four maps on first use, so the lookups below never see null.
        if (pendingFlags == null) {
            pendingFlags = new SparseArray<>();
        }
        if (pendingRationales == null) {
            pendingRationales = new SparseArray<>();
        }
        if (pendingPermissions == null) {
            pendingPermissions = new SparseArray<>();
        }

        if (pendingCallbacks == null) {
            pendingCallbacks = new SparseArray<>();
        }

        // A non-immediate request drops any callback already stored for the code, replacing the
        // old request without notifying it.
        if (!immediately) {
            pendingCallbacks.remove(requestCode);
        }

        // For an immediate request, a callback still stored under this code means a request is in
        // flight. The new caller gets onCancel, and the existing request continues untouched.
        Unlock.SdkCallback<String> oldCallback = pendingCallbacks.get(requestCode);

        if (oldCallback != null) {
            String msg = "requestPermissions : requestCallback != null (Cancel)";
            Logger.info(LOG_TAG, msg, true);
            callback.onCancel();
            return;
        }

        // Each validation failure from here on reports TRANSFER_PARAM_ERROR to the caller's
        // callback and stores nothing.
        if (act == null) {
            String msg = "requestPermissions : act is null (INCORRECT_PARAMETERS)";
            Logger.error(LOG_TAG, msg, true);
            callback.onError(ErrorCodes.TRANSFER_PARAM_ERROR);
            return;
        }

        // Example: code 7101 with an empty rationale gets no default and fails the empty-rationale
        // check below. Code 10001 with an empty rationale gets the continue-game text instead.
        if (requestCode == REQUEST_CODE_SPLASH
                || requestCode == REQUEST_CODE_ALT_ONE
                || requestCode == REQUEST_CODE_ALT_TWO
                || requestCode == REQUEST_CODE_ALT_THREE) {
            // 框架内接口
            if (requestCode == REQUEST_CODE_SPLASH && TextUtils.isEmpty(rationale)) {
                rationale = buildRationaleMessage(act, R.string.unlock_permission_rationale_action_splasg, permissions);
            }
        } else if (requestCode > 10000) {
            // 外部接口
            if (TextUtils.isEmpty(rationale)) {
                rationale = buildRationaleMessage(act, R.string.unlock_permission_rationale_action_continue_game, permissions);
            }
        } else {
            String msg = "requestPermissions : requestCode must be greater than 10000 (INCORRECT_PARAMETERS)";
            Logger.error(LOG_TAG, msg, true);
            callback.onError(ErrorCodes.TRANSFER_PARAM_ERROR);
            return;
        }

        // Null permissions are checked only after the rationale is built; buildRationaleMessage
        // accepts a null array.
        if (permissions == null) {
            String msg = "requestPermissions : permissions is null (INCORRECT_PARAMETERS)";
            Logger.error(LOG_TAG, msg, true);
            callback.onError(ErrorCodes.TRANSFER_PARAM_ERROR);
            return;
        }

        if (TextUtils.isEmpty(rationale)) {
            String msg = "requestPermissions : rationale is Empty (INCORRECT_PARAMETERS)";
            Logger.error(LOG_TAG, msg, true);
            callback.onError(ErrorCodes.TRANSFER_PARAM_ERROR);
            return;
        }

        // State is stored before startPermissionRequest because an already granted request goes
        // straight to handlePermissionsGranted, which looks up the stored permissions and callback
        // by code.
        pendingFlags.put(requestCode, forbid);
        pendingRationales.put(requestCode, rationale);
        pendingPermissions.put(requestCode, permissions);
        pendingCallbacks.put(requestCode, callback);

        startPermissionRequest(act, requestCode, permissions, rationale, forbid, callback, immediately);
    }

    /**
     * Handle new permission request
     *
     * @param act
     * @param requestCode
     * @param permissions
     * @param rationale
     * @param forbid
     * @param callback
     */
    private static void startPermissionRequest(Activity act, int requestCode, String[] permissions, String rationale, boolean forbid, Unlock.SdkCallback<String> callback, boolean immediately) {
        Logger.debug(LOG_TAG, "requestTask : Check Request Permission requestCode = " + requestCode + " rationale = " + rationale);

        // Copies the array into a list for the granted and rationale helpers; a null array gives
        // an empty list.
        List<String> needCaredList = new ArrayList<>();
        if (permissions != null) {
            for (String perm : permissions) {
                needCaredList.add(perm);
            }
        }

        // When everything is already held, no prompt appears and the success callback fires
        // synchronously through handlePermissionsGranted.
        if (hasPermissions(act, permissions)) {
            Logger.debug(LOG_TAG, "requestTask : Have permission");
            handlePermissionsGranted(act, requestCode, needCaredList);
            return;
        }

        Logger.debug(LOG_TAG, "requestTask : Start Ask Request Permission");
        // The rationale dialog is used only for immediate requests where the system says an
        // explanation is due. Otherwise the system prompt is shown, and its answer reaches this
        // class only when the activity passes it to handleRequestPermissionsResult with the same
        // code.
        if (shouldShowRationale(act, needCaredList) && immediately) {
            TipsDialog.obtain(act).showPermissionTip(requestCode, permissions, rationale, forbid, callback).show();
        } else {
            act.requestPermissions(permissions, requestCode);
        }
    }

    /**
     * 处理系统权限回调 具体实现方法
     *
     * @param act
     * @param requestCode
     * @param deniedPermissions
     */
    public static void handlePermissionsDenied(Activity act, int requestCode, @NonNull List<String> deniedPermissions) {
        // Uses the same log format as handleRequestPermissionsResult.
        StringBuffer info = new StringBuffer();
        info.append("onPermissionsDenied ");
        Logger.debug(LOG_TAG, info.toString());
        info.append("requestCode = " + requestCode + " perms = ");
        for (String perm : deniedPermissions) {
            info.append(perm + ",");
        }
        if (info.charAt(info.length() - 1) == ',') {
            info.setCharAt(info.length() - 1, ' ');
        } else {
            info.append("null ");
        }
        Logger.info(LOG_TAG, info.toString());

        // Boolean.TRUE.equals treats a missing flag entry as false.
        boolean forbid = pendingFlags != null && Boolean.TRUE.equals(pendingFlags.get(requestCode));
        // Checks the whole stored set again; if any permission is still missing, handleError shows
        // the permission tip with the stored callback.
        if (pendingPermissions != null) {
            String[] permissions = pendingPermissions.get(requestCode);
            // 请求的权限未全部授予
            if (!hasPermissions(act, permissions)) {
                handleError(act, requestCode, forbid, ErrorCodes.NO_PERMISSION);
            }
        }

        if (act != null) {
            // 检测系统权限列表
            if (!shouldShowRationale(act, deniedPermissions)) {
                // When no denied permission would get a system rationale, as after "don't ask
                // again", a settings tip naming the denied groups is shown. This can follow the
                // permission tip from handleError for the same result.
                String[] permissions = new String[deniedPermissions.size()];
                for (int i = 0; i < permissions.length; i++) {
                    permissions[i] = deniedPermissions.get(i);
                }
                String message = buildRationaleMessage(act, 0, permissions);
                TipsDialog.obtain(act).showSettingsTip(requestCode, message, forbid).show();
            }
        }
    }


    /**
     * 回调成功
     *
     * @param requestCode
     */
    private static void handleSuccess(int requestCode) {
        // The callback is removed before onSuccess, so a second success for the same code does
        // nothing; the result value is always an empty string.
        Logger.info(LOG_TAG, "onCallbackSuccess " + requestCode);
        if (pendingCallbacks != null) {
            Unlock.SdkCallback<String> callback = pendingCallbacks.get(requestCode);
            if (callback != null) {
                pendingCallbacks.remove(requestCode);
                callback.onSuccess("");
            }
        }
    }

}
