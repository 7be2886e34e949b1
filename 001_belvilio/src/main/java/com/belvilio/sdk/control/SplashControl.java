/*
 * Shows a full-window splash over an Activity by hiding the decor view's first child and painting
 * a screen-sized bitmap as the decor view's background, then undoes both after a timer or when
 * recoverSplash is called for that Activity. showSplashPopUp builds a SplashPopup, which records
 * the content view and original background before show swaps them. The popup stays in the static
 * splashPopups list until recover runs, its timer finds the activity finishing, or show fails. The
 * bitmap comes from a named drawable, else from the fallback chain in makeSplashBitmap; each is
 * drawn on a white canvas the size of the default display and decoded with memory-based sampling
 * from memoryDecodeOptions.
 */
package com.belvilio.sdk.control;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.belvilio.R;
import com.belvilio.sdk.Unlock;
import com.belvilio.sdk.data.ErrorCodes;
import com.belvilio.sdk.ui2.ConfigUtils;
import com.belvilio.sdk.ui2.Logger;

import java.util.ArrayList;
import java.util.List;

public class SplashControl {

    /**
     * Looked up by name through ConfigUtils.getDrawableId; makeSplashBitmap treats an id of 0 or
     * less as absent and then draws the bundled logo and word images instead.
     */
    private static final String logoIconResName = "unlock_h5_logo_icon";
    /**
     * Default image name, read only by makeSplashBitmap; the parameter of the same name in
     * showSplashPopUp shadows it, so a null or unresolved parameter still reaches this name
     * through the fallback.
     */
    private static final String flashScreenResName = "game_start_flash_screen";

    /**
     * Holds popups that are showing or waiting for their timer; recoverSplash searches it by
     * Activity, and each popup removes itself on recover, on a failed show, or when its timer
     * finds the activity finishing. showSplashPopUp re-creates it if null.
     */
    private static List<SplashPopup> splashPopups = new ArrayList<>();
    /**
     * One splash on one Activity window: the fields captured at construction are what recover
     * restores, so the object has to exist before the window is changed.
     */
    private static class SplashPopup {
        private Activity activity;
        private ViewGroup decorView;
        private View contentView;
        /**
         * Whatever background the decor view had before show replaced it, possibly null; recover
         * sets it back as is.
         */
        private Drawable originalBackground;
        private Unlock.SdkSplashListener listener;
        /**
         * Set by recover so a pending timer that fires after a manual recoverSplash does not
         * restore the views a second time or call onRecoUp again.
         */
        private boolean recovered = false;

        /**
         * Takes child 0 of the decor view as the content to hide; if the decor view has no
         * children, contentView is null and show reports SPLASH_SHOW_FAIL.
         */
        public SplashPopup(Activity activity, Unlock.SdkSplashListener listener) {
            this.activity = activity;
            this.listener = listener;
            decorView = (ViewGroup) activity.getWindow().getDecorView();
            contentView = decorView.getChildAt(0);
            originalBackground = decorView.getBackground();
        }

        public Activity getActivity() {
            return activity;
        }

