/*
 * Covers SDK startup: the init report to user.init, its retry after a failed send, the
 * availability listener answering even when config.loginType returns an error, and TipsDialog
 * following the game activity's lifecycle. Each test runs init itself, and the stub server answers
 * from handlers registered by method name.
 */
package com.belvilio.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belvilio.SdkTestBase;
import com.belvilio.UnlockSDK;
import com.belvilio.sdk.config.SdkConstants;
import com.belvilio.sdk.util.PrefsUtils;
import com.belvilio.sdk.view.dialog.TipsDialog;
import com.belvilio.stubs.server.GameServer;

import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.atomic.AtomicBoolean;

public class StartupTest extends SdkTestBase {

    @Test
    public void initReportsOnceAndAnswersTheListener() {
        AtomicBoolean available = new AtomicBoolean();
        UnlockSDK.init(activity, available::set);
        // Startup is taken as done only when the listener says available, the FirstGame flag has
        // been cleared and the Adjust tokens are loaded.
        waitFor(() -> available.get() && !PrefsUtils.getBoolean(app, "FirstGame", true) && !SdkConstants.fiveLoginsInDayToken.isEmpty());
        assertEquals(GAME_ID, server.calls("user.init").get(0).param("game_id"));

        UnlockSDK.init(activity, null);
        // The second init fetches the Adjust tokens again; waiting for that second fetch shows the
        // second init has run before user.init is counted, and that count must stay at one.
        waitFor(() -> server.calls("AdjustConfig.event_token").size() == 2);
        assertEquals(1, server.calls("user.init").size());
    }

    @Test
    public void failedInitReportIsSentAgainAtNextInit() {
        // A failed first report is not recorded as sent, so the next init, now answered with ok,
        // must call user.init a second time.
        server.register("user.init", call -> GameServer.error(500, "server busy"));
        UnlockSDK.init(activity, null);
        waitFor(() -> server.calls("user.init").size() == 1);

        server.register("user.init", call -> GameServer.ok(null));
        UnlockSDK.init(activity, null);
        waitFor(() -> server.calls("user.init").size() == 2);
    }

    @Test
    public void loginTypeErrorReplyStillAnswersTheListener() {
        // The reply is well-formed JSON with state 500, so the listener must still be answered
        // through the error path.
        server.register("config.loginType", call -> new JSONObject().put("state", 500).put("message", "server busy")
                .put("data", new JSONObject()).toString());
        AtomicBoolean available = new AtomicBoolean();
        UnlockSDK.init(activity, available::set);
        waitFor(available::get);
    }

    @Test
    public void dialogsFollowTheGameActivity() {
        UnlockSDK.init(activity, null);
        TipsDialog dialog = TipsDialog.obtain(activity);
        dialog.show();

        // Stopping the activity hides the dialog, regaining focus shows it again, and destroying
        // the activity takes it down.
        UnlockSDK.onStop(activity);
        assertFalse(dialog.isShowing());
        UnlockSDK.onWindowFocusChanged(activity, true);
        assertTrue(dialog.isShowing());
        UnlockSDK.onDestroy(activity);
        assertFalse(dialog.isShowing());
    }
}
