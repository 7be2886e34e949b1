/*
 * Covers diagnostics. A hidden log screen in the login dialog lists a Google order stored on
 * external storage, copies it to the clipboard and reports it to Sdklog.google. Toasts requested
 * from a worker thread are posted to the main thread, and the top package name comes back empty
 * when there are no running tasks.
 */
package com.belvilio.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belvilio.R;
import com.belvilio.SdkTestBase;
import com.belvilio.UnlockSDK;
import com.belvilio.sdk.config2.SdCardFileHelper;
import com.belvilio.sdk.data.UserManager;
import com.belvilio.sdk.util.SystemUtils;
import com.belvilio.sdk.util.ToastUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class DiagnosticsJobTest extends SdkTestBase {

    @Test
    public void logScreenListsAStoredGoogleOrderCopiesAndReportsIt() {
        // Mounted storage and the write permission are both needed for saveGoogleOrder to store
        // the order, which the assert checks.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UnlockSDK.init(activity, null);
        UserManager.getInstance().setUserId("player-7");
        assertTrue(SdCardFileHelper.saveGoogleOrder(activity, "20240105120000GPA.1234", "{\"orderId\":\"GPA.1234\"}"));

        UnlockSDK.login(activity, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Four clicks on the login title reveal the log icon, and the next assert checks that it
        // is now visible.
        for (int i = 0; i < 4; i++) {
            dialog.findViewById(R.id.login_login_tv).performClick();
        }
        View logIcon = dialog.findViewById(R.id.login_log_iv);
        assertEquals(View.VISIBLE, logIcon.getVisibility());
        logIcon.performClick();

        TextView content = (TextView) dialog.findViewById(R.id.loginfo_content_tv);
        String shown = content.getText().toString();
        // Both the order key and its stored JSON must appear in the log text.
        assertTrue(shown, shown.contains("20240105120000GPA.1234"));
        assertTrue(shown, shown.contains("GPA.1234\"}"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11)); // one report per 10 s of uptime
        // The copy button both fills the clipboard and sends the report; exactly one Sdklog.google
        // call of type GOOGLE_ORDER is expected.
        dialog.findViewById(R.id.loginfo_confirmcopy_btn).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("20240105120000GPA.1234"));
        waitFor(() -> server.calls("Sdklog.google").size() == 1);
        assertEquals("GOOGLE_ORDER", server.calls("Sdklog.google").get(0).param("loginfo_type"));
    }

    @Test
    public void toastsFromAWorkerThreadShowOnTheMainThread() throws Exception {
        Thread worker = new Thread(() -> {
            ToastUtils.showResToast(app, R.string.unlock_network_error);
            ToastUtils.showText(app, "saved");
        });
        // As a daemon thread with a 5 s join, the worker cannot hang the run; isAlive then checks
        // that it finished.
        worker.setDaemon(true);
        worker.start();
        worker.join(5000);
        assertFalse(worker.isAlive());
        // The toasts only appear once the main looper runs what the worker posted, so two are
        // counted and "saved" is the latest.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void topPackageWithoutRunningTasksIsEmpty() {
        // Robolectric's activity manager reports no running tasks here, so an empty string is
        // expected rather than an exception.
        assertEquals("", SystemUtils.getTopPackageName(activity));
    }
}