        /**
         * Posts one delayed runnable through the decor view, so it runs on that view's UI thread;
         * a duration of 0 or less posts nothing, and the splash then stays until recoverSplash is
         * called for the activity.
         */
        public void scheduleAutoRecover(long duration) {
            if (decorView != null && duration > 0) {
                decorView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The timer is skipped once the activity is finishing, so the views of a
                        // closing window are not touched; the popup only leaves the list.
                        if (!recovered && activity != null && !activity.isFinishing()) {
                            recover();
                        } else {
                            splashPopups.remove(SplashPopup.this);
                        }
                    }
                }, duration);
            }
        }

        /**
         * Returns true once the splash is on screen. A non-empty resName that resolves to a
         * positive id is stretched to fill the screen; an empty name or an id of 0 or less falls
         * back to makeSplashBitmap. For example, show(null) with no game_start_flash_screen
         * drawable but an unlock_h5_logo_icon drawable draws the centered H5 logo.
         */
        public boolean show(String resName) {
            int drawableResId = 0;
            if (!TextUtils.isEmpty(resName)) {
                drawableResId = ConfigUtils.getDrawableId(activity, resName);
            }
            Bitmap splashBitmap;
            if (drawableResId > 0) {
                splashBitmap = makeFlashScreenBitmap(activity, drawableResId);
            } else {
                splashBitmap = makeSplashBitmap(activity);
            }
            // All three are needed: the bitmap becomes the background, and the content view must
            // exist to be hidden; if any is missing, nothing on screen changes.
            if (null != splashBitmap && decorView != null && contentView != null) {
                BitmapDrawable splashBitmapDrawable = new BitmapDrawable(activity.getResources(), splashBitmap);

                // Make the decorView never redraw its child View
                contentView.setVisibility(View.GONE);

                // Render the splash screen background (not child View)
                decorView.setBackground(splashBitmapDrawable);

                // onPopUp is called synchronously here, before showSplashPopUp schedules the
                // timer.
                if (listener != null) {
                    listener.onPopUp();
                }
                return true;
            } else {
                if (listener != null) {
                    listener.onError(ErrorCodes.SPLASH_SHOW_FAIL);
                }

                // A failed popup never gets a timer, so it must leave the list here, or
                // recoverSplash could later match it and call onRecoUp for a splash that never
                // appeared.
                splashPopups.remove(this);
                return false;
            }
        }

        /**
         * Undoes show: the content view becomes visible again and the saved background returns,
         * then onRecoUp fires and the popup leaves splashPopups, so recoverSplash can no longer
         * find it.
         */
        public void recover() {
            recovered = true;

            // Make the decorView redraw its child View, is normal UI (not splash)
            if (contentView != null) {
                contentView.setVisibility(View.VISIBLE);
            }

            if (decorView != null) {
                decorView.setBackground(originalBackground);
            }
            if (listener != null) {
                listener.onRecoUp();
            }

            splashPopups.remove(this);
        }
    }

    /**
     * Recovers only the first popup in list order whose Activity equals the given one; with no
     * match or an empty list it does nothing and no listener is called.
     */
    public static void recoverSplash(Activity activity) {
        Logger.debug("splashRecoup ");
        if (splashPopups != null && splashPopups.size() > 0) {
            for (SplashPopup splashPopup : splashPopups) {
                if (splashPopup.getActivity().equals(activity)) {
                    splashPopup.recover();
                    // Returning right away matters: recover has just removed this element from the
                    // list being iterated, and continuing the for-each over an ArrayList could
                    // then throw ConcurrentModificationException.
                    return;
                }
            }
        }
    }

    /**
     * Same as showSplashPopUp with a null image name, so the bitmap always comes from the
     * makeSplashBitmap fallback chain.
     */
    public static void showSplashWithDuration(Activity activity, long duration, Unlock.SdkSplashListener listener) {
        showSplashPopUp(activity, duration, null, listener);
    }

    /**
     * A null activity reports ACTIVITY_NULL and stops. Otherwise a new popup is added and shown,
     * and it gets a timer only when show returned true; callbacks arrive as onPopUp or onError
     * from show, and later onRecoUp from recover.
     */
    public static void showSplashPopUp(Activity activity, long duration, String flashScreenResName, Unlock.SdkSplashListener listener) {
        Logger.debug("splashPopUp duration:" + duration);
        if (activity == null) {
            if (listener != null) {
                listener.onError(ErrorCodes.ACTIVITY_NULL);
            }
            return;
        }

        if (splashPopups == null) {
            splashPopups = new ArrayList<>();
        }
        SplashPopup splashPopup = new SplashPopup(activity, listener);
        if (!splashPopups.contains(splashPopup)) {
            splashPopups.add(splashPopup);
        }

        boolean popUped = splashPopup.show(flashScreenResName);
        if (popUped) {
            splashPopup.scheduleAutoRecover(duration);
        }
    }

    /**
     * Picks an image in a fixed order: the game_start_flash_screen drawable stretched to the
     * screen, else the unlock_h5_logo_icon drawable centered, else the bundled unlock_logo_icon
     * and unlock_logo_word pair.
     */
    public static Bitmap makeSplashBitmap(Activity activity) {
        int drawableResId = ConfigUtils.getDrawableId(activity, flashScreenResName);
        if (drawableResId > 0) {
            return makeFlashScreenBitmap(activity, drawableResId);
        } else {
            if (ConfigUtils.getDrawableId(activity, logoIconResName) > 0) {
                return makeUnlockH5SplashBitmap(activity);
            } else {
                return makeUnlockSplashBitmap(activity);
            }
        }
    }

    /**
     * Stretches the whole image to the display's pixel size with no aspect-ratio correction; a
     * 1080x1920 image on a 1440x2560 display is scaled by 4/3 both ways, while a 1080x1080 image
     * on the same display is stretched vertically. The white fill shows only through transparent
     * pixels.
     */
    private static Bitmap makeFlashScreenBitmap(Activity activity, int flashScreenResId) {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(dm);
        final int width = dm.widthPixels;
        final int height = dm.heightPixels;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // When memoryDecodeOptions returns an inSampleSize above 1, the source is decoded smaller,
        // but drawBitmap below still stretches it to the full screen, so it looks coarser rather
        // than smaller.
        Bitmap bitmapFlashScreen = BitmapFactory.decodeResource(activity.getResources(), flashScreenResId, memoryDecodeOptions(activity));
        int bitmapFlashScreenWidth = bitmapFlashScreen.getWidth();
        int bitmapFlashScreenHeight = bitmapFlashScreen.getHeight();
        Logger.debug("makeGameStartFlashScreenBitmap -> " + flashScreenResId + " -> width:" + bitmapFlashScreenWidth + " height:" + bitmapFlashScreenHeight);

        Rect rectLogo = new Rect(0, 0, bitmapFlashScreenWidth, bitmapFlashScreenHeight);
        RectF rectFLogo = new RectF(0, 0, width, height);
        canvas.drawBitmap(bitmapFlashScreen, rectLogo, rectFLogo, paint);
        return bitmap;
    }

    /**
     * Draws the single H5 logo centered and raised by a density-based offset, with its scale
     * chosen from the screen height in landscape and the screen width in portrait.
     */
    private static Bitmap makeUnlockH5SplashBitmap(Activity activity) {
        Configuration configuration = activity.getResources().getConfiguration();
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(dm);
        final int width = dm.widthPixels;
        final int height = dm.heightPixels;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        int unlockGameIconResID = ConfigUtils.getDrawableId(activity, logoIconResName);
        Bitmap bitmapLogo = BitmapFactory.decodeResource(activity.getResources(), unlockGameIconResID, memoryDecodeOptions(activity));
        int bitmapLogoWidth = bitmapLogo.getWidth();
        int bitmapLogoHeight = bitmapLogo.getHeight();
        Logger.debug("makeUnlockGameH5SplashBitmap -> " + logoIconResName + " width:" + bitmapLogoWidth + " height:" + bitmapLogoHeight);

        Rect rectLogo = new Rect(0, 0, bitmapLogoWidth, bitmapLogoHeight);
        // About 10dp in pixels, rounded: at density 3.0 this is (int)(30 + 0.5) = 30.
        int yMove = (int) (activity.getResources().getDisplayMetrics().density * 10 + 0.5f);
        RectF rectFLogo;
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Logger.debug("makeUnlockGameH5SplashBitmap -> ORIENTATION_LANDSCAPE :" + configuration.orientation);
            // Landscape makes the logo 1/2.7 of the screen height. Example: 1920x1080 screen,
            // 200x200 logo, density 3: scale = 1080/200/2.7 = 2.0, icon 400x400, left = 960 - 200
            // = 760, top = 540 - 200 - 30 = 310, and the bottom is 310 + 400 - 30 = 680, so the
            // drawn logo is 30px shorter than it is wide.
            float scale = (float) (height*1.0/bitmapLogoHeight / 2.7);
            int icon_width = (int) (bitmapLogoWidth * scale);
            int icon_heigth = (int) (bitmapLogoHeight * scale);
            // width / 2 and icon_width / 2 are integer divisions done before the float conversion,
            // so odd sizes lose half a pixel.
            float left = width / 2 - icon_width / 2;
            float top = height / 2 - icon_heigth / 2 - yMove;
            rectFLogo = new RectF(left, top, left + icon_width, top + icon_heigth - yMove);
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Logger.debug("makeUnlockGameH5SplashBitmap -> ORIENTATION_PORTRAIT :" + configuration.orientation);
            // Portrait sizes the logo from the width: scale makes it 1/3.2 of the width, then the
            // 1.3 factor enlarges it to about 0.41 of the width. Example: 1080 wide screen, 300
            // wide logo: scale = 1.125, icon_width = (int)(300 * 1.125 * 1.3) = 438; the bottom is
            // then cut by 2 * yMove.
            float scale = (float) (width*1.0/bitmapLogoWidth / 3.2);
            int icon_width = (int) (bitmapLogoWidth * scale * 1.3);
            int icon_heigth = (int) (bitmapLogoHeight * scale * 1.3);
            float left = width / 2 - icon_width / 2;
            float top = height / 2 - icon_heigth / 2 - yMove * 2;
            rectFLogo = new RectF(left, top, left + icon_width, top + icon_heigth - yMove*2);
        } else {
            Logger.debug("makeUnlockGameH5SplashBitmap -> ORIENTATION? :" + configuration.orientation);
            // For an orientation that is neither landscape nor portrait, the logo is forced into a
            // centered square one third of the shorter screen side, whatever its own aspect ratio;
            // on 1080x1920 that is 360x360 at (360, 780).
            int minWH = width < height ? width : height;
            int rBase = minWH / 3;
            float left = width / 2 - rBase / 2;
            float top = height / 2 - rBase / 2;
            rectFLogo = new RectF(left, top, left + rBase, top + rBase);
        }
        canvas.drawBitmap(bitmapLogo, rectLogo, rectFLogo, paint);
        return bitmap;
    }

    /**
     * Draws the logo icon and word images referenced through this library's own R, with no lookup
     * by name; makeSplashBitmap uses it as the last fallback.
     */
    private static Bitmap makeUnlockSplashBitmap(Activity activity) {
        Configuration configuration = activity.getResources().getConfiguration();
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(dm);
        final int width = dm.widthPixels;
        final int height = dm.heightPixels;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Bitmap bitmapLogo = BitmapFactory.decodeResource(activity.getResources(), R.drawable.unlock_logo_icon, memoryDecodeOptions(activity));
        int bitmapLogoWidth = bitmapLogo.getWidth();
        int bitmapLogoHeight = bitmapLogo.getHeight();
        Logger.debug("makeUnlockGameSplashBitmap -> unlock_logo_icon width:" + bitmapLogoWidth + " height:" + bitmapLogoHeight);

        Rect rectLogo = new Rect(0, 0, bitmapLogoWidth, bitmapLogoHeight);
        Bitmap bitmapWord = BitmapFactory.decodeResource(activity.getResources(), R.drawable.unlock_logo_word, memoryDecodeOptions(activity));
        int bitmapWordWidth = bitmapWord.getWidth();
        int bitmapWordHeight = bitmapWord.getHeight();
        Logger.debug("makeUnlockGameSplashBitmap -> unlock_logo_word width:" + bitmapWordWidth + " height:" + bitmapWordHeight);

        Rect rectWord = new Rect(0, 0, bitmapWordWidth, bitmapWordHeight);
        int yMove = (int) (activity.getResources().getDisplayMetrics().density * 10 + 0.5f);
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Logger.debug("makeUnlockGameSplashBitmap -> ORIENTATION_LANDSCAPE :" + configuration.orientation);
            // Landscape puts logo and word side by side, both scaled so the logo is 1/4.2 of the
            // screen height; the pair is centered, then the logo moves left by yMove and the word
            // right by yMove, leaving a 2 * yMove gap. Example: 1080 high screen, 180 high logo:
            // scale = 1080/180/4.2 ≈ 1.43.
            float scale = (float) (height*1.0/bitmapLogoHeight / 4.2);
            int logo_width = (int) (bitmapLogoWidth * scale);
            int logo_heigth = (int) (bitmapLogoHeight * scale);
            int word_width = (int) (bitmapWordWidth * scale);
            int word_heigth = (int) (bitmapWordHeight * scale);
            float leftLogo = width / 2 - (logo_width + word_width) / 2 - yMove;
            float topLogo = height / 2 - logo_heigth / 2;
            RectF rectFLogo = new RectF(leftLogo, topLogo, leftLogo + logo_width, topLogo + logo_heigth);
            float leftWord = (width / 2 - (logo_width + word_width) / 2) + logo_width + yMove;
            float topWord = height / 2 - word_heigth / 2;
            RectF rectFWord = new RectF(leftWord, topWord, leftWord + word_width, topWord + word_heigth);
            canvas.drawBitmap(bitmapLogo, rectLogo, rectFLogo, paint);
            canvas.drawBitmap(bitmapWord, rectWord, rectFWord, paint);
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Logger.debug("makeUnlockGameSplashBitmap -> ORIENTATION_PORTRAIT :" + configuration.orientation);
            // Portrait stacks the logo above the word, with scale chosen so the word spans half
            // the screen width (a 1080 wide screen gives a word about 540px wide); the logo uses
            // 1.3 times that scale, and the stack is lifted by 4 * yMove.
            float scale = (float) (width*1.0/bitmapWordWidth / 2);
            int logo_width = (int) (bitmapLogoWidth * scale * 1.3);
            int logo_heigth = (int) (bitmapLogoHeight * scale * 1.3);
            int word_width = (int) (bitmapWordWidth * scale);
            int word_heigth = (int) (bitmapWordHeight * scale);
            float leftLogo = width / 2 - logo_width / 2;
            float topLogo = height / 2 - (logo_heigth + word_heigth) / 2 - yMove * 4;
            RectF rectFLogo = new RectF(leftLogo, topLogo, leftLogo + logo_width, topLogo + logo_heigth);
            float leftWord = width / 2 - word_width / 2 + yMove / 2;
            // The + 4 * yMove - 3 * yMove nets to one yMove below the logo's bottom; the word is
            // also shifted right by yMove / 2.
            float topWord = topLogo + logo_heigth + yMove * 4 - yMove * 3;
            RectF rectFWord = new RectF(leftWord, topWord, leftWord + word_width, topWord + word_heigth);
            canvas.drawBitmap(bitmapLogo, rectLogo, rectFLogo, paint);
            canvas.drawBitmap(bitmapWord, rectWord, rectFWord, paint);
        } else {
            Logger.debug("makeUnlockGameSplashBitmap -> ORIENTATION? :" + configuration.orientation);
            // Other orientations draw only the logo, squeezed into a centered square one third of
            // the shorter side; the word image is decoded but not drawn.
            int minWH = width < height ? width : height;
            int rBase = minWH / 3;
            float left = width / 2 - rBase / 2;
            float top = height / 2 - rBase / 2;
            RectF rectFLogo = new RectF(left, top, left + rBase, top + rBase);
            canvas.drawBitmap(bitmapLogo, rectLogo, rectFLogo, paint);
        }
        return bitmap;
    }

    /**
     * Returns null, meaning full-size decoding, when the system is not in a low-memory state and
     * more than 1,000,000,000 bytes are available; otherwise it returns an inSampleSize from 1 to
     * 4 that grows as free memory shrinks.
     */
    private static BitmapFactory.Options memoryDecodeOptions(Activity activity) {
        BitmapFactory.Options options = null;
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE));
        activityManager.getMemoryInfo(memoryInfo);
        long allMemory = memoryInfo.totalMem;
        long canUseMemory = memoryInfo.availMem;
        boolean lowMemory = memoryInfo.lowMemory;
        Logger.debug("MemoryInfo -> totalMem:" + Formatter.formatFileSize(activity, allMemory) + "(" + allMemory
                + ") availMem:" + Formatter.formatFileSize(activity, canUseMemory) + "(" + canUseMemory
                + ") lowMemory:" + lowMemory);
        // Example: availMem 500,000,000 with lowMemory false is within the 1,000,000,000 limit,
        // fails < 400,000,000 and matches < 600,000,000, so inSampleSize is 3; 850,000,000 keeps
        // the default 1, which decodes the same as null options.
        if (lowMemory || canUseMemory <= 1000*1000*1000) {
            options = new BitmapFactory.Options();
            options.inSampleSize = 1;//The default is 1
            // The insufficient memory space is calculated according to the remaining available memory
            if (lowMemory || canUseMemory < 400*1000*1000) {
                options.inSampleSize = 4;
            } else if (canUseMemory < 600*1000*1000){
                options.inSampleSize = 3;
            } else if (canUseMemory < 800*1000*1000) {
                options.inSampleSize = 2;
            }
        }
        Logger.debug("MemoryInfo options -> " + (options == null ? "null" : "inSampleSize:" + options.inSampleSize));
        return options;
    }
}
