/*
 * Tests guest login and the two ways a guest gets bound, following the login window from UnlockSDK
 * through the server calls. guestLogin taps play-now and stops on the binding-choice screen. Each
 * test checks both the user JSON handed to the game callback and the parameters the test server
 * recorded for the thirdLogin, bindRegister and bindLogin calls.
 */
package com.belvilio.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.widget.TextView;

import com.belvilio.R;
import com.belvilio.UnlockSDK;
import com.belvilio.sdk.data.UserManager;

import org.junit.Test;

/** Guest login, binding a guest to a new or an existing account. */
public class GuestJobTest extends AccountTestBase {

    private Heard guestLogin() {
        Heard heard = login();
        click(dialog, R.id.login_playnow_iv);
        // A guest login always lands on the binding-choice screen first; continue skips binding.
        waitForView(dialog, R.id.selectbinding_continue_bt);
        return heard;
    }

    @Test
    public void guestKeepsOneGuestAcrossLogins() throws Exception {
        Heard first = guestLogin();
        click(dialog, R.id.selectbinding_continue_bt);
        Heard second = guestLogin();
        click(dialog, R.id.selectbinding_continue_bt);

        // "4" is the user_type the payload carries for a guest.
        assertEquals("4", first.user().getString("user_type"));
        assertEquals(first.user().getString("user_id"), second.user().getString("user_id"));
        // The same guest_token is sent on both logins, so the device reuses its guest rather than
        // creating a new one.
        assertEquals(server.calls("user.thirdLogin").get(0).param("guest_token"),
                server.calls("user.thirdLogin").get(1).param("guest_token"));
    }

    @Test
    public void guestBoundToNewAccountKeepsItsUser() throws Exception {
        Heard guest = guestLogin();
        click(dialog, R.id.selectbinding_continue_bt);
        // Read after continuing, from the payload the game received.
        String guestId = guest.user().getString("user_id");

        Heard bound = guestLogin();
        // Choosing sign-up from the binding screen registers a new account tied to the guest.
        click(dialog, R.id.selectbinding_unlocksignup_rl);
        type(dialog, R.id.signupbinding_username_et, "ann@example.com");
        type(dialog, R.id.signupbinding_pwd_et, "secret1");
        click(dialog, R.id.signupbinding_signup_btn);
        waitForView(dialog, R.id.switchlogin_continue_bt);
        click(dialog, R.id.switchlogin_continue_bt);
        // The new account keeps the guest's user id, and its type becomes "1".
        assertEquals(guestId, bound.user().getString("user_id"));
        assertEquals("1", bound.user().getString("user_type"));
        // The bind request carries the guest's own user id.
        assertEquals(guestId, server.calls("user.bindRegister").get(0).param("user_id"));

        // The device's next guest is a new one, and the player is told the old one is bound.
        login();
        click(dialog, R.id.login_playnow_iv);
        waitFor(() -> tips() != null && tips().isShowing());
        // After binding, the next play-now gives a different user id and shows the already-bound
        // tip.
        assertNotEquals(guestId, UserManager.getInstance().getUserId());
        assertEquals(activity.getString(R.string.unlock_tips_content_already_binding_account),
                ((TextView) tips().findViewById(R.id.tips_content_tv)).getText().toString());
        // After dismissing the tip, switching to the account form and logging in with the bound
        // account returns the old guest id.
        click(tips(), R.id.tips_confirm_btn);
        click(dialog, R.id.switchlogin_switch_ll);
        type(dialog, R.id.login_username_et, "ann@example.com");
        type(dialog, R.id.login_pwd_et, "secret1");
        click(dialog, R.id.login_login_btn);
        waitForView(dialog, R.id.switchlogin_continue_bt);
        assertEquals(guestId, UserManager.getInstance().getUserId());
    }

    @Test
    public void guestBoundToExistingAccountBecomesThatAccount() throws Exception {
        String annId = register("ann@example.com", "secret1").user().getString("user_id");
        UnlockSDK.logout(activity);

        Heard bound = guestLogin();
        // Captured right after the guest login, before binding changes the current user.
        String guestId = UserManager.getInstance().getUserId();
        click(dialog, R.id.selectbinding_unlocksignup_rl);
        // From the sign-up binding page, this link opens the page for binding to an existing
        // account.
        click(dialog, R.id.signupbinding_login_tv);
        type(dialog, R.id.accountbinding_username_et, "ann@example.com");
        type(dialog, R.id.accountbinding_pwd_et, "secret1");
        click(dialog, R.id.accountbinding_login_btn);
        waitForView(dialog, R.id.switchlogin_continue_bt);
        click(dialog, R.id.switchlogin_continue_bt);
        // Binding to an existing account hands the game that account's id, while bindLogin is sent
        // with the guest's id.
        assertEquals(annId, bound.user().getString("user_id"));
        assertEquals(guestId, server.calls("user.bindLogin").get(0).param("user_id"));
    }

}
