/*
 * Records the device screen to an MP4 file with MediaProjection and MediaRecorder; the recording
 * work lives in RecordScreenSer, a service delegate reached through a binder. The outer class
 * keeps shared static state. initRecord stores the activity and listener, measures the display,
 * and starts and binds the service; the connection callback then passes the measured size on to
 * the service. requestRecordPermission checks throttling, user id and setup, asks for media
 * permissions, and either stops a running recording or opens the system screen-capture prompt.
 * onActivityResult turns an approved prompt into a projection, hands it to the service and starts
 * recording into a fresh file, which stopRecord later registers with the media store.
 */
package com.belvilio.sdk.control;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.belvilio.R;
import com.belvilio.UnlockInterface;
import com.belvilio.sdk.Unlock;
import com.belvilio.sdk.UnlockService;
import com.belvilio.sdk.base.ServiceDelegate;
import com.belvilio.sdk.config2.ManifestMeta;
import com.belvilio.sdk.data.ErrorCodes;
import com.belvilio.sdk.data.UserManager;
import com.belvilio.sdk.util.ToastUtils;
import com.belvilio.sdk.ui2.Logger;

import java.io.File;
import java.io.IOException;

public class RecordScreenControl {
    private static final String LOG_TAG = "RecordScreenControl";
    /**
     * Request code that onActivityResult matches to recognise the answer from the screen-capture
     * prompt.
     */
    private static final int REQUEST_CODE_SCREEN_CAPTURE = 1925;

    /**
     * Set only once the service connection reports in. requestRecordPermission treats null as not
     * yet set up.
     */
    private static RecordScreenSer recordService;
    private static MediaProjectionManager projectionManager;
    private static MediaProjection mediaProjection;
    private static UnlockInterface.RecordListener recordListener;
    private static Activity currentActivity;
    /**
     * Output file of the current or last recording. initRecord and onActivityResult each build a
     * new name from the record directory, the game id and the current millis.
     */
    private static String savePath = "";
    /**
     * These defaults hold until initRecord reads the real display metrics. setConfig receives
     * whatever values are here when the service connects.
     */
    private static int screenWidth = 720;
    private static int screenHeight = 1280;
    private static int screenDpi = 360;
    /**
     * Time of the last accepted requestRecordPermission call. Any call within 2000 ms of it is
     * refused.
     */
    private static long lastClickTime = 0;

    private static ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The cast expects the bound service's binder to be a RecordScreenSer.ServiceBinder.
            // The screen values come from the metrics initRecord read before binding.
            recordService = ((RecordScreenSer.ServiceBinder) service).getService();
            recordService.setConfig(screenWidth, screenHeight, screenDpi);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    /**
     * 关闭录屏服务
     */
    public static void unbindRecordService() {
        // Does nothing before initRecord has stored an activity. The connection is unbound from
        // that stored activity.
        if (null != currentActivity) {
            currentActivity.unbindService(serviceConnection);
        }
    }

    /**
     * Recorder inside the service. It owns one MediaRecorder from onCreate to onDestroy, plus a
     * projection and a VirtualDisplay per recording that feed the recorder's input surface. Its
     * own static savePath and recordListener shadow the outer class's fields, so code inside it
     * reads the values given to startRecord.
     */
    public static class RecordScreenSer extends ServiceDelegate {
        private static final String LOG_TAG = RecordScreenSer.class.getSimpleName();
        private static UnlockInterface.RecordListener recordListener;
        private static String savePath = "";
        private HandlerThread handlerThread;
        private MediaProjection mediaProjection;
        private MediaRecorder mediaRecorder;
        private VirtualDisplay virtualDisplay;
        private boolean recording = false;
        /**
         * Output size for both the recorder and the virtual display; setConfig overwrites it based
         * on the screen height.
         */
        private int videoWidth = 720;
        private int videoHeight = 1080;
        private int videoDpi = 360;
        /**
         * Wall-clock millis when recording began. It is 0 when idle and is reset after each
         * successful stop.
         */
        private long recordStartTime = 0;

        public RecordScreenSer(Service service) {
            super(service);
        }

