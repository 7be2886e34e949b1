/*
 * Creates and styles design-library Snackbars. Factory methods make a bar on a given view with a
 * short, long or custom duration, then color its root view from a style code through applyStyle or
 * from a caller's color. showFinishingSnackbar is the one method that also shows its bar. It
 * finishes the activity on dismissal and adds swipe and double-tap handling. addCustomView inserts
 * an inflated layout into an existing bar.
 */
package com.belvilio.sdk.ui2;

import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.design.widget.Snackbar;
import android.support.design.widget.SnackbarManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * <pre>
 *     desc   : 基于 design 支持库的快捷创建工具类
 * </pre>
 */
public class SnackbarUtil {
    /**
     * Resolved through ConfigUtils.getViewId to find the bar's message TextView inside its view.
     */
    private static final String TEXT_RESOURCE_NAME = "snackbar_text";
    private static final String ACTION_RESOURCE_NAME = "snackbar_action";

    /**
     * Style codes that applyStyle understands. Any other value leaves the bar's default
     * background.
     */
    public interface SnackbarStyle {
        int STYLE_BLUE = 1;
        int STYLE_GREEN = 2;
        int STYLE_AMBER = 3;
        int STYLE_RED = 4;
    }

    private static final int COLOR_BLUE = 0xff2195f3;
    private static final int COLOR_GREEN = 0xff4caf50;
    private static final int COLOR_AMBER = 0xffffc107;
    private static final int COLOR_RED = 0xfff44336;

    public static Snackbar createStyledSnackbar(View layout, String message, int style) {
        Snackbar snackbar = Snackbar.make(layout, message, Snackbar.LENGTH_SHORT);
        applyStyle(snackbar, style);
        return snackbar;
    }

    public static Snackbar createSnackbarWithBackground(View layout, String message, int color_0, int color_1) {
        Snackbar snackbar = Snackbar.make(layout, message, Snackbar.LENGTH_SHORT);
        setSnackbarBackgroundPaired(snackbar, color_0, color_1);
        return snackbar;
    }

    /**
     * The bar is made indefinite, then setDuration replaces that with the caller's duration in
     * milliseconds.
     */
    public static Snackbar createSnackbarWithDurationAndBackground(View layout, String message,
                                    int duration, int color_0, int color_1) {
        Snackbar snackbar = Snackbar.make(layout, message, Snackbar.LENGTH_INDEFINITE)
                .setDuration(duration);
        setSnackbarBackgroundPaired(snackbar, color_0, color_1);
        return snackbar;
    }

    public static void showFinishingSnackbar(final Activity activity, String message, int maxLine, int style) {

        // The bar is attached to the activity's content view and stays for 2000 ms unless
        // dismissed or paused.
        final Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE)
                .setDuration(2000);

        View snackbarView = snackbar.getView();
        TextView snackbarTextView = (TextView) snackbarView.findViewById(ConfigUtils.getViewId(activity, TEXT_RESOURCE_NAME));
        // All four paddings become a third of the current left padding. A left padding of 48 px
        // gives 16 px on every side.
        int padding = snackbarTextView.getPaddingLeft() / 3;
        snackbarTextView.setPadding(padding, padding, padding, padding);
        snackbarTextView.setMaxLines(maxLine);

