/*
 * Exercises the SDK's exit-game dialog from UnlockSDK.init through UnlockSDK.exitGame. Init caches
 * an exit image in the activity's cache directory. The first test waits for that file, then opens
 * the dialog three times and presses return, the image and exit, checking both the dialog's state
 * and the callback order. The second test makes the server offer no image, runs init again and
 * waits for the cached file to go, after which the dialog shows its title instead of the image.
 * activity, server and waitFor come from SdkTestBase.
 */
package com.belvilio.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.belvilio.R;
import com.belvilio.SdkTestBase;
import com.belvilio.UnlockInterface;
import com.belvilio.UnlockSDK;
import com.belvilio.stubs.server.GameServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ExitJobTest extends SdkTestBase {

    @Test
    public void exitDialogReturnsToTheGameOpensTheImageLinkAndExits() {
        UnlockSDK.init(activity, null);
        final File image = new File(activity.getCacheDir(), "exitgamedialog_image.jpg");
        // Init writes the image in the background; the image frame is checked below, so the test
        // blocks until the file has bytes.
        waitFor(() -> image.length() > 0);

        final List<String> heard = new ArrayList<>();
        UnlockInterface.ExitGameCallback callback = new UnlockInterface.ExitGameCallback() {
            @Override
            public void onExitGame() {
                heard.add("exit");
            }

            @Override
            public void onReturnGame(boolean checked) {
                heard.add("return " + checked);
            }

            @Override
            public void onCancel() {
                heard.add("cancel");
            }
        };

        UnlockSDK.exitGame(activity, callback);
        // This one Dialog reference is used for all three exitGame calls, so the test relies on
        // the SDK reusing and re-showing the same dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // With a cached image the image frame is visible and the title text is hidden; the second
        // test checks the reverse.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.exitgame_display_fl).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.exitgame_title_tv).getVisibility());
        dialog.findViewById(R.id.exitgame_return_game_tv).performClick();
        assertFalse(dialog.isShowing());

        UnlockSDK.exitGame(activity, callback);
        // Clicking the image opens the jump link in a browser through an ACTION_VIEW intent, and
        // is also reported as onReturnGame(false).
        dialog.findViewById(R.id.exitgame_display_fl).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.apiHead() + "pages/exit", browser.getDataString());

        UnlockSDK.exitGame(activity, callback);
        dialog.findViewById(R.id.exitgame_exit_game_tv).performClick();
        assertFalse(dialog.isShowing());
        // Traced order: the return button gives "return true", the image click gives "return
        // false", the exit button gives "exit". No "cancel" is heard.
        assertEquals(Arrays.asList("return true", "return false", "exit"), heard);
    }

    @Test
    public void exitImageIsDroppedOnceTheServerStopsOfferingOne() {
        UnlockSDK.init(activity, null);
        final File image = new File(activity.getCacheDir(), "exitgamedialog_image.jpg");
        waitFor(() -> image.length() > 0);
        // Replaces the exit-resources reply with an empty image URL and link, so the next init has
        // no image to keep.
        server.register("appAdvert.getExitResources", call -> GameServer.ok(new JSONObject()
                .put("type", "1").put("image_url", "").put("jump_link", "")));
        UnlockSDK.init(activity, null);
        // The second init deletes the earlier cached file; waiting for that keeps the dialog from
        // seeing the old image.
        waitFor(() -> !image.exists());

        // A null callback is accepted here because only the layout is checked.
        UnlockSDK.exitGame(activity, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.exitgame_display_fl).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.exitgame_title_tv).getVisibility());
    }
}