        public class ServiceBinder extends UnlockService.UnlockBinder {
            public RecordScreenSer getService() {
                return RecordScreenSer.this;
            }
        }

        @Override
        public IBinder onBind(Intent intent) {
            return new ServiceBinder();
        }

        @Override
        public boolean onUnbind(Intent intent) {
            // Returning false means onRebind is not requested when a client binds again.
            return false;
        }

        @Override
        public void onCreate() {
            handlerThread = new HandlerThread(LOG_TAG + "_Thread", Process.THREAD_PRIORITY_BACKGROUND);
            handlerThread.start();
            recording = false;
            // One recorder serves every recording: stopRecord resets it and prepareRecorder
            // configures it again. It is released only when the service is destroyed.
            mediaRecorder = new MediaRecorder();
        }

        @Override
        public void onStart(Intent intent, int startId) {
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // START_STICKY asks the system to recreate the service after it has been killed.
            return Service.START_STICKY;
        }

        @Override
        public void onDestroy() {
            handlerThread.quit();
            mediaRecorder.release();
        }

        /**
         * 设置需要录屏的部分具体数据
         *
         * @param screenWidth  原始屏幕宽度
         * @param screenHeight 原始屏幕高度
         * @param screenDpi    原始屏幕DPI
         */
        public void setConfig(int screenWidth, int screenHeight, int screenDpi) {
            // Only the screen height picks the output size; the width argument is only logged.
            // Height 720 gives 1280x720 and 1080 gives 1920x1080. Anything else, such as a
            // portrait phone reporting 2340, gives 1280x720. The dpi is kept as given.
            switch (screenHeight) {
                case 720:
                    this.videoWidth = 1280;
                    this.videoHeight = screenHeight;
                    break;
                case 1080:
                    this.videoWidth = 1920;
                    this.videoHeight = screenHeight;
                    break;
                default:
                    this.videoWidth = 1280;
                    this.videoHeight = 720;
            }
            this.videoDpi = screenDpi;
            Logger.info(LOG_TAG, "原始 -> width = " + screenWidth + " height = " + screenHeight + " dpi = " + screenDpi);
            Logger.info(LOG_TAG, "转化 -> width = " + this.videoWidth + " height = " + this.videoHeight + " dpi = " + this.videoDpi);
        }

        /**
         * 设置需要录屏的部分具体数据
         *
         * @param mediaProject
         */
        public void setMediaProject(MediaProjection mediaProject) {
            this.mediaProjection = mediaProject;
        }

        public boolean isRunning() {
            return this.recording;
        }

        /**
         * 开始录屏
         *
         * @param path     录屏视频存储路径
         * @param listener 录屏时的回调
         * @return true/false
         */
        public boolean startRecord(String path, UnlockInterface.RecordListener listener) {
            // A start is refused while another recording runs, or before onActivityResult has
            // supplied a projection. Every refusal is reported with status 0.
            if (null == mediaProjection || recording) {
                LogReportControl.reportRecordScreen(UnlockGameService, "recordscreen_start", 0, 0, 0);
                return false;
            }
            if (TextUtils.isEmpty(path) && listener != null) {
                // 开始录屏需要的数据为空
                LogReportControl.reportRecordScreen(UnlockGameService, "recordscreen_start", 0, 0, 0);
                return false;
            }
            // Stored in this class's own fields, which stopRecord and the stop callbacks read
            // later.
            savePath = path;
            recordListener = listener;
            if (!prepareRecorder()) {
                LogReportControl.reportRecordScreen(UnlockGameService, "recordscreen_start", 0, 0, 0);
                return false;
            }
            // The display is created only after prepare, because the recorder's input surface is
            // available only once prepare has succeeded.
            createVirtualDisplay();
            // 开始录屏
            mediaRecorder.start();
            recordStartTime = System.currentTimeMillis();
            recording = true;

            LogReportControl.reportRecordScreen(UnlockGameService, "recordscreen_start", 1, 0, 0);
            return true;
        }

