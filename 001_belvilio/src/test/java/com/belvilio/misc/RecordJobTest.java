/*
 * Drives screen recording through UnlockSDK with the real UnlockService bound and MediaRecorder
 * replaced by a shadow. initRecording grants permissions, binds the service and registers a
 * listener that puts the saved path, or "error", into saved. startWithConsent taps record, then
 * answers the capture-consent activity with a proxy-built projection. A second tap stops the
 * recording. The shadow recorder writes 4096 bytes on stop, so each test can check file sizes,
 * server reports and media scanning. The tests cover a normal clip, unmounted storage, and a media
 * store that refuses the row on Android 9.
 */
package com.belvilio.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;

import com.belvilio.SdkTestBase;
import com.belvilio.UnlockInterface;
import com.belvilio.UnlockSDK;
import com.belvilio.sdk.UnlockService;
import com.belvilio.sdk.config.ApiUrls;
import com.belvilio.sdk.data.UserManager;
import com.belvilio.stubs.server.GameServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The shadow applies to every MediaRecorder made in this class's tests.
 */
@Config(shadows = RecordJobTest.EncodingMediaRecorder.class)
public class RecordJobTest extends SdkTestBase {

    /**
     * The encoder: the recorder opens its output file when it prepares, starts only once prepared,
     * and the stopped recorder leaves its frames in the output file.
     */
    @Implements(MediaRecorder.class)
    public static class EncodingMediaRecorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void prepare() {
            // A bare output name such as "clip.mp4" has no parent directory, and prepare then
            // fails the way an unopenable file would.
            if (new File(getOutputPath()).getParentFile() == null) {
                // The call infers E as RuntimeException, so the checked IOException is thrown
                // without a throws clause.
                EncodingMediaRecorder.<RuntimeException>raise(new IOException("cannot open " + getOutputPath()));
            }
            super.prepare();
        }

        @Implementation
        @Override
        protected void start() {
            // Start is only legal from the prepared state, which catches an SDK that starts
            // without preparing.
            if (getState() != STATE_PREPARED) {
                throw new IllegalStateException("start() before prepare()");
            }
            super.start();
        }

        @SuppressWarnings("unchecked")
        private static <E extends Throwable> void raise(Throwable e) throws E {
            // The cast is erased at run time, so the original exception is thrown unchanged, with
            // no ClassCastException.
            throw (E) e;
        }

