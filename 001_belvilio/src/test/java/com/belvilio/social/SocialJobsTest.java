/*
 * Drives the SDK's sign-in, share, Facebook invite and rating flows end to end under Robolectric.
 * Each test calls UnlockSDK or an API singleton with the base class's activity, taps views in the
 * dialog that appears, and builds any screen the SDK started so that screen's startup code runs.
 * It then checks the game callback, toasts, WXApi log lines and the calls recorded by the test
 * game server. Before each test, setup clears the API singletons, writes the app ids into manifest
 * meta-data and runs UnlockSDK.init, so each test starts from an SDK bound to its own activity.
 * Steps that finish asynchronously are awaited with waitFor rather than assumed to be done.
 */
package com.belvilio.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.widget.TextView;

import com.belvilio.R;
import com.belvilio.SdkTestBase;
import com.belvilio.UnlockConstant;
import com.belvilio.UnlockSDK;
import com.belvilio.sdk.Unlock;
import com.belvilio.sdk.UnlockActivity;
import com.belvilio.sdk.data.ErrorCodes;
import com.belvilio.sdk.data.UserManager;
import com.belvilio.sdk.thirdparty.amazon.AmazonApi;
import com.belvilio.sdk.thirdparty.facebook.FacebookApi;
import com.belvilio.sdk.thirdparty.facebook.model.AppInviteResult;
import com.belvilio.sdk.thirdparty.facebook.model.ShareResult;
import com.belvilio.sdk.thirdparty.google.GoogleApi;
import com.belvilio.sdk.thirdparty.twitter.TwitterApi;
import com.belvilio.sdk.thirdparty.wechat.WechatApi;
import com.belvilio.sdk.view.dialog.LoginDialog;
import com.belvilio.stubs.server.GameServer;
import com.belvilio.wxapi.WXEntryActivity;
import com.twitter.sdk.android.core.identity.OAuthActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Sign-in, sharing, Facebook social, rating: from UnlockSDK or the login dialog, against the stand-ins. */
public class SocialJobsTest extends SdkTestBase {

    /**
     * Written into the package meta-data in setup; later the Facebook login token and the post ids
     * must start with it, for example "fb-4711-..." and "4711_...".
     */
    private static final String FB_APP_ID = "4711";

    /** What a callback heard: "ok <value>", "error <code>" or "cancel". */
    static class Heard<T> implements Unlock.SdkCallback<T> {
        /**
         * Kept in arrival order, so a test can assert on the whole sequence, for example "[error
         * -5110]" after one failed share with no success or cancel.
         */
        final List<String> events = new ArrayList<>();
        /**
         * Stays null until onSuccess runs, so tests poll it with waitFor to know the asynchronous
         * flow has reached the game.
         */
        T value;

        @Override
        public void onSuccess(T value) {
            this.value = value;
            events.add("ok " + value);
        }

        @Override
        public void onError(ErrorCodes.SdkError error) {
            events.add("error " + error.getCode());
        }

        @Override
        public void onCancel() {
            events.add("cancel");
        }
    }

    @Before
    public void setUpSocial() throws Exception {
        // The API singletons keep the context of the test that created them.
        for (Class<?> api : new Class<?>[]{FacebookApi.class, WechatApi.class, TwitterApi.class, GoogleApi.class, AmazonApi.class}) {
            // Each API class must keep its singleton in a static field named instance; otherwise
            // getDeclaredField throws NoSuchFieldException and every test in the class fails in
            // setup.
            Field instance = api.getDeclaredField("instance");
            instance.setAccessible(true);
            // For a static field the target argument is ignored, so null is passed; the field is
            // emptied so no object from an earlier test's activity is reused.
            instance.set(null, null);
        }
        // The Facebook id goes into the installed package's own meta-data bundle under the key
        // com.facebook.sdk.ApplicationId; the other ids go through setMeta.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("com.facebook.sdk.ApplicationId", FB_APP_ID);
        setMeta("UNLOCK_WECHAT_APPID", "wx-app-1");
        setMeta("UNLOCK_GOOGLE_CLIENT_ID", "google-client-1");
        // Runs after the meta-data is written so the SDK sees the WeChat and Google ids; the
        // Twitter test adds more keys and therefore calls init again.
        UnlockSDK.init(activity, null);
    }