        public boolean stopRecord() {
            if (!recording) {
                LogReportControl.reportRecordScreen(UnlockGameService, "recordscreen_stop", 0, 0, 0);
                return false;
            }
            // The flag is cleared first so that the projection's onStop callback, fired by
            // mediaProjection.stop() below, finds recording false and does not stop a second time.
            recording = false;
            mediaRecorder.stop();
            // reset returns the recorder to its idle state so prepareRecorder can set it up again
            // for the next recording.
            mediaRecorder.reset();
            virtualDisplay.release();
            mediaProjection.stop();

            // The file is registered, and its size read for the report, only after stop has
            // finalised it.
            insertToMediaStore(savePath);

            // The stop report carries the start time and the file size in bytes, with 0 sent for a
            // missing file.
            LogReportControl.reportRecordScreen(UnlockGameService, "recordscreen_stop", 1, recordStartTime, getFileSize(savePath));
            recordStartTime = 0;
            return true;
        }

        /**
         * The setters below follow MediaRecorder's required order: sources, then output format,
         * then file, size and encoders, then prepare(). Returns false, with the recorder reset for
         * the next try, when prepare() fails.
         */
        private boolean prepareRecorder() {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setOutputFile(savePath);
            // 设置录屏之后的视频大小
            mediaRecorder.setVideoSize(videoWidth, videoHeight);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // 编码率
            mediaRecorder.setVideoEncodingBitRate(6 * 512 * 1024);
            // 帧的频率
            mediaRecorder.setVideoFrameRate(30);
            // Limits are 5 * 30 * 1024 * 1024 = 157,286,400 bytes (150 MiB) and 1000 * 100 =
            // 100,000 ms (100 s). Reaching either one fires the info listener below.
            mediaRecorder.setMaxFileSize(5 * 30 * 1024 * 1024);
            mediaRecorder.setMaxDuration(1000 * 100);
            //设置监听回调，达到录制最大时间时自动结束
            mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    switch (what) {
                        case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
                            Logger.error(LOG_TAG, "Maximum Duration Reached");
                            // Stopping from the info callback goes through stopRecord, so the file
                            // is finalised, registered and reported just as a user stop would be.
                            // The listener hears onRecordStop only if that stop succeeded.
                            stopAndNotify();
                            break;
                        case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
                            Logger.error(LOG_TAG, "Maximum Filesize Reached");
                            stopAndNotify();
                            break;
                    }
                }

