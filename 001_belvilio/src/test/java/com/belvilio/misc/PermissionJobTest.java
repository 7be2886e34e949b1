/*
 * Tests UnlockSDK.requestPermissions together with onRequestPermissionsResult, using an
 * SdkCallback that writes each outcome into heard. A denied camera permission opens a tips dialog
 * that names the permission and sends its positive button to the app-details settings screen; no
 * callback fires. Empty result arrays produce a cancel. A request code below 10000 is refused with
 * CODE_INVALID_PARAMS before any system request is made.
 */
package com.belvilio.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import com.belvilio.R;
import com.belvilio.SdkTestBase;
import com.belvilio.UnlockSDK;
import com.belvilio.sdk.Unlock;
import com.belvilio.sdk.data.ErrorCodes;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionJobTest extends SdkTestBase {

    /**
     * JUnit builds a new instance for each test, so each test starts with an empty list.
     */
    private final List<String> heard = new ArrayList<>();

    private final Unlock.SdkCallback<String> callback = new Unlock.SdkCallback<String>() {
        @Override
        public void onSuccess(String data) {
            heard.add("granted");
        }

        @Override
        public void onError(ErrorCodes.SdkError error) {
            heard.add("error " + error.getCode());
        }

        @Override
        public void onCancel() {
            heard.add("cancel");
        }
    };

    @Test
    public void deniedPermissionOpensTheSettingsPrompt() {
        UnlockSDK.requestPermissions(activity, 10001, new String[]{Manifest.permission.CAMERA}, null, false, callback, true);
        // Robolectric records the system request, which supplies the code and permission array to
        // feed back below.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(10001, request.requestCode);

        // Replays the answer the system would give, with the same code and permissions and a
        // denial for each.
        UnlockSDK.onRequestPermissionsResult(activity, 10001, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing());
        String prompt = ((TextView) tips.findViewById(R.id.tips_content_tv)).getText().toString();
        // The prompt is built from the permission's name, here camera, and ends with the sentence
        // that asks the player to open app settings.
        assertTrue(prompt, prompt.endsWith(activity.getString(R.string.unlock_permission_ask_app_settings)));
        assertTrue(prompt, prompt.contains(activity.getString(R.string.unlock_permission_camera)));

        tips.findViewById(R.id.tips_positive_btn).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + app.getPackageName(), settings.intent.getDataString());
        // Neither the denial nor the trip to settings reports to the callback.
        assertTrue(heard.isEmpty());
    }

    @Test
    public void interruptedRequestIsCancelled() {
        UnlockSDK.requestPermissions(activity, 10002, new String[]{Manifest.permission.CAMERA}, null, false, callback, true);
        // Empty arrays are how an interrupted request comes back, and the SDK maps them to
        // onCancel.
        UnlockSDK.onRequestPermissionsResult(activity, 10002, new String[0], new int[0]);
        assertEquals(Arrays.asList("cancel"), heard);
    }

    @Test
    public void gameRequestCodeBelow10000IsRefused() {
        // 9999 sits just below the limit; the other tests use 10001 and 10002, which are accepted.
        UnlockSDK.requestPermissions(activity, 9999, new String[]{Manifest.permission.CAMERA}, "To take a photo", false,
                callback, true);
        assertEquals("error " + ErrorCodes.CODE_INVALID_PARAMS, heard.get(0));
        // A null here proves the refusal happens before any system request.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }
}
