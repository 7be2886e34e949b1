/*
 * Called once a permission is granted; reruns the ShiftHelper shift task with the given activity.
 */
package com.belvilio.sdk.init;

import android.app.Activity;

import com.belvilio.sdk.shift.ShiftHelper;
import com.belvilio.sdk.ui2.Logger;

/**
 * 获得权限后继续初始化中需要权限的工作：存储权限获得后重新执行数据转移任务
 */
public class GrantNotifier {

    public static void onGranted(Activity act) {
        Logger.debug("GrantNotifier", "onGranted -> runShiftTask");
        ShiftHelper.runShiftTask(act);
    }
}