                private void stopAndNotify() {
                    boolean stopOk = stopRecord();
                    if (stopOk) {
                        recordListener.onRecordStop(savePath);
                    }
                }
            });
            try {
                mediaRecorder.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                mediaRecorder.reset();
                return false;
            }
            return true;
        }

        private void createVirtualDisplay() {
            try {
                // Android 14 refuses to capture before a callback is registered. The system stopping
                // the projection ends a running recording, as the size and time limits do.
                mediaProjection.registerCallback(new MediaProjection.Callback() {
                    @Override
                    public void onStop() {
                        // The recording check skips this when stopRecord itself stopped the
                        // projection. Only a projection stopped elsewhere during a recording
                        // reaches stopRecord here.
                        if (recording && stopRecord()) {
                            recordListener.onRecordStop(savePath);
                        }
                    }
                }, null);
                // The display mirrors into the recorder's surface at the converted video size and
                // the screen dpi, so recorded frames have the video size, not the screen size.
                virtualDisplay = mediaProjection.createVirtualDisplay("MainScreen", videoWidth, videoHeight, videoDpi,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
            } catch (IllegalStateException e) {
            }
        }

        private void insertToMediaStore(String path) {
            // A missing path or missing file leaves the media store untouched.
            if (TextUtils.isEmpty(path)) {
                return;
            }
            File videoFile = new File(path);
            if (!videoFile.exists()) {
                return;
            }
            // From Android 10 the media store refuses a file path (_data); the media scanner
            // registers the existing file instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                MediaScannerConnection.scanFile(UnlockGameService, new String[]{path},
                        new String[]{getMimeType(videoFile.getName())}, null);
                return;
            }
            // Before Android 10 the row is inserted directly, with the file path and the metadata
            // from buildVideoValues. The returned Uri is only logged.
            ContentResolver resolver = UnlockGameService.getContentResolver();
            long current = System.currentTimeMillis();
            ContentValues values = buildVideoValues(UnlockGameService, videoFile, current);
            Uri insert = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            Logger.info(LOG_TAG, String.valueOf(insert));
        }

        /**
         * Chooses by file-name suffix, ignoring case. A name ending in 3gp gives video/3gp; every
         * other name, including those ending in mp4 or mpeg4, gives video/mp4.
         */
        private String getMimeType(String name) {
            String mimeType = "video/mp4";
            String filename = name.toLowerCase();
            if (filename.endsWith("mp4") || filename.endsWith("mpeg4")) {
                mimeType = "video/mp4";
            } else if (filename.endsWith("3gp")) {
                mimeType = "video/3gp";
            }
            return mimeType;
        }

        /**
         * All three date columns get the same insert time. Duration is the time from
         * recordStartTime to now and is added only when recordStartTime is above the threshold.
         * stopRecord resets it to 0 only after insertToMediaStore runs, so a normal stop still has
         * it set. Width and height are added only from Jelly Bean on.
         */
        private ContentValues buildVideoValues(Context context, File videoFile, long takenTimeInMillis) {
            final ContentValues values = new ContentValues();
            values.put(MediaStore.Video.VideoColumns.TITLE, videoFile.getName());
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, videoFile.getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, getMimeType(videoFile.getName()));
            values.put(MediaStore.MediaColumns.DATE_TAKEN, takenTimeInMillis);
            values.put(MediaStore.MediaColumns.DATE_MODIFIED, takenTimeInMillis);
            values.put(MediaStore.MediaColumns.DATE_ADDED, takenTimeInMillis);
            values.put(MediaStore.Video.VideoColumns.DATA, videoFile.getAbsolutePath());
            values.put(MediaStore.MediaColumns.SIZE, videoFile.length());
            if (recordStartTime > 1504195200) {
                values.put(MediaStore.Video.Media.DURATION, System.currentTimeMillis() - recordStartTime);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                values.put(MediaStore.Video.Media.WIDTH, videoWidth);
                values.put(MediaStore.Video.Media.HEIGHT, videoHeight);
            }
            return values;
        }

        /**
         * Returns 0 for an empty path or a missing file, and otherwise the length in bytes.
         */
        private long getFileSize(String filePath) {
            if (TextUtils.isEmpty(filePath)) {
                return 0;
            }
            File file = new File(filePath);
            if (!file.exists()) {
                return 0;
            }
            return file.length();
        }
    }

    /**
     * Runs its checks in order. First a 2000 ms throttle: a call 1500 ms after the last accepted
     * one only shows a toast and leaves lastClickTime unchanged. Then a user-id check, then a
     * setup check that needs both the bound service and the listener from initRecord. Only after
     * these are media permissions requested; a grant either stops a running recording or opens the
     * capture prompt.
     */
    public static void requestRecordPermission(final Activity activity) {
        if (2000L > (System.currentTimeMillis() - lastClickTime)) {
            ToastUtils.showResToast(activity, R.string.unlock_click_too_fast);
            return;
        }
        // The timestamp is taken before the later checks, so a call refused for a missing user id
        // still starts a new 2000 ms window.
        lastClickTime = System.currentTimeMillis();

        String userId = UserManager.getInstance().getUserId();
        if (TextUtils.isEmpty(userId)) {
            ToastUtils.showResToast(activity, R.string.unlock_user_id_is_empty);
            return;
        }
        // If the service has not connected yet but a listener is stored, the listener hears
        // onRecordError. With no listener, only the log records it.
        if (null == recordService || null == recordListener) {
            if (null != recordListener) {
                recordListener.onRecordError();
            }
            Logger.error(LOG_TAG, "请先初始化录屏功能~", true);
            return;
        }

        String rationale = PermissionControl.buildRationaleMessage(activity, R.string.unlock_permission_rationale_action_recordscreen, PermissionControl.MEDIA_PERMISSIONS);
        PermissionControl.requestPermissions(activity, PermissionControl.REQUEST_CODE_ALT_THREE, PermissionControl.MEDIA_PERMISSIONS, rationale, false, new Unlock.SdkCallback<String>() {

            @Override
            public void onSuccess(String result) {
                onPermissionGranted(result);
            }

            @Override
            public void onCancel() {
                Logger.error(LOG_TAG, "RecordScreen Permission Un Authorized onCancel");
                if (null != recordListener) {
                    recordListener.onRecordError();
                }
            }

            @Override
            public void onError(ErrorCodes.SdkError error) {
                Logger.error(LOG_TAG, "RecordScreen Permission Un Authorized ");
                if (null != recordListener) {
                    recordListener.onRecordError();
                }
            }

            public void onPermissionGranted(String result) {
                // The same call toggles: during a recording it stops and reports the outer
                // savePath, which onActivityResult set to the file passed to startRecord.
                if (recordService.isRunning()) {
                    if (recordService.stopRecord()) {
                        recordListener.onRecordStop(savePath);
                    }
                } else {
                    // With no projection manager, which only initRecord fetches, nothing happens
                    // and no callback fires.
                    if (null != projectionManager) {
                        Intent captureIntent = projectionManager.createScreenCaptureIntent();
                        if (activity != null) {
                            // The prompt's answer reaches the activity's onActivityResult.
                            // Recording starts only when the activity passes that on to this
                            // class's onActivityResult.
                            activity.startActivityForResult(captureIntent, REQUEST_CODE_SCREEN_CAPTURE);
                        } else {
                            if (null != recordListener) {
                                recordListener.onRecordError();
                            }
                        }
                    }
                }
            }
        }, true);
    }

    /**
     * Other request codes and any non-OK result are ignored, so a declined prompt triggers no
     * callback. It relies on projectionManager and recordService being set by initRecord and the
     * service connection. With a listener stored, approval builds a fresh file name and starts
     * recording, calling onRecordError if startRecord refuses.
     */
    public static void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {
        if (REQUEST_CODE_SCREEN_CAPTURE == requestCode && Activity.RESULT_OK == resultCode) {
            mediaProjection = projectionManager.getMediaProjection(resultCode, data);
            recordService.setMediaProject(mediaProjection);
            if (null != recordListener) {
                // Each recording gets its own file, named as in initRecord.
                savePath = getRecordDirectory() + ManifestMeta.getGameId(currentActivity) + System.currentTimeMillis() + ".mp4";
                boolean startRecord = recordService.startRecord(savePath, recordListener);
                if (!startRecord) {
                    recordListener.onRecordError();
                }
            }
        }
    }

    /**
     * Returns false without side effects on a null activity or listener, an empty user id or no
     * record directory.
     */
    public static boolean initRecord(final Activity activity, String fileName, UnlockInterface.RecordListener listener) {
        String userId = UserManager.getInstance().getUserId();
        if (null == activity || null == listener || TextUtils.isEmpty(userId) || null == getRecordDirectory()) {
            return false;
        }
        currentActivity = activity;
        recordListener = listener;
        savePath = getRecordDirectory() + ManifestMeta.getGameId(currentActivity) + System.currentTimeMillis() + ".mp4";
        // The activity, listener and first save path are stored before this check, so a
        // pre-Lollipop device returns false with them already replaced.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Logger.error(LOG_TAG, "Android API LEVEL ( " + Build.VERSION.SDK_INT + " ) 过低", true);
            return false;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        currentActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // These metrics of the activity's default display become the size passed to setConfig when
        // the service connects.
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        screenDpi = displayMetrics.densityDpi;
        try {
            // 先打开一个录屏服务
            Intent serviceIntent = new Intent(currentActivity, UnlockService.class);
            serviceIntent.setAction(RecordScreenSer.class.getSimpleName());
            currentActivity.startService(serviceIntent);
            projectionManager = (MediaProjectionManager) currentActivity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            currentActivity.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (IllegalStateException e) {
            return false;
        }
        return true;
    }

    /**
     * 录屏目录
     */
    public static String getRecordDirectory() {
        // Returns null when external storage is not mounted or the ScreenRecord folder cannot be
        // created. The result ends with a separator, so callers append the file name directly: the
        // external root, then ScreenRecord/, then game id, millis and ".mp4".
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }
        String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "ScreenRecord" + File.separator;
        File file = new File(dirPath);
        if (!file.exists() && !file.mkdirs()) {
            return null;
        }
        return dirPath;
    }
}
