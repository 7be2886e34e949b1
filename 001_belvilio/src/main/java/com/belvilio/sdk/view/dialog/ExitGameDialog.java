/*
 * Shows the exit-game prompt for an activity and turns each player choice into one callback
 * followed by dismissal. obtain looks up the dialog registered for the activity in DialogControl,
 * and builds and registers a new one only when none is found. setCallback must come next, because
 * it stores the callback and builds the layout. Confirm, return and cancel each call their
 * matching callback method when one is set, and then dismiss.
 */
package com.belvilio.sdk.view.dialog;

import android.app.Activity;

import com.belvilio.UnlockInterface;
import com.belvilio.sdk.base.BaseDialog;
import com.belvilio.sdk.control.DialogControl;
import com.belvilio.sdk.ui2.Logger;
import com.belvilio.sdk.view.layout.ExitGameLayout;

/**
 * 退出游戏界面弹框
 *
 */
public class ExitGameDialog extends BaseDialog {

    private ExitGameLayout layout;

    private UnlockInterface.ExitGameCallback exitGameCallback;

    private ExitGameDialog(Activity context) {
        super(context);
        setCanceledOnTouchOutside(false);
    }

    public static ExitGameDialog obtain(Activity context) {
        ExitGameDialog dialog  = DialogControl.getInstance().findExitGameDialog(context);
        if (dialog == null) {
            dialog = new ExitGameDialog(context);
            DialogControl.getInstance().addExitGameDialog(dialog);
        }
        return dialog;
    }

    public ExitGameDialog setCallback(UnlockInterface.ExitGameCallback callback) {
        this.exitGameCallback = callback;
        initView();
        return this;
    }

    @Override
    protected void initView() {
        showLayout();
    }

    /**
     * The checked flag goes to onReturnGame unchanged.
     */
    public void returnGame(boolean checked) {
        if (exitGameCallback != null) {
            exitGameCallback.onReturnGame(checked);
        }
        dismiss();
    }

    @Override
    public void onReShow() {
        Logger.debug("ExitGameDialog onReShow()");
    }

    @Override
    public void onHide() {
        Logger.debug("ExitGameDialog onHide() isShowing = "+isShowing());
        // Being hidden while visible counts as a cancel, so the callback gets onCancel and the
        // dialog is dismissed rather than kept for a later reshow.
        if(isShowing()) {
            cancelExit();
        }
    }

    public void showLayout() {
        // The layout is built once and reused, but initDialog runs on every call.
        if (layout == null) {
            layout = new ExitGameLayout(this, activity);
        }
        layout.initDialog(this);
    }

    //点击确定退出游戏
    public void exitGame() {
        if (exitGameCallback != null) {
            exitGameCallback.onExitGame();
        }
        dismiss();
    }

    //点击取消 / 返回键
    public void cancelExit() {
        if (exitGameCallback != null) {
            exitGameCallback.onCancel();
        }
        dismiss();
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the callback still gets onCancel.
        super.onBackPressed();
        cancelExit();
    }
}
