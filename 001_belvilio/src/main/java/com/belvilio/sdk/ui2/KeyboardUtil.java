/*
 * Soft keyboard helpers for a given window: one hides the keyboard from the window's decor view,
 * and the other sets the window's soft input mode. Both ignore a null activity or window.
 */
package com.belvilio.sdk.ui2;

import android.app.Activity;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘：隐藏键盘，弹框窗口随键盘调整
 */
public class KeyboardUtil {

    public static void hideKeyboard(Activity activity, Window window) {
        if (activity == null || window == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The decor view's window token identifies which window's keyboard to hide. imm is
            // checked because getSystemService can return null.
            imm.hideSoftInputFromWindow(window.getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * The window pans so the focused input stays above the keyboard, which starts hidden.
     */
    public static void adjustWindow(Activity activity, Window window) {
        if (activity == null || window == null) {
            return;
        }
        // The adjust flag and the state flag sit in separate bit ranges of the mode, so OR-ing
        // them sets both.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }
}
