/*
 * Tests UnlockSDK.showSplash and recoverSplash on the activity's window. Showing hides the decor
 * view's first child and sets a bitmap background. Recovering makes the child visible again and
 * puts back the exact original background Drawable. With a duration of 1500, the splash recovers
 * by itself once that much main-looper time has passed. The listener records popUp and recoUp. A
 * splash whose activity finishes early is dropped without recoUp. UnlockSplashActivity starts the
 * package's launcher activity after its splash and finishes itself.
 */
package com.belvilio.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.belvilio.SdkTestBase;
import com.belvilio.UnlockSDK;
import com.belvilio.UnlockSplashActivity;
import com.belvilio.sdk.Unlock;
import com.belvilio.sdk.data.ErrorCodes;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SplashJobTest extends SdkTestBase {

    private final List<String> heard = new ArrayList<>();

    private final Unlock.SdkSplashListener listener = new Unlock.SdkSplashListener() {
        @Override
        public void onPopUp() {
            heard.add("popUp");
        }

        @Override
        public void onRecoUp() {
            heard.add("recoUp");
        }

        @Override
        public void onError(ErrorCodes.SdkError error) {
            heard.add("error " + error.getCode());
        }
    };

    @Test
    public void splashIsShownRestoredOnDemandAndAfterItsTimeAndTheListenerHearsIt() {
        // The content view and the original background are captured before any splash so both can
        // be compared after recovery.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        Drawable background = decor.getBackground();

        // With a duration of 0 the test recovers by hand right away.
        UnlockSDK.showSplash(activity, 0, null, listener);
        assertEquals(View.GONE, content.getVisibility());
        assertTrue(decor.getBackground() instanceof BitmapDrawable);
        UnlockSDK.recoverSplash(activity);
        assertEquals(View.VISIBLE, content.getVisibility());
        // assertSame requires the very Drawable object that was there before, not an equal copy.
        assertSame(background, decor.getBackground());

        UnlockSDK.showSplash(activity, 1500, null, listener);
        // Trace: 1000 ms into a 1500 ms splash the content is still hidden; after 500 ms more, at
        // 1500, it is visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.GONE, content.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, content.getVisibility());
        // Each show and recover pair gives popUp then recoUp, two pairs in all.
        assertEquals(Arrays.asList("popUp", "recoUp", "popUp", "recoUp"), heard);
    }

    @Test
    public void splashOfAnActivityClosedBeforeItsTimeIsLetGo() {
        UnlockSDK.showSplash(activity, 1500, null, listener);
        // The activity finishes before the 1500 ms timer runs out.
        activity.finish();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        UnlockSDK.recoverSplash(activity);
        // After the activity finishes, neither the timer nor the manual recoverSplash produces a
        // recoUp.
        assertEquals(Arrays.asList("popUp"), heard);
    }

    @Test
    public void splashActivityOpensTheGameAfterTheSplash() {
        ResolveInfo game = new ResolveInfo();
        game.activityInfo = new ActivityInfo();
        game.activityInfo.packageName = app.getPackageName();
        game.activityInfo.name = "com.example.GameActivity";
        // Registers a launcher activity for this package so the splash activity has a game to
        // start.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), game);

        // setup() runs the activity through create, start and resume, so the splash is already
        // showing.
        UnlockSplashActivity splash = Robolectric.buildActivity(UnlockSplashActivity.class).setup().get();
        View content = ((ViewGroup) splash.getWindow().getDecorView()).getChildAt(0);
        assertEquals(View.GONE, content.getVisibility());

        // 2000 ms of main-looper time lets the splash run out, after which the game activity is
        // started and the splash finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("com.example.GameActivity", shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
