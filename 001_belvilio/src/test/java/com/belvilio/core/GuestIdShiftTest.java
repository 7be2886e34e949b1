package com.belvilio.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Environment;

import com.belvilio.SdkTestBase;
import com.belvilio.UnlockSDK;
import com.belvilio.sdk.config.SdkConstants;
import com.belvilio.sdk.config2.UidManager;
import com.belvilio.sdk.shift.AesCipher;
import com.belvilio.sdk.shift.ShiftHelper;
import com.belvilio.sdk.util.DigestUtils;
import com.belvilio.sdk.util.PrefsUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** A guest id stored by the old SDK is moved to the new storage at init and then used as the guest id. */
public class GuestIdShiftTest extends SdkTestBase {

    /** The old SDK's name for the guest id file: md5 of "unlock_" + the key, content AES'd with the old key. */
    private static final String OLD_FILE = DigestUtils.md5String("unlock_sdk_guest_openid");

    @Test
    public void oldAppFileGuestIdIsMigratedAtInit() throws Exception {
        try (FileOutputStream out = app.openFileOutput(OLD_FILE, Context.MODE_PRIVATE)) {
            out.write(new AesCipher().encrypt("old-app-guest").getBytes("utf-8"));
        }

        UnlockSDK.init(activity, null);

        assertEquals("old-app-guest", UidManager.getUid(app));
    }

    @Test
    public void oldSdCardGuestIdIsMigratedAtInit() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the external storage outlives a test: drop a guest id an earlier test left in the new storage
        new File(SdkConstants.sdkDir, DigestUtils.md5String(SdkConstants.guestOpenIdKey)).delete();
        File old = new File(ShiftHelper.sdkDirectory, OLD_FILE);
        old.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(old)) {
            out.write(new AesCipher().encrypt("old-sd-guest").getBytes("utf-8"));
        }

        UnlockSDK.init(activity, null);

        assertEquals("old-sd-guest", UidManager.getUid(app));
        assertEquals(true, PrefsUtils.getBoolean(app, "Shift_Task_Complete", false));
    }
}