    /**
     * Registers a bare package, with only its name and ApplicationInfo set, so the SDK's checks
     * for an installed app such as WeChat, Facebook, Play services or the Play Store find it.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The screen the SDK or a stand-in started last, created as Android would. */
    private <A extends Activity> A startNext(Class<A> type) {
        // getNextStartedActivity removes the oldest recorded start, so each call consumes one
        // intent; checking the class first makes a wrong screen fail with a clear message.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() runs create through resume, so the screen's startup handling, such as
        // WXEntryActivity passing WeChat's answer to the SDK, happens before the test reads the
        // result.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps a platform of the share panel, named by its label. */
    private void tapShare(int label) {
        // Uses the latest dialog, so the share panel must have just been opened by shareText or
        // shareFile.
        Dialog panel = ShadowDialog.getLatestDialog();
        // Each platform button is tagged with its label's resource id written as a decimal string,
        // so the int passed in is turned into that text to find it.
        panel.findViewById(R.id.share_ll).findViewWithTag("" + label).performClick();
    }

    private File photo() throws Exception {
        // The same cache file is rewritten on each call.
        File file = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Compressing a 64x64 bitmap gives a real, non-empty PNG; the system share test
            // compares its byte length with the provider's SIZE column.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private boolean logged(String tag, String text) {
        // Substring match over every message logged under the tag; it gives false when the tag has
        // no logs at all.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Opens the login window through UnlockSDK and taps a sign-in icon. */
    private Heard<String> loginWith(int icon) {
        Heard<String> game = new Heard<>();
        UnlockSDK.login(activity, game);
        // Idling the main looper runs what login posted, so the login dialog exists before its
        // icon is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        LoginDialog.obtain(activity).findViewById(icon).performClick();
        return game;
    }

    /** Leaves the welcome screen that follows a sign-in, and waits for the game to get the user. */
    private void continueToGame(Heard<String> game) {
        LoginDialog dialog = LoginDialog.obtain(activity);
        // The continue button appears only after the sign-in finishes asynchronously, so the test
        // polls for it instead of clicking at once.
        waitFor(() -> dialog.findViewById(R.id.switchlogin_continue_bt) != null);
        dialog.findViewById(R.id.switchlogin_continue_bt).performClick();
        // The game's onSuccess is awaited only after continue is tapped.
        waitFor(() -> game.value != null);
    }

    @Test
    public void facebookLoginFromTheLoginWindowReachesTheGameWithTheServersUser() throws Exception {
        Heard<String> game = loginWith(R.id.login_facebook_iv);
        // Building the host screen runs the Facebook sign-in, and the host has already finished by
        // the end of setup.
        assertTrue(startNext(UnlockActivity.class).isFinishing());
        continueToGame(game);

        // First thirdLogin call on the server; here open_type 2 goes with Facebook, and the
        // Twitter replay test expects 5.
        GameServer.Call thirdLogin = server.calls("user.thirdLogin").get(0);
        assertEquals("2", thirdLogin.param("open_type"));
        // A token of the form "fb-4711-..." shows that the sign-in used the app id configured in
        // setup.
        assertTrue(thirdLogin.param("code_token").startsWith("fb-" + FB_APP_ID + "-"));
        JSONObject user = new JSONObject(game.value);
        assertEquals("2", user.getString("user_type"));
        // The game's JSON must carry the same user_id that UserManager now holds.
        assertEquals(UserManager.getInstance().getUserId(), user.getString("user_id"));
    }

    @Test
    public void twitterLoginIsReplayedWithTwitterAtTheNextStart() throws Exception {
        setMeta("UNLOCK_TWITTER_CONSUMER_KEY", "tw-key-1");
        setMeta("UNLOCK_TWITTER_CONSUMER_SECRET", "tw-secret-1");
        // Init is run again so the SDK picks up the Twitter key and secret added just above.
        UnlockSDK.init(activity, null);
        Heard<String> game = loginWith(R.id.login_twitter_iv);
        // Twitter authorizes through an activity started for a result from the game's own
        // activity, so the result is relayed by hand through UnlockSDK.onActivityResult with the
        // same request code.
        ShadowActivity.IntentForResult authorize = shadowOf(activity).getNextStartedActivityForResult();
        OAuthActivity screen = Robolectric.buildActivity(OAuthActivity.class, authorize.intent).setup().get();
        UnlockSDK.onActivityResult(activity, authorize.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        continueToGame(game);

        // A second init stands for the next app start; the login below taps no icon, so the saved
        // Twitter sign-in must be replayed by itself.
        UnlockSDK.init(activity, null);
        Heard<String> replay = new Heard<>();
        UnlockSDK.login(activity, replay);
        waitFor(() -> replay.value != null);
        // Index 1 is the replay's call; open_type 5 and an equal user_id show that the same
        // Twitter account came back.
        assertEquals("5", server.calls("user.thirdLogin").get(1).param("open_type"));
        assertEquals(new JSONObject(game.value).getString("user_id"), new JSONObject(replay.value).getString("user_id"));
    }

    @Test
    public void cancelledGoogleSignInReachesNoServer() {
        // Installing Play services lets the Google button go on to the host screen, which then
        // starts the sign-in for a result.
        install("com.google.android.gms");
        Heard<String> game = loginWith(R.id.login_google_iv);
        UnlockActivity host = startNext(UnlockActivity.class);
        Intent signIn = shadowOf(host).getNextStartedActivityForResult().intent;
        // Delivers RESULT_CANCELED with no data to the host's onActivityResult.
        shadowOf(host).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        assertTrue(host.isFinishing());
        assertEquals("user cancelled google login", ShadowToast.getTextOfLatestToast());
        // A cancel shows only a toast and finishes the host: there is no thirdLogin call and no
        // callback event of any kind, not even cancel.
        assertTrue(server.calls("user.thirdLogin").isEmpty());
        assertTrue(game.events.isEmpty());
    }

    @Test
    public void wechatShareOfTextAndImageReachesWeChatWithTheScene() throws Exception {
        install("com.tencent.mm");
        Heard<String> text = new Heard<>();
        UnlockSDK.shareText(activity, "Come and play", "", text);
        // Chat goes to scene 0 and timeline to scene 1, as the two log checks expect.
        tapShare(R.string.unlock_share_type_wechat_session);
        // The answer reaches the game only when WXEntryActivity is built, so the value is checked
        // after startNext.
        startNext(WXEntryActivity.class);
        assertTrue(text.value.startsWith("text"));
        assertTrue(logged("WXApi", "shared WXTextObject to scene 0"));

        Heard<String> image = new Heard<>();
        UnlockSDK.shareFile(activity, photo(), "My castle", "", image);
        tapShare(R.string.unlock_share_type_wechat_timeline);
        // The entry screen finishes itself once it has handed the answer on.
        assertTrue(startNext(WXEntryActivity.class).isFinishing());
        assertTrue(image.value.startsWith("img"));
        assertTrue(logged("WXApi", "shared WXImageObject to scene 1"));
    }

    /** A picture as a game decodes it: immutable, here already at WeChat's thumbnail size. */
    private static Bitmap thumbnailSized() {
        // Built from a pixel array, which gives an immutable 150x150 bitmap.
        return Bitmap.createBitmap(new int[150 * 150], 150, 150, Bitmap.Config.ARGB_8888);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void wechatSharesTakeAPictureAlreadyAtThumbnailSize() {
        install("com.tencent.mm");
        WechatApi wechat = WechatApi.getInstance();
        UnlockConstant.WXShareSceneType scene = UnlockConstant.WXShareSceneType.SESSION;
        // The WechatApi methods are called directly, without the share panel, each with a fresh
        // callback that is never read; success is judged only from the WXApi log.
        wechat.shareImage(activity, scene, thumbnailSized(), new Heard<>());
        wechat.shareMusic(activity, scene, "https://music.example/song", "", "Song", "", thumbnailSized(), new Heard<>());
        wechat.shareVideo(activity, scene, "https://video.example/clip", "Clip", "", thumbnailSized(), new Heard<>());
        wechat.shareWebpage(activity, scene, "https://game.example/castle", "", "Castle", "", thumbnailSized(), new Heard<>());
        wechat.shareMiniProgram(activity, scene, "https://game.example/castle", "gh_castle", "/castle", "Castle", "", thumbnailSized(), new Heard<>());
        // Each of the five message kinds must log its own object class with scene 0, the SESSION
        // scene.
        for (String object : new String[]{"Image", "Music", "Video", "Webpage", "MiniProgram"}) {
            assertTrue(object, logged("WXApi", "shared WX" + object + "Object to scene 0"));
        }
    }

    @Test
    public void systemShareHandsThePhotoOverAsReadableContent() throws Exception {
        File photo = photo();
        Heard<String> game = new Heard<>();
        UnlockSDK.shareFile(activity, photo, "My castle", "", game);
        tapShare(R.string.unlock_share_type_more);
        // The "more" platform starts a chooser, and the real send intent travels inside it as
        // EXTRA_INTENT.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The photo goes out as a content Uri with read permission granted to the receiver, not as
        // a file path.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Querying the Uri through the resolver shows that a provider serves it; its SIZE column
        // must equal the file's byte length.
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals(photo.length(), cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
        // The game is answered with the file's absolute path, not with the Uri.
        assertEquals(photo.getAbsolutePath(), game.value);
    }

    @Test
    public void facebookPhotoShareNeedsTheAppThenIsPostedAndReportedTwice() throws Exception {
        // Both game.download reports must carry this user id.
        UserManager.getInstance().setUserId("7001");
        File photo = photo();
        Heard<String> missing = new Heard<>();
        UnlockSDK.shareFile(activity, photo, "My castle", "#unlock", missing);
        tapShare(R.string.unlock_share_type_facebook_posts);
        // Without com.facebook.katana the share fails at once with code -5110 and a toast, before
        // any post is attempted.
        assertEquals("[error -5110]", missing.events.toString());
        assertEquals(app.getString(R.string.unlock_facebook_uninstall), ShadowToast.getTextOfLatestToast());

        install("com.facebook.katana");
        Heard<String> posted = new Heard<>();
        UnlockSDK.shareFile(activity, photo, "My castle", "#unlock", posted);
        tapShare(R.string.unlock_share_type_facebook_posts);
        assertTrue(posted.value.startsWith(FB_APP_ID + "_"));
        // The two reports arrive asynchronously and their order is not checked; only the presence
        // of stage 0 and stage 1 of sharephoto is asserted.
        waitFor(() -> server.calls("game.download").size() == 2);
        List<String> stages = new ArrayList<>();
        for (GameServer.Call report : server.calls("game.download")) {
            assertEquals("7001", report.param("user_id"));
            assertEquals("facebook", report.param("share_type"));
            stages.add(report.param("type") + " " + report.param("state"));
        }
        assertTrue(stages.contains("sharephoto 0"));
        assertTrue(stages.contains("sharephoto 1"));
    }

    @Test
    public void facebookBitmapShareWithoutTheAppAnswersWithTheError() {
        Heard<ShareResult> missing = new Heard<>();
        FacebookApi.getInstance().sharePhoto(activity, Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888), "", missing);
        // Passing a Bitmap instead of a file gives the same -5110 error when Facebook is missing.
        assertEquals("[error -5110]", missing.events.toString());
    }

    @Test
    public void facebookMediaShareSkipsAnEmptyVideoEntry() {
        install("com.facebook.katana");
        Heard<String> posted = new Heard<>();
        // The video list holds a single null File, which must be skipped while the one bitmap is
        // still posted.
        FacebookApi.getInstance().shareMedia(activity, UnlockConstant.FBShareSceneType.FACEBOOK_POSTS,
                Collections.singletonList(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)), Collections.singletonList((File) null), "", posted);
        assertTrue(posted.value.startsWith(FB_APP_ID + "_"));
    }

    @Test
    public void appInviteAnswersTheGameWithTheInvite() {
        install("com.facebook.katana");
        Heard<AppInviteResult> invite = new Heard<>();
        // Called with the application context; the invite is hosted by UnlockActivity, and
        // building that screen is what answers the game.
        UnlockSDK.facebookAppInvite(app, "https://fb.me/castle", "https://img.example/castle.png", "Join", "CASTLE7", invite);
        UnlockActivity host = startNext(UnlockActivity.class);
        // The invite result's data repeats the app link and the promotion code that were passed
        // in.
        assertEquals("https://fb.me/castle", invite.value.getData().getString("applink_url"));
        assertEquals("CASTLE7", invite.value.getData().getString("promotion_code"));
        assertTrue(host.isFinishing());
    }

    @Test
    public void ratingPromptOpensTheStorePage() {
        // With the Play Store installed, the positive button must open this package's details
        // page.
        install("com.android.vending");
        UnlockSDK.showRatingPrompt(activity);
        ShadowDialog.getLatestDialog().findViewById(R.id.tips_positive_btn).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), store.getDataString());
        // The intent names the store package explicitly instead of leaving the choice of app to
        // the system.
        assertEquals("com.android.vending", store.getComponent().getPackageName());
    }

    @Test
    public void ratingPromptTellsTraditionalFromSimplifiedChinese() {
        // The default locale is global to the JVM, so the finally block restores it for later
        // tests.
        Locale locale = Locale.getDefault();
        try {
            // zh_TW must give traditional characters and zh_CN simplified, so the title depends on
            // the region and not only on the language.
            Locale.setDefault(Locale.TAIWAN);
            UnlockSDK.showRatingPrompt(activity);
            assertEquals("五星好評", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tips_title_tv)).getText().toString());
            Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
            UnlockSDK.showRatingPrompt(activity);
            assertEquals("五星好评", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tips_title_tv)).getText().toString());
        } finally {
            Locale.setDefault(locale);
        }
    }
}
