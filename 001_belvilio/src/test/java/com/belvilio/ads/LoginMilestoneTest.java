/*
 * Checks that the login-twice milestone Adjust event is tracked on the second login after
 * registering, and not at registration. tracked counts tracked events whose toString equals the
 * token, so the test compares counts against a baseline rather than absolute numbers.
 */
package com.belvilio.ads;

import static org.junit.Assert.assertEquals;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.belvilio.R;
import com.belvilio.UnlockSDK;
import com.belvilio.account.AccountTestBase;
import com.belvilio.sdk.config.SdkConstants;

import org.junit.Test;

/** A login milestone sends its Adjust event when the player reaches it. */
public class LoginMilestoneTest extends AccountTestBase {

    private int tracked(String token) {
        int count = 0;
        for (AdjustEvent event : Adjust.getTrackedEvents()) {
            count += event.toString().equals(token) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void secondLoginAfterActivationSendsLoginTwiceOnce() {
        // The token stays empty until the SDK loads it; waiting keeps tracked from counting
        // against an empty token.
        waitFor(() -> !SdkConstants.loginTwiceWithin5DaysToken.isEmpty());
        String token = SdkConstants.loginTwiceWithin5DaysToken;
        int before = tracked(token);

        login();
        click(dialog, R.id.login_register_tv);
        type(dialog, R.id.register_username_et, "mile@example.com");
        type(dialog, R.id.register_pwd_et, "secret1");
        click(dialog, R.id.register_signup_btn);
        waitForView(dialog, R.id.switchlogin_continue_bt);
        click(dialog, R.id.switchlogin_continue_bt);
        // Registering and continuing must add no milestone event.
        assertEquals(before, tracked(token));

        UnlockSDK.logout(activity);
        login();
        // No credentials are typed; the login uses what the form already holds after the
        // registration.
        click(dialog, R.id.login_login_btn);
        waitForView(dialog, R.id.switchlogin_continue_bt);
        click(dialog, R.id.switchlogin_continue_bt);
        // Exactly one more event: the second login reaches the milestone.
        assertEquals(before + 1, tracked(token));
    }
}
