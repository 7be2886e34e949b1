/*
 * Exercises the SDK's reporting and download paths against the stub game server. These cover role
 * events, the online heartbeat and VIP query, the push token, Adjust events triggered by push
 * messages, and file downloads for a hot fix and a direct call. initSdk runs before every test, so
 * each test starts with an initialised SDK and user id "8001", which role reports must carry.
 * Results arrive on other threads, so callbacks write into AtomicReference values that the test
 * polls with waitFor.
 */
package com.belvilio.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.belvilio.SdkTestBase;
import com.belvilio.UnlockInterface;
import com.belvilio.UnlockSDK;
import com.belvilio.rely.hotfix.HotFixHelper;
import com.belvilio.sdk.Unlock;
import com.belvilio.sdk.config.SdkConstants;
import com.belvilio.sdk.control.LogReportControl;
import com.belvilio.sdk.data.ErrorCodes;
import com.belvilio.sdk.data.UserManager;
import com.belvilio.stubs.server.AdsEndpoints;
import com.belvilio.stubs.server.GameServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** Role reports, Adjust events, push, download and hot fix. */
public class ReportsPushDownloadTest extends SdkTestBase {

    @Before
    public void initSdk() {
        UnlockSDK.init(activity, null);
        UserManager.getInstance().setUserId("8001");
    }

    /**
     * Turns every callback outcome into a non-null string ("ok", "<code> <message>" or "cancel"),
     * so a wait on it ends on failure too, and the assertion diff shows the code and message.
     */
    private void reportRole(String event, String roleId, AtomicReference<String> result) {
        UnlockSDK.reportRole(activity, event, "s1", "Server One", roleId, "Hero", "12", new UnlockInterface.Callback<String>() {
            @Override
            public void onSuccess(String data) {
                result.set("ok");
            }

            @Override
            public void onFail(int code, String message) {
                result.set(code + " " + message);
            }

            @Override
            public void onCancel() {
                result.set("cancel");
            }
        });
    }

    @Test
    public void roleEventReachesTheServer() {
        AtomicReference<String> result = new AtomicReference<>();
        reportRole("levelup", "r42", result);
        waitFor(() -> result.get() != null);
        assertEquals("ok", result.get());
        // A "levelup" event goes to the server method user.levelup, with the event name also sent
        // as the type param.
        GameServer.Call call = server.calls("user.levelup").get(0);
        assertEquals("levelup", call.param("type"));
        assertEquals("8001", call.param("user_id"));
        assertEquals("r42", call.param("role_id"));
        assertEquals("12", call.param("role_level"));
    }

    @Test
    public void onlineHeartbeatAndVipQuery() {
        // Marks r77 as a VIP role in the stub before the role enters, so the later VIP query can
        // turn true.
        AdsEndpoints.of(server).vipRoles.add("r77");
        AtomicReference<String> result = new AtomicReference<>();
        reportRole("enter", "r77", result);
        waitFor(() -> result.get() != null);
        UnlockSDK.startRoleOnline(activity);
        try {
            waitFor(() -> !server.calls("UserOnline.android_online").isEmpty());
        } finally {
            UnlockSDK.stopRoleOnline();
        }
        assertEquals("r77", server.calls("UserOnline.android_online").get(0).param("role_id"));
        UnlockSDK.queryRoleVip(activity);
        waitFor(UnlockSDK::isRoleVip);
    }

    @Test
    public void onlineLoopWithoutAGameActivitySleeps() {
        // Without an activity the loop thread, read from the static reportThread field, must still
        // exist and sit sleeping in TIMED_WAITING.
        UnlockSDK.startRoleOnline(null);
        Thread loop = ReflectionHelpers.getStaticField(LogReportControl.class, "reportThread");
        try {
            waitFor(() -> loop.getState() == Thread.State.TIMED_WAITING);
        } finally {
            // Giving the loop an activity and then stopping it ends the loop before the next test.
            UnlockSDK.startRoleOnline(activity);
            UnlockSDK.stopRoleOnline();
        }
    }

    @Test
    public void pushTokenReachesTheServer() {
        waitFor(() -> !server.calls("push.token").isEmpty());
        GameServer.Call call = server.calls("push.token").get(0);
        assertFalse(call.param("push_id").isEmpty());
        // The token the stub expects is the push id with ":4242" appended, which ties both params
        // to the same registration.
        assertEquals(call.param("push_id") + ":4242", call.param("push_token"));
    }

    @Test
    public void paymentPushSendsItsAdjustEvent() {
        // The payment token is loaded asynchronously; until then it is empty and the expected
        // event string could not match.
        waitFor(() -> !SdkConstants.successfulPaymentToken.isEmpty());
        Map<String, String> message = new HashMap<>();
        message.put("event_type", "NumberOfSuccessfulPayment");
        message.put("order_sn", "SN-9");
        UnlockSDK.onPushMessage(activity, message);
        boolean tracked = false;
        for (AdjustEvent event : Adjust.getTrackedEvents()) {
            // The tracked event's text is the payment token, "/" and the order_sn of the push
            // message.
            tracked |= event.toString().equals(SdkConstants.successfulPaymentToken + "/SN-9");
        }
        assertTrue(tracked);
    }

    @Test
    public void hotFixPushDownloadsTheFileAndADownloadAnswersItsCallback() throws Exception {
        File file = new File(app.getFilesDir(), HotFixHelper.HOT_FIX_FILE_NAME);
        Map<String, String> message = new HashMap<>();
        message.put("event_type", "StartHotFixDown");
        UnlockSDK.onPushMessage(app, message);
        String content = AdsEndpoints.of(server).downloadContent;
        // The hot fix download counts as finished when the file reaches the length of the stub's
        // content.
        waitFor(() -> file.length() == content.length());
        assertEquals(content, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        AtomicReference<Long> size = new AtomicReference<>();
        File copy = new File(app.getCacheDir(), "download/copy.zip");
        // onError stores -1, so the wait also ends when the download fails, and the size assertion
        // then fails.
        UnlockSDK.downloadFile(server.apiHead() + "index.php?ct=game&ac=download", copy, new Unlock.SdkDownloadFileCallback() {
            @Override
            public void onSuccess(File file, long fileSize) {
                size.set(fileSize);
            }

            @Override
            public void onError(ErrorCodes.SdkError error) {
                size.set(-1L);
            }
        });
        waitFor(() -> size.get() != null);
        assertEquals(content.length(), (long) size.get());
        assertEquals(content, new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aDownloadWithoutContentLengthIsKept() throws Exception {
        server.context("/files/chunked.zip", exchange -> {
            // A length of 0 in sendResponseHeaders makes the JDK HttpServer send a chunked reply
            // with no Content-Length, so the SDK cannot know the size in advance.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("chunked-package".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        AtomicReference<Long> size = new AtomicReference<>();
        File file = new File(app.getCacheDir(), "download/chunked.zip");
        UnlockSDK.downloadFile(server.apiHead() + "files/chunked.zip", file, new Unlock.SdkDownloadFileCallback() {
            @Override
            public void onSuccess(File file, long fileSize) {
                size.set(fileSize);
            }

            @Override
            public void onError(ErrorCodes.SdkError error) {
                size.set(-1L);
            }
        });
        waitFor(() -> size.get() != null);
        // "chunked-package" is 15 bytes in UTF-8, so the reported size must count the bytes
        // actually written.
        assertEquals(15L, (long) size.get());
        assertEquals("chunked-package", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }
}
