/*
 * Short view animations: a sideways shake, plus a press pair that scales a view to 95% in 100 ms
 * and back to full size. shake accepts a null view; the press methods need a non-null one.
 */
package com.belvilio.sdk.ui2;

import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * 视图动画：左右抖动，按下缩小、抬起还原
 */
public class AnimUtil {

    private static final float PRESSED_SCALE = 0.95f;

    /**
     * Shakes the view sideways by offset pixels, cycles times, in half a second.
     */
    public static void shake(View view, double offset, double cycles) {
        if (view == null) {
            return;
        }
        TranslateAnimation animation = new TranslateAnimation(-(float) offset, (float) offset, 0, 0);
        // CycleInterpolator repeats the motion the given number of times within the 500 ms. For
        // example, shake(view, 10, 3) runs three sine cycles over the -10 to +10 px translate.
        animation.setInterpolator(new CycleInterpolator((float) cycles));
        animation.setDuration(500);
        view.startAnimation(animation);
    }

    public static void pressDown(View view) {
        view.animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(100).start();
    }

    public static void pressUp(View view) {
        view.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
    }
}
