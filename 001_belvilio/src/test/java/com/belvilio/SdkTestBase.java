package com.belvilio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.belvilio.sdk.util.PrefsUtils;
import com.belvilio.stubs.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Starts the game-server stand-in on a free port of 127.0.0.1 and points the SDK at it through the
 * manifest meta-data a game sets (values carry the one-character prefix ManifestMeta drops).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected static final String CLIENT_SECRET = "test-client-secret";
    protected static final String GAME_ID = "1001";

    protected GameServer server;
    protected Application app;
    protected Activity activity;

    @Before
    public void startGameServer() throws Exception {
        server = new GameServer(CLIENT_SECRET).start(0);
        app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        if (info.applicationInfo.metaData == null) {
            info.applicationInfo.metaData = new Bundle();
        }
        setMeta("UNLOCK_API_HEAD", server.apiHead());
        setMeta("UNLOCK_GAME_CLIENT_SECRET", CLIENT_SECRET);
        setMeta("UNLOCK_GAME_ID", GAME_ID);
        setMeta("UNLOCK_ADJUST_APPTOKEN", "adjusttoken01");
        setMeta("UNLOCK_ADJUST_APPSECRET", "1-2-3-4-5");
        setMeta("UNLOCK_FIREBASE_GCMSENDERID", "4242");
        PrefsUtils.clearAll(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopGameServer() {
        server.stop();
    }

    /** Sets a manifest meta-data string as a game writes it: one prefix character, then the value. */
    protected void setMeta(String key, String value) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString(key, " " + value);
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met within 10 s");
    }
}
