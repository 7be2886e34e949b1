/*
 * Tests account flows end to end, from UnlockSDK through the login window to the game callback:
 * registering, logging in from remembered accounts, auto-login on a later start, deleting a
 * remembered account, switching and logging out. Some tests work below the window: they save
 * records straight through LoginStore, write files for SdCardFileHelper, or build an AutoLoginView
 * by hand. dotThreads counts quick-login animation frames across all live threads, so a test can
 * check that a switch ends one.
 */
package com.belvilio.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvilio.R;
import com.belvilio.UnlockSDK;
import com.belvilio.sdk.config.SdkConstants;
import com.belvilio.sdk.config2.LoginStore;
import com.belvilio.sdk.config2.SdCardFileHelper;
import com.belvilio.sdk.data.UserManager;
import com.belvilio.sdk.storage.AccountDao;
import com.belvilio.sdk.util.DigestUtils;
import com.belvilio.sdk.view.layout.AutoLoginView;
import com.belvilio.sdk.view.layout.QuickLoginLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;

/** Account login, register, switch and logout: from UnlockSDK through the login window to the game. */
public class LoginJobTest extends AccountTestBase {

    @Test
    public void registeredAccountIsRememberedOfferedAndReplayed() throws Exception {
        Heard ann = register("ann@example.com", "secret1");
        assertEquals("ann@example.com", ann.user().getString("user_name"));
        // Each registration makes exactly one user.active call.
        assertEquals(1, server.calls("user.active").size());
        UnlockSDK.logout(activity);
        register("bob@example.com", "secret2");
        UnlockSDK.logout(activity);

        // The remembered accounts other than the one in the field are offered in the drop-down.
        Heard heard = login();
        ViewGroup usernameEt = (ViewGroup) dialog.findViewById(R.id.login_username_et);
        // The UnlockEditText children are ordered icon, input, operation icon, so index 1 is the
        // input and index 2 is the drop icon.
        String shown = ((TextView) usernameEt.getChildAt(1)).getText().toString();
        // Which remembered account fills the field is not fixed, so the other one is worked out
        // from what is shown.
        String other = shown.equals("ann@example.com") ? "bob@example.com" : "ann@example.com";
        usernameEt.getChildAt(2).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.spinerpop_listview);
        // The drop-down lists one entry out of two remembered accounts, because the account
        // already in the field is left out.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(other, list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        click(dialog, R.id.login_login_btn);
        waitForView(dialog, R.id.switchlogin_continue_bt);
        click(dialog, R.id.switchlogin_continue_bt);
        assertEquals(other, heard.user().getString("user_name"));

