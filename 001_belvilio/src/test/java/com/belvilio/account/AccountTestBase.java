/*
 * Drives the SDK's login window through its real views. initSdk clears the stored user, calls
 * UnlockSDK.init, and waits until the test server has received the login-type config. The helpers
 * open the window through UnlockSDK.login, type into UnlockEditText fields, click, and idle the
 * main looper after each step. Flows that stop on the welcome screen leave the game callback
 * unfired until its continue button is clicked.
 */
package com.belvilio.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belvilio.R;
import com.belvilio.SdkTestBase;
import com.belvilio.UnlockSDK;
import com.belvilio.sdk.Unlock;
import com.belvilio.sdk.control.DialogControl;
import com.belvilio.sdk.data.ErrorCodes;
import com.belvilio.sdk.data.UserManager;
import com.belvilio.sdk.view.dialog.LoginDialog;
import com.belvilio.sdk.view.dialog.TipsDialog;
import com.belvilio.stubs.server.AccountEndpoints;

import org.json.JSONObject;
import org.junit.Before;

import java.util.ArrayList;
import java.util.List;

/** Opens the login window through UnlockSDK and works its real views. */
public abstract class AccountTestBase extends SdkTestBase {

    /** What the game's login callback heard. */
    static class Heard implements Unlock.SdkCallback<String> {
        /**
         * Callback outcomes in arrival order: "ok", "error " followed by the code, or "cancel".
         */
        final List<String> events = new ArrayList<>();
        /**
         * The last success payload, a JSON user string parsed by user().
         */
        String data;

        @Override
        public void onSuccess(String data) {
            this.data = data;
            events.add("ok");
        }

        @Override
        public void onError(ErrorCodes.SdkError error) {
            events.add("error " + error.getCode());
        }

        @Override
        public void onCancel() {
            events.add("cancel");
        }

        JSONObject user() throws Exception {
            return new JSONObject(data);
        }
    }

    protected AccountEndpoints accounts;
    protected LoginDialog dialog;

    @Before
    public void initSdk() {
        // The user singleton outlives each test, so it is emptied before every test.
        UserManager.getInstance().clear();
        accounts = AccountEndpoints.of(server);
        UnlockSDK.init(activity, null);
        // init's config request completes off the main thread; the later idle runs whatever the
        // response posted.
        waitFor(() -> !server.calls("config.loginType").isEmpty());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    protected Heard login() {
        Heard heard = new Heard();
        UnlockSDK.login(activity, heard);
        // Taken after login so that the field refers to the window this call opened.
        dialog = LoginDialog.obtain(activity);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return heard;
    }

    /** Registers through the login window, stopping on the welcome screen. */
    protected Heard registerUntilWelcome(String email, String password) {
        Heard heard = login();
        click(dialog, R.id.login_register_tv);
        type(dialog, R.id.register_username_et, email);
        type(dialog, R.id.register_pwd_et, password);
        click(dialog, R.id.register_signup_btn);
        // Registration goes through the server, so the welcome screen is polled for while the
        // looper idles.
        waitForView(dialog, R.id.switchlogin_continue_bt);
        return heard;
    }

    protected Heard register(String email, String password) {
        Heard heard = registerUntilWelcome(email, password);
        // Continuing from the welcome screen delivers the success to the callback.
        click(dialog, R.id.switchlogin_continue_bt);
        return heard;
    }

    /** Logs in with the account form, stopping on the welcome screen. */
    protected Heard loginAs(String email, String password) {
        Heard heard = login();
        type(dialog, R.id.login_username_et, email);
        type(dialog, R.id.login_pwd_et, password);
        click(dialog, R.id.login_login_btn);
        waitForView(dialog, R.id.switchlogin_continue_bt);
        return heard;
    }

    protected TipsDialog tips() {
        return DialogControl.getInstance().findTipsDialog(activity);
    }

    /** Types into the input of an UnlockEditText, as the player does. */
    protected void type(Dialog d, int id, String text) {
        ViewGroup field = (ViewGroup) d.findViewById(id);
        // UnlockEditText creates its EditText in code without an id, so the child is found by
        // type. The setText also fires the field's text watcher.
        for (int i = 0; i < field.getChildCount(); i++) {
            if (field.getChildAt(i) instanceof EditText) {
                ((EditText) field.getChildAt(i)).setText(text);
            }
        }
    }

    protected void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        // Idles so that work posted by the click runs before the next step.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    protected void waitForView(Dialog d, int id) {
        waitFor(() -> d.findViewById(id) != null);
    }
}
