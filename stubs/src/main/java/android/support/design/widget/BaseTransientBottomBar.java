// Stand-in for the Android design library's BaseTransientBottomBar: a bar shown at the bottom of a parent for a while.
package android.support.design.widget;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A duration is LENGTH_SHORT, LENGTH_LONG, LENGTH_INDEFINITE (no timeout) or a number of
 * milliseconds. SnackbarManager keeps one bar on screen at a time and times it out.
 */
public abstract class BaseTransientBottomBar<B extends BaseTransientBottomBar<B>> {

    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    static final int DISMISS_EVENT_TIMEOUT = 2;
    static final int DISMISS_EVENT_MANUAL = 3;
    static final int DISMISS_EVENT_CONSECUTIVE = 4;

    private final ViewGroup targetParent;
    private final View view;
    private int duration;
    private final List<BaseCallback<B>> callbacks = new ArrayList<BaseCallback<B>>();

    protected BaseTransientBottomBar(ViewGroup targetParent, View view) {
        this.targetParent = targetParent;
        this.view = view;
    }

    /**
     * Unlike the design library's callback, which also has onShown, this stub only reports
     * dismissal.
     */
    public abstract static class BaseCallback<B> {

        public void onDismissed(B transientBottomBar, int event) {
        }
    }

    @SuppressWarnings("unchecked")
    public B setDuration(int duration) {
        this.duration = duration;
        return (B) this;
    }

    public View getView() {
        return view;
    }

    @SuppressWarnings("unchecked")
    public B addCallback(BaseCallback<B> callback) {
        callbacks.add(callback);
        return (B) this;
    }

    public void show() {
        SnackbarManager.getInstance().show(this);
    }

    public void dismiss() {
        SnackbarManager.getInstance().dismiss(this, DISMISS_EVENT_MANUAL);
    }

    int getDurationMillis() {
        switch (duration) {
            case LENGTH_INDEFINITE:
                return 0;
            case LENGTH_SHORT:
                return 1500;
            case LENGTH_LONG:
                return 2750;
            default:
                return duration;
        }
    }

    /**
     * Adds the view straight to the parent with no slide-in animation, whereas the design library
     * animates the bar in and out.
     */
    void showView() {
        if (view.getParent() == null) {
            targetParent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
    }

    @SuppressWarnings("unchecked")
    void hideView(int event) {
        targetParent.removeView(view);
        for (BaseCallback<B> callback : new ArrayList<BaseCallback<B>>(callbacks)) {
            callback.onDismissed((B) this, event);
        }
    }
}