        @Implementation
        @Override
        protected void stop() {
            // The state change comes first; the bytes are then written so the file exists with a
            // known size when the SDK reads it.
            super.stop();
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                // 4096 zero bytes, the size every test checks, including the "4096" file size sent
                // to the server.
                out.write(new byte[4096]);
            } catch (IOException e) {
                // stop() cannot throw a checked exception, so a write failure is wrapped.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Each listener call overwrites it, so it holds the last stop path or "error".
     */
    private final AtomicReference<String> saved = new AtomicReference<>();

    /** The game's set-up: a logged-in player, storage and media permissions, the bound service. */
    private boolean initRecording() {
        // Sends the SDK's reports to the test server so that server.calls can see them.
        ApiUrls.setApiHead(server.apiHead());
        UserManager.getInstance().setUserId("recorder-1");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        // the system binds the SDK's service for the action the SDK asks for
        Intent serviceIntent = new Intent(activity, UnlockService.class).setAction("RecordScreenSer");
        // Builds the service and takes the binder it returns for the "RecordScreenSer" action.
        // Registering it below means a bindService with an equal intent gets this binder.
        IBinder binder = Robolectric.buildService(UnlockService.class, serviceIntent).create().get().onBind(serviceIntent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(serviceIntent,
                new ComponentName(activity, UnlockService.class), binder);

        // Returns false when storage is unmounted, as the second test shows.
        boolean initialised = UnlockSDK.initRecordScreen(activity, "clip", new UnlockInterface.RecordListener() {
            @Override
            public void onRecordStop(String savePath) {
                saved.set(savePath);
            }

            @Override
            public void onRecordError() {
                saved.set("error");
            }
        });
        // Runs the work queued on the main looper, such as the service connection, before the test
        // goes on.
        shadowOf(Looper.getMainLooper()).idle();
        return initialised;
    }

    /** A tap on the game's record button, answered by the player's consent. */
    private void startWithConsent() throws InterruptedException {
        Thread.sleep(2000); // the SDK refuses a second tap within 2 s
        UnlockSDK.recordScreen(activity);
        // The consent screen is started for a result, and its request code must be echoed back in
        // onActivityResult.
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(consent);
        // RESULT_OK with the projection token stands for the player agreeing to capture.
        UnlockSDK.onActivityResult(activity, consent.requestCode, Activity.RESULT_OK, userConsent());
    }

    @Test
    public void recordingStartedWithConsentWritesItsFileAndReportsIt() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(initRecording());

        startWithConsent();
        // Starting sends one record_android_log report with recordscreen_state "1".
        waitFor(() -> server.calls("RecordScreen.record_android_log").size() == 1);
        assertEquals("1", server.calls("RecordScreen.record_android_log").get(0).param("recordscreen_state"));

        Thread.sleep(2000); // the SDK refuses a second tap within 2 s
        UnlockSDK.recordScreen(activity);
        // This is checked without waiting, so the stop path reaches the listener before
        // recordScreen returns.
        assertNotNull(saved.get());
        File video = new File(saved.get());
        assertEquals(4096, video.length());
        // The finished clip is handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.get()));
        waitFor(() -> server.calls("RecordScreen.record_android_log").size() == 2);
        List<GameServer.Call> reports = server.calls("RecordScreen.record_android_log");
        assertEquals("recordscreen_stop", reports.get(1).param("recordscreen_event"));
        // The stop report carries the file size as a string, 4096 from the shadow's stop.
        assertEquals("4096", reports.get(1).param("recordscreen_filesize"));

        String first = saved.get();
        startWithConsent();
        Thread.sleep(2000);
        UnlockSDK.recordScreen(activity);
        // A second clip gets a new path, and the first file keeps its 4096 bytes, so it is not
        // overwritten.
        assertNotEquals(first, saved.get());
        assertEquals(4096, new File(first).length());
    }

    @Test
    public void missingStorageRefusesRecordingAndAFileThatCannotBeOpenedIsAnError() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // Init refuses while storage is unmounted.
        assertFalse(initRecording());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(initRecording());
        // Storage goes away after a successful init, so the start after consent fails and the
        // listener hears onRecordError.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        startWithConsent();
        assertEquals("error", saved.get());
    }

    /** On a device before Android 10 the video goes into the media store, which may refuse the row. */
    @Test
    public void recordingStopsWhenTheMediaStoreRefusesTheVideo() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(initRecording());
        startWithConsent();
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        // Registers the provider under the media store authority, so the SDK's inserts get a null
        // Uri.
        Robolectric.buildContentProvider(RefusingMediaStore.class).create(info);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to P to take the pre-Android-10 path. The finally block restores it
        // because the static field is shared with later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            Thread.sleep(2000);
            UnlockSDK.recordScreen(activity);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Even when the row is refused, the recording is stopped and its file kept with all 4096
        // bytes.
        assertEquals(4096, new File(saved.get()).length());
    }

    /** A media store that adds no row. */
    public static class RefusingMediaStore extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Returning null is how a provider refuses an insert.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** What the system's capture consent hands back: a projection token. */
    private static Intent userConsent() {
        // The Binder carries the projection interface. attachInterface makes queryLocalInterface
        // return the proxy, so the standard AIDL asInterface resolves it locally.
        final Binder token = new Binder();
        // The dynamic proxy answers asBinder and the Object methods itself; any other interface
        // method gets a default value.
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    switch (method.getName()) {
                        case "asBinder":
                            return token;
                        case "equals":
                            // Equality is by identity, so only the same proxy is equal.
                            return proxy == args[0];
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "toString":
                            return "projection";
                        default:
                            break;
                    }
                    // true for boolean results, 0 for int results, and null for every other return
                    // type.
                    return type == boolean.class ? Boolean.TRUE : type == int.class ? 0 : null;
                });
        token.attachInterface(projection, "android.media.projection.IMediaProjection");
        Bundle extras = new Bundle();
        // The token is put under the projection extra name, so the result Intent has the shape of
        // a consent answer.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return new Intent().putExtras(extras);
    }
}
