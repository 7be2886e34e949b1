/*
 * Starts Robolectric with GameApplication as the application, and checks that this sets
 * GameConfig.GAME_TYPE to 5 and moves the user-init URL onto the H5 game config's API host.
 */
package com.belvilio.misc;

import static org.junit.Assert.assertEquals;

import com.belvilio.rely.GameConfig;
import com.belvilio.sdk.config.ApiUrls;
import com.belvilio.sdk.h5.GameApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class)
public class H5ShellJobTest {

    @After
    public void leaveTheNativeGame() {
        // GAME_TYPE is static and outlives the test, so it is set back to 0 for later tests in the
        // same JVM.
        GameConfig.GAME_TYPE = 0;
    }

    @Test
    public void h5ShellMarksTheH5GameAndUsesItsServer() {
        assertEquals(5, GameConfig.GAME_TYPE);
        assertEquals(GameApplication.getH5GameConfig().getAPIHost() + "?method=user.init", ApiUrls.getUserInitUrl());
    }
}
