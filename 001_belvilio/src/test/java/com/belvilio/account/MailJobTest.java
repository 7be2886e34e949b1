/*
 * Drives the account dialog under Robolectric to check three things: mail-based password recovery,
 * binding a security mail, and sending feedback. Each test asserts on shown views, toasts or calls
 * recorded by the stub game server. The recovery tests register an account, log out and open the
 * login form, then reach the mail-code screen through retrievePasswordAfterAWrongOne. The code
 * typed in is read back with accounts.lastMailCode for the same address. The feedback dialog is
 * walked without view ids: collect flattens its view tree, and the static type fills the inner
 * EditText of each UnlockEditText.
 */
package com.belvilio.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belvilio.R;
import com.belvilio.UnlockSDK;
import com.belvilio.sdk.view.dialog.TipsDialog;
import com.belvilio.sdk.view.widget.UnlockEditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Password by mail code, security mail, feedback. */
public class MailJobTest extends AccountTestBase {

    /** Retrieve password is offered on the tip of a wrong password. */
    private void retrievePasswordAfterAWrongOne() {
        type(dialog, R.id.login_username_et, "ann@example.com");
        type(dialog, R.id.login_pwd_et, "forgot1");
        click(dialog, R.id.login_login_btn);
        // "forgot1" is not the registered password, so the login fails and a tips dialog appears;
        // its positive button is clicked only once the dialog is showing, and that click leads to
        // the mail-code screen the callers expect.
        waitFor(() -> tips() != null && tips().isShowing());
        click(tips(), R.id.tips_positive_btn);
    }

    @Test
    public void mailCodeThenNewPasswordThenLogin() throws Exception {
        register("ann@example.com", "secret1");
        UnlockSDK.logout(activity);

        login();
        retrievePasswordAfterAWrongOne();

        type(dialog, R.id.mailverificationcode_bindingemail_et, "ann@example.com");
        click(dialog, R.id.mailverificationcode_sendcode_btn);
        // The send counts as done only when the dialog holds a non-empty code token; the mailed
        // code is read only after that.
        waitFor(() -> dialog.getCodeToken() != null && !dialog.getCodeToken().isEmpty());
        type(dialog, R.id.mailverificationcode_vercode_et, accounts.lastMailCode("ann@example.com"));
        click(dialog, R.id.mailverificationcode_confirm_btn);
        waitForView(dialog, R.id.editnewpwd_confirmchange_btn);
        // The new-password screen must show the address the code was sent to.
        assertEquals("ann@example.com",
                ((TextView) dialog.findViewById(R.id.editnewpwd_bindingemail_tv)).getText().toString());

        type(dialog, R.id.editnewpwd_inputpassword_et, "newpass1");
        type(dialog, R.id.editnewpwd_confirmpassword_et, "newpass1");
        click(dialog, R.id.editnewpwd_confirmchange_btn);
        // After the change the dialog returns to the login form, and reaching the welcome screen's
        // continue button with "newpass1" shows that the new password took effect.
        waitForView(dialog, R.id.login_login_btn);

        type(dialog, R.id.login_username_et, "ann@example.com");
        type(dialog, R.id.login_pwd_et, "newpass1");
        click(dialog, R.id.login_login_btn);
        waitForView(dialog, R.id.switchlogin_continue_bt);
        click(dialog, R.id.switchlogin_continue_bt);
    }

