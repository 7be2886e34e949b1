// Stand-in for the Android design library's SnackbarManager: keeps the current bar and its timeout.
package android.support.design.widget;

import android.os.Handler;
import android.os.Looper;

/**
 * One bar is shown at a time: showing another dismisses the current one. Call on the main thread.
 */
public class SnackbarManager {

    private static SnackbarManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BaseTransientBottomBar<?> current;
    private boolean paused;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            if (current != null) {
                dismiss(current, BaseTransientBottomBar.DISMISS_EVENT_TIMEOUT);
            }
        }
    };

    private SnackbarManager() {
    }

    public static synchronized SnackbarManager getInstance() {
        if (instance == null) {
            instance = new SnackbarManager();
        }
        return instance;
    }

    public void pauseCurrentSnackbar() {
        if (current != null && !paused) {
            paused = true;
            handler.removeCallbacks(timeout);
        }
    }

    public void resumeCurrentSnackbar() {
        if (current != null && paused) {
            paused = false;
            scheduleTimeout();
        }
    }

    void show(BaseTransientBottomBar<?> bar) {
        BaseTransientBottomBar<?> previous = current;
        current = bar;
        paused = false;
        // The old bar is hidden and the new one shown in this same call, whereas the design
        // library waits for the old bar to leave before showing the next.
        if (previous != null && previous != bar) {
            previous.hideView(BaseTransientBottomBar.DISMISS_EVENT_CONSECUTIVE);
        }
        bar.showView();
        scheduleTimeout();
    }

    void dismiss(BaseTransientBottomBar<?> bar, int event) {
        if (bar != current) {
            return;
        }
        handler.removeCallbacks(timeout);
        current = null;
        paused = false;
        bar.hideView(event);
    }

    private void scheduleTimeout() {
        handler.removeCallbacks(timeout);
        int millis = current.getDurationMillis();
        if (millis > 0) {
            handler.postDelayed(timeout, millis);
        }
    }
}
