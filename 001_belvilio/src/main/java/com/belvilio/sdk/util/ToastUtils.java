/*
 * Shows centered Android toasts from a string resource id, a resource name or plain text, and logs
 * each message. Every display path first checks whether it runs on the main looper. On the main
 * looper the toast is shown at once; otherwise it is posted to a Handler on the main looper. A
 * null context shows nothing: displayResToast returns before logging, while displayText still logs
 * the message.
 */
package com.belvilio.sdk.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.belvilio.sdk.ui2.ConfigUtils;
import com.belvilio.sdk.ui2.Logger;

/**
 * Description : ToastUtil
 */
public class ToastUtils {

    private static final String TAG = "ToastUtil";

    /**
     * 通过资源id显示自定义短toast
     *
     * @param messageId
     */
    public static void showResToast(Context context, int messageId) {
        // Uses the short duration.
        showResToast(context, messageId, false);
    }


    /**
     * 通过资源id显示自定义toast
     *
     * @param messageId
     * @param isLong
     */
    public static void showResToast(Context context, int messageId,
                                    boolean isLong) {

        displayResToast(context, messageId, isLong);

    }

    /**
     * 通过资源名字显示自定义short toast
     *
     * @param resStringName 资源名字
     */
    public static void showToastByResName(Context context, String resStringName) {
        // Uses the short duration.
        showToastByResName(context, resStringName, false);
    }

    /**
     * 通过资源名字显示自定义toast
     *
     * @param resStringName 资源名字
     * @param isLong
     */
    public static void showToastByResName(Context context, String resStringName,
                                          boolean isLong) {
        if (context == null) {
            return;
        }
        // Resolves the name to an id through ConfigUtils; getString throws
        // Resources.NotFoundException if that id names no string resource.
        final int resStringId = ConfigUtils.getStringId(context,resStringName);
        final Resources resources = context.getResources();
        final String msg = resources.getString(resStringId);
        displayText(context, msg, isLong);
    }

    private static boolean isMainThread(){
        boolean result;
        // Compares the main looper with this thread's looper. A thread without a looper gets null
        // from myLooper and counts as off the main thread.
        if(Looper.getMainLooper()==Looper.myLooper()){
            result = true;
        }else{
            result = false;
        }
        return result;
    }

    /**
     * display resource toast
     *
     * @param messageId
     */
    public static void displayResToast(Context context, int messageId,
                                       boolean isLong) {
        if (context == null) {
            return;
        }

        if (isMainThread()) {
            Toast toast = Toast.makeText(context, messageId,
                    isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            // CENTER gravity with zero x and y offsets places the toast in the middle of the
            // screen.
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }else{
            // Toasts are shown only on the main thread here, so from a worker thread the toast is
            // queued and appears after this method has returned.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(context, messageId,
                            isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });
        }
        // Logs on the calling thread right away, before a posted toast appears. getString throws
        // if the id is not a string resource.
        Logger.info(TAG, context.getString(messageId));

    }

    /**
     * show short time Toast
     *
     * @param message
     */
    public static void showText(Context context, String message) {
        // Uses the short duration.
        displayText(context, message, false);

    }


    /**
     * display text toast
     *
     * @param message
     * @param isLong
     */
    public static void displayText(Context context, String message,
                                   boolean isLong) {
        // The null check guards only the display, not the log call at the end.
        if (context != null) {
            if (isMainThread()) {
                Toast toast = Toast.makeText(context, message,
                        isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }else{
                // The message and flag are captured by the Runnable, so the posted toast shows the
                // text as it was at call time.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(context, message,
                                isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            }
        }
        // Runs even when context is null, so a message can be logged although no toast was shown.
        Logger.info(TAG, message);

    }

}
