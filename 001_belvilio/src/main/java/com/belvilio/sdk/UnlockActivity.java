/*
 * One manifest Activity that hosts several SDK screens. onCreate picks a BaseActivity delegate by
 * comparing the Intent action with each delegate class's simple name, and sets that delegate's
 * theme before super.onCreate. Later lifecycle, permission, result, focus and configuration
 * callbacks call super first and then the delegate. Back and key events reach the delegate before
 * the framework. An action that matches nothing closes the Activity at once.
 */
package com.belvilio.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.belvilio.sdk.base.BaseActivity;
import com.belvilio.sdk.thirdparty.facebook.FacebookUtilAct;
import com.belvilio.sdk.thirdparty.google.GoogleLoginAct;
import com.belvilio.sdk.ui2.SnackbarUtil;
import com.belvilio.sdk.util.InterfaceCheckLog;

/**
 * SDK的承载界面：按 Intent 的 action 创建对应的 BaseActivity 界面代理并转发生命周期；
 * action 为 check_interface 时显示接口调用参数，提示消失后关闭
 */
public class UnlockActivity extends Activity {

    /**
     * Stays null when no delegate matched, including for check_interface. Every forwarding method
     * checks for null first.
     */
    private BaseActivity delegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getIntent() or getAction() can yield null. Each comparison below calls equals on the
        // constant side, so a null action simply matches nothing and ends at finish().
        String action = getIntent() != null ? getIntent().getAction() : null;
        if (FacebookUtilAct.class.getSimpleName().equals(action)) {
            // setTheme has to run before super.onCreate so that the theme is in place before the
            // window and its views are created.
            setTheme(FacebookUtilAct.getThemeResId());
            delegate = new FacebookUtilAct(this);
        } else if (GoogleLoginAct.class.getSimpleName().equals(action)) {
            setTheme(GoogleLoginAct.getThemeResId());
            delegate = new GoogleLoginAct(this);
        } else if (InterfaceCheckLog.checkInterfaceAction.equals(action)) {
            // The platform's translucent, title-less theme lets the screen behind stay visible
            // under the message.
            setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        }
        super.onCreate(savedInstanceState);

        if (delegate != null) {
            // Runs after super.onCreate, so the delegate can already call setContentView on the
            // host.
            delegate.onCreate(savedInstanceState);
        } else if (InterfaceCheckLog.checkInterfaceAction.equals(action)) {
            // getStringExtra returns null when the extra is missing, and maxLines falls back to 1.
            SnackbarUtil.showFinishingSnackbar(this,
                    getIntent().getStringExtra(InterfaceCheckLog.parametersExtra),
                    getIntent().getIntExtra(InterfaceCheckLog.maxLinesExtra, 1),
                    SnackbarUtil.SnackbarStyle.STYLE_BLUE);
        } else {
            // Any other action closes at once, so this Activity never stays open without content.
            finish();
        }
    }

    @Override
    protected void onStart() {
        // This and the forwarders below all call super first and then the delegate.
        super.onStart();
        if (delegate != null) {
            delegate.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (delegate != null) {
            delegate.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (delegate != null) {
            delegate.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (delegate != null) {
            delegate.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (delegate != null) {
            delegate.onDestroy();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (delegate != null) {
            delegate.onRestart();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (delegate != null) {
            delegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (delegate != null) {
            delegate.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (delegate != null) {
            delegate.onWindowFocusChanged(hasFocus);
        }
    }

    /**
     * 有界面代理时返回键交给代理处理
     */
    @Override
    public void onBackPressed() {
        // When a delegate exists, super.onBackPressed is skipped entirely, so the Activity closes
        // on back only if the delegate finishes it.
        if (delegate != null) {
            delegate.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (delegate != null) {
            delegate.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The delegate sees the key first. Only when it returns false, as BaseActivity does by
        // default, does the framework handle the key.
        if (delegate != null && delegate.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
