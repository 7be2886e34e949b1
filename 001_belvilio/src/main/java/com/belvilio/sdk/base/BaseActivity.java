/*
 * Base for SDK screens hosted by UnlockActivity. Every callback is an empty default, so subclasses
 * override only what they need, and UnlockActivity can forward every callback without type checks.
 */
package com.belvilio.sdk.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * SDK界面代理基类：由 UnlockActivity 创建并转发生命周期，UnlockGameActivity 为承载它的 Activity
 */
public class BaseActivity {

    /**
     * Public and non-final. It holds the Activity passed in by the creator, which UnlockActivity
     * sets to itself.
     */
    public Activity UnlockGameActivity;

    public BaseActivity(Activity host) {
        this.UnlockGameActivity = host;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onRestart() {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onBackPressed() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false means the key was not handled, so UnlockActivity passes it on to the
        // framework.
        return false;
    }
}