        // The next start logs in again by itself with the stored account.
        UnlockSDK.init(activity, null);
        Heard replay = login();
        assertNotNull(dialog.findViewById(R.id.quicklogin_ll));
        waitFor(() -> replay.data != null);
        assertEquals(other, replay.user().getString("user_name"));
        assertEquals(1, replay.user().getInt("auto_login"));
        // There are two user.login calls: the manual login above and this replay.
        assertEquals(2, server.calls("user.login").size());
    }

    @Test
    public void deletedAccountLeavesTheDropdownAndReadsAsUnknown() {
        // The records are saved directly, so no server calls are involved.
        LoginStore.saveLoginRecord(app, "ann@example.com", "secret1");
        LoginStore.saveLoginRecord(app, "bob@example.com", "secret2");
        login();
        ((ViewGroup) dialog.findViewById(R.id.login_username_et)).getChildAt(2).performClick();
        ListView list = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.spinerpop_listview);
        String deleted = (String) list.getAdapter().getItem(0);
        int shown = list.getAdapter().getCount();
        // The delete icon is clicked on a newly built row view for entry 0.
        list.getAdapter().getView(0, null, list).findViewById(R.id.drop_del_iv).performClick();
        assertEquals(shown - 1, list.getAdapter().getCount());
        // Once deleted, both LoginStore and AccountDao return an empty string for the account's
        // password.
        assertEquals("", LoginStore.loadPassword(app, deleted));
        assertEquals("", AccountDao.getInstance(app).getPwd(deleted));
    }

    @Test
    public void unreadableStoredAccountFileIsSkipped() throws Exception {
        // Granting the storage permission and a mounted state lets the file helper read and write
        // under sdkDir.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(SdkConstants.sdkDir, DigestUtils.md5String(SdkConstants.accountInfoKey));
        dir.mkdirs();
        // An extra file that the helper did not write sits beside the record being saved.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "cut-off"))) {
            out.write("bm90IGVuY3J5cHRlZA==".getBytes("utf-8"));
        }
        // The record that must still be read first comes from the helper itself.
        SdCardFileHelper.saveTimedContent(app, "cat@example.com", "secret3", "");
        try {
            assertEquals("cat@example.com", LoginStore.getLoginRecords(app).get(0).get("account"));
        } finally {
            new File(dir, "cut-off").delete();
            LoginStore.deleteLoginRecord(app, "cat@example.com");
        }
    }

    @Test
    public void switchOnQuickLoginEndsItsDotThread() throws Exception {
        register("ann@example.com", "secret1");
        UnlockSDK.init(activity, null);
        login();
        // Counted while the quick-login animation runs, so the switch should end exactly one.
        long dots = dotThreads();
        click(dialog, R.id.quicklogin_switch_ll);
        waitFor(() -> dotThreads() == dots - 1);
        assertNotNull(dialog.findViewById(R.id.login_login_btn));
    }

    @Test
    public void autoLoginLeftDuringItsWaitSendsNoLogin() throws Exception {
        register("ann@example.com", "secret1");
        // The auto-login layout (showAutoLoginView's, without its shake) left within its 1 s wait.
        dialog.show();
        // Builds the auto-login layout directly so that it skips the shake that showAutoLoginView
        // adds.
        new AutoLoginView(dialog, activity).initDialog(dialog);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        dialog.showMainLayout();
        // Idles for about two seconds, well past the one-second wait, so a late login would have
        // been sent.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertEquals(0, server.calls("user.login").size());
        assertNotNull(dialog.findViewById(R.id.login_login_btn));
    }

    @Test
    public void switchAccountThenLogout() throws Exception {
        register("ann@example.com", "secret1");
        UnlockSDK.logout(activity);

        Heard heard = loginAs("ann@example.com", "secret1");
        click(dialog, R.id.switchlogin_switch_ll);
        click(dialog, R.id.login_register_tv);
        type(dialog, R.id.register_username_et, "bob@example.com");
        type(dialog, R.id.register_pwd_et, "secret2");
        click(dialog, R.id.register_signup_btn);
        waitForView(dialog, R.id.switchlogin_continue_bt);
        click(dialog, R.id.switchlogin_continue_bt);
        // loginAs stopped on the welcome screen, so only the second account's continue reached the
        // callback, giving one event.
        assertEquals(1, heard.events.size());
        assertEquals("bob@example.com", heard.user().getString("user_name"));

        UnlockSDK.logout(activity);
        // Logging out clears the current user.
        assertEquals(null, UserManager.getInstance().getUserId());
        UnlockSDK.init(activity, null);
        login();
        // After a logout, the next start shows the account form rather than quick login.
        assertNotNull(dialog.findViewById(R.id.login_login_btn));
    }

    @Test
    public void wrongPasswordOpensTipsAndEmptyPasswordSendsNothing() {
        register("ann@example.com", "secret1");
        UnlockSDK.logout(activity);

        login();
        type(dialog, R.id.login_username_et, "ann@example.com");
        type(dialog, R.id.login_pwd_et, "");
        click(dialog, R.id.login_login_btn);
        // An empty password is rejected on the device with a toast, and no request is sent.
        assertEquals(activity.getString(R.string.unlock_login_password_format_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.calls("user.login").size());

        type(dialog, R.id.login_pwd_et, "wrong-1");
        click(dialog, R.id.login_login_btn);
        // A wrong password does reach the server and comes back as a tips dialog.
        waitFor(() -> tips() != null && tips().isShowing());
        assertEquals(activity.getString(R.string.unlock_tips_content_invalid_username_or_password),
                ((TextView) tips().findViewById(R.id.tips_content_tv)).getText().toString());
    }

    @Test
    public void loginWindowOpenedFromTheInitListenerFollowsTheLoginTypeSetting() {
        // With login type "2" set to 0, the window opened from the init listener hides the
        // Facebook icon and still shows the Amazon one.
        accounts.loginTypes.put("2", 0);
        UnlockSDK.init(activity, available -> login());
        waitFor(() -> dialog != null);
        assertEquals(View.GONE, dialog.findViewById(R.id.login_facebook_iv).getVisibility());
        assertTrue(dialog.findViewById(R.id.login_amazon_iv).isShown());
    }

    /** Threads still cycling the quick login's "logging in" dots (started in restoreState). */
    private static long dotThreads() {
        // Counts stack frames, not threads, belonging to QuickLoginLayout's nested classes
        // declared inside restoreState. A thread holding two such frames counts twice.
        return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .filter(f -> f.getClassName().startsWith(QuickLoginLayout.class.getName() + "$"))
                .filter(f -> {
                    try {
                        // getEnclosingMethod is null for nested classes that were not declared
                        // inside a method, and those are not counted.
                        Method m = Class.forName(f.getClassName()).getEnclosingMethod();
                        return m != null && m.getName().equals("restoreState");
                    } catch (ClassNotFoundException e) {
                        return false;
                    }
                }).count();
    }
}