        // onDismissed runs for any dismissal, whether by timeout, swipe or a dismiss() call. Every
        // way the bar ends also finishes the activity.
        snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>(){
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
                activity.finish();
            }
        });

        snackbarView.setOnTouchListener(new View.OnTouchListener() {

            // Gesture state for one listener. The DOWN position and time are recorded, moves set
            // dismissEnable, and UP reads it. lastClickTime spans gestures for double-tap
            // detection.
            boolean dismissEnable = false;
            int moveX = 0;
            int moveY = 0;
            long moveTime = 0;
            long lastClickTime = 0;

            /**
             * 暂停当前提示，并添加用于恢复的 CONTINUE 按钮（双击时调用）
             */
            public void pauseWithContinue(){
                SnackbarManager.getInstance().pauseCurrentSnackbar();
                snackbar.setButton("CONTINUE", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SnackbarManager.getInstance().resumeCurrentSnackbar();
                    }
                });
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int eventAction = event.getAction();
                int xMoving = (int) event.getX();
                int yMoving = (int) event.getY();

                switch (eventAction) {
                    case MotionEvent.ACTION_MOVE:

                        // Only moves within 500 ms of DOWN count, so slow drags never dismiss.
                        // After UP, moveTime is 0, so a move without a fresh DOWN is ignored.
                        if(SystemClock.uptimeMillis() - moveTime < 500){
                            int lenXMove = moveX - xMoving;
                            int lenAbsXMove = Math.abs(moveX - xMoving);
                            // Vertical drift is penalized by how far below 40 px the finger first
                            // touched. If DOWN was at y=60 and the move is at y=70, drift is 10 +
                            // 20 = 30.
                            int lenAbsYMove = Math.abs(moveY - yMoving) + (moveY > 40 ? moveY - 40 : 0);
                            // A sideways drag of more than 500 px in either direction, with
                            // vertical drift under 100, arms dismissal. For DOWN at (600, 20) and
                            // a move to (50, 30), lenXMove is 550 and drift is 10, so dismissal is
                            // armed.
                            if(lenAbsXMove > 500 && lenXMove < 0) {
                                if(lenAbsYMove < 100){
                                    dismissEnable = true;
                                }
                            } else if(lenAbsXMove > 500 && lenXMove > 0){
                                if(lenAbsYMove < 100){
                                    dismissEnable = true;
                                }
                            } else if(lenAbsYMove > 50 && moveY - yMoving < 0){
                                if(lenAbsXMove < 150){
                                    dismissEnable = true;
                                }
                            }
                        }

                        break;
                    case MotionEvent.ACTION_DOWN:
                        dismissEnable = false;
                        moveX = xMoving;
                        moveY = yMoving;
                        moveTime = SystemClock.uptimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        moveX = 0;
                        moveY = 0;
                        moveTime = 0;

                        if(dismissEnable){
                            dismissEnable = false;
                            snackbar.dismiss();
                        } else {
                            // A release that does not dismiss, coming within 300 ms of the
                            // previous such release, counts as a double tap and pauses the bar.
                            // lastClickTime starts at 0, so the first tap never qualifies.
                            if(SystemClock.uptimeMillis() - lastClickTime < 300){
                                pauseWithContinue();
                            }
                            lastClickTime = SystemClock.uptimeMillis();
                        }
                        break;
                }

                // Returning false leaves every event to the bar's own touch handling as well.
                return false;
            }
        });

        // The style is applied after the text view is adjusted and just before the bar is shown.
        applyStyle(snackbar, style);
        snackbar.show();
    }

    public static void setSnackbarBackgroundColor(Snackbar snackbar, int backgroundColor) {
        View view = snackbar.getView();
        if (view != null) {
            view.setBackgroundColor(backgroundColor);
        }
    }

    /**
     * backgroundColor is not read here.
     */
    public static void setSnackbarBackgroundPaired(Snackbar snackbar, int backgroundColor, int textColor) {
        View view = snackbar.getView();
        if (view != null) {
            // 只有第二个颜色被用作背景色
            view.setBackgroundColor(textColor);
        }
    }

    public static Snackbar createShortStyledSnackbar(View layout, String message, int style) {
        Snackbar snackbar = Snackbar.make(layout, message, Snackbar.LENGTH_LONG);
        applyStyle(snackbar, style);
        return snackbar;
    }

    public static Snackbar createShortSnackbarWithBackground(View layout, String message, int color_0, int color_1) {
        Snackbar snackbar = Snackbar.make(layout, message, Snackbar.LENGTH_LONG);
        setSnackbarBackgroundPaired(snackbar, color_0, color_1);
        return snackbar;
    }

    private static void applyStyle(Snackbar snackbar, int style) {
        int color;

        // There is no default case: an unknown style changes nothing.
        switch (style) {
            case SnackbarStyle.STYLE_BLUE:
                color = COLOR_BLUE;
                setSnackbarBackgroundColor(snackbar, color);
                break;
            case SnackbarStyle.STYLE_GREEN:
                color = COLOR_GREEN;
                setSnackbarBackgroundColor(snackbar, color);
                break;
            case SnackbarStyle.STYLE_AMBER:
                color = COLOR_AMBER;
                setSnackbarBackgroundColor(snackbar, color);
                break;
            case SnackbarStyle.STYLE_RED:
                color = COLOR_RED;
                // Color.YELLOW lands in the unused first parameter of setSnackbarBackgroundPaired,
                // so the background ends up COLOR_RED.
                setSnackbarBackgroundPaired(snackbar, Color.YELLOW, color);
                break;
        }
    }

    public static void addCustomView(Snackbar snackbar, int layoutId, int position) {
        // The cast requires the bar's root view to be a Snackbar.SnackbarLayout and fails with
        // ClassCastException otherwise.
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        // Inflating with a null root drops the layout's own root layout params. customViewParams
        // replaces them.
        View customView = LayoutInflater.from(snackbarLayout.getContext()).inflate(layoutId, null);
        LinearLayout.LayoutParams customViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        customViewParams.gravity = Gravity.CENTER_VERTICAL;
        // position is a child index in the bar's layout. For example, 0 places the custom view
        // before the existing children.
        snackbarLayout.addView(customView, position, customViewParams);
    }

    /**
     * The indefinite length is replaced by duration, given in milliseconds.
     */
    public static Snackbar createLongStyledSnackbar(View layout, String message, int duration, int style) {
        Snackbar snackbar = Snackbar.make(layout, message, Snackbar.LENGTH_INDEFINITE).setDuration(duration);
        applyStyle(snackbar, style);
        return snackbar;
    }
}