    @Test
    public void codeFieldOpenOnReturnAndWrongCodeCanBeCorrected() throws Exception {
        register("ann@example.com", "secret1");
        UnlockSDK.logout(activity);
        login();
        retrievePasswordAfterAWrongOne();
        type(dialog, R.id.mailverificationcode_bindingemail_et, "ann@example.com");
        click(dialog, R.id.mailverificationcode_sendcode_btn);
        waitFor(() -> dialog.getCodeToken() != null && !dialog.getCodeToken().isEmpty());

        // Back to the login form and in again while the code's countdown runs.
        click(dialog, R.id.mailverificationcode_back_iv);
        retrievePasswordAfterAWrongOne();
        // Leaving and re-entering while the countdown runs must leave the code field enabled, so
        // the code already sent can still be typed.
        assertTrue(dialog.findViewById(R.id.mailverificationcode_vercode_et).isEnabled());

        type(dialog, R.id.mailverificationcode_vercode_et, "wrong1");
        click(dialog, R.id.mailverificationcode_confirm_btn);
        // A wrong code only raises the "wrong verification code" toast and keeps the screen, so
        // the correct code typed next still reaches the new-password screen.
        waitFor(() -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        type(dialog, R.id.mailverificationcode_vercode_et, accounts.lastMailCode("ann@example.com"));
        click(dialog, R.id.mailverificationcode_confirm_btn);
        waitForView(dialog, R.id.editnewpwd_confirmchange_btn);
    }

    @Test
    public void securityMailIsBoundWithItsCode() throws Exception {
        registerUntilWelcome("ann@example.com", "secret1");
        click(dialog, R.id.switchlogin_security_email_btn_ll);
        type(dialog, R.id.mailverificationcode_bindingemail_et, "ann.safe@example.com");
        click(dialog, R.id.mailverificationcode_sendcode_btn);
        // Here the send is confirmed by the success toast from the string resource rather than by
        // a code token.
        waitFor(() -> activity.getString(R.string.unlock_vercode_email_send_success).equals(ShadowToast.getTextOfLatestToast()));
        type(dialog, R.id.mailverificationcode_vercode_et, accounts.lastMailCode("ann.safe@example.com"));
        click(dialog, R.id.mailverificationcode_confirm_btn);
        waitForView(dialog, R.id.switchlogin_security_email_tv);
        assertEquals("ann.safe@example.com",
                ((TextView) dialog.findViewById(R.id.switchlogin_security_email_tv)).getText().toString().trim());
        click(dialog, R.id.switchlogin_continue_bt);

        // The next login brings the bound mail back from the server.
        UnlockSDK.logout(activity);
        Heard heard = loginAs("ann@example.com", "secret1");
        // After the next login the server already knows the bound mail, so the bind entry on the
        // welcome screen is GONE and the user data heard by the listener carries it as bind_mail.
        assertEquals(View.GONE, dialog.findViewById(R.id.switchlogin_security_email_btn_ll).getVisibility());
        click(dialog, R.id.switchlogin_continue_bt);
        assertEquals("ann.safe@example.com", heard.user().getString("bind_mail"));
    }

    @Test
    public void feedbackIsSent() throws Exception {
        UnlockSDK.feedback(activity);
        TipsDialog tips = tips();
        List<View> views = new ArrayList<>();
        collect(tips.getWindow().getDecorView(), views);
        for (View v : views) {
            // Each UnlockEditText takes the mail address through its inner EditText, and any other
            // EditText takes the problem text.
            if (v instanceof UnlockEditText) {
                type((ViewGroup) v, "ann@example.com");
            } else if (v instanceof EditText && !(v.getParent() instanceof UnlockEditText)) {
                ((EditText) v).setText("The shop does not open");
            }
        }
        // Every Button in the tree is clicked; the test then expects the dialog to close, and it
        // checks only the first problem.feedback call.
        for (View v : views) {
            if (v instanceof Button) {
                v.performClick();
            }
        }
        waitFor(() -> !tips.isShowing());
        // The server receives the text as problem_content and the address as email.
        assertEquals("The shop does not open", server.calls("problem.feedback").get(0).param("problem_content"));
        assertEquals("ann@example.com", server.calls("problem.feedback").get(0).param("email"));
        assertFalse(tips.isShowing());
    }

    /**
     * Depth-first, parent before children; an UnlockEditText is added but its children are not, so
     * its inner field is reached only through type(ViewGroup, String).
     */
    private static void collect(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup && !(view instanceof UnlockEditText)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Sets the text on every direct EditText child of the group; deeper descendants are not
     * reached, and a group without one is left unchanged.
     */
    private static void type(ViewGroup field, String text) {
        for (int i = 0; i < field.getChildCount(); i++) {
            if (field.getChildAt(i) instanceof EditText) {
                ((EditText) field.getChildAt(i)).setText(text);
            }
        }
    }
}
