/*
 * Keeps a process-wide registry of SDK dialogs, one list per dialog type, and drives them from the
 * host activity's lifecycle. The add methods register dialogs, and the find methods return them.
 * On focus gain, stop and destroy, each list is searched for a dialog whose activity field is the
 * same object as the given activity, and that dialog is re-shown, hidden or dismissed. Each list
 * is created on its first add, so every lifecycle call is safe before any dialog of that type
 * exists.
 */
package com.belvilio.sdk.control;

import android.app.Activity;
import android.os.SystemClock;

import com.belvilio.sdk.base.BaseDialog;
import com.belvilio.sdk.ui2.Logger;
import com.belvilio.sdk.view.dialog.ExitGameDialog;
import com.belvilio.sdk.view.dialog.GuideDialog;
import com.belvilio.sdk.view.dialog.LoginDialog;
import com.belvilio.sdk.view.dialog.PayChooseDialog;
import com.belvilio.sdk.view.dialog.ShareDialog;
import com.belvilio.sdk.view.dialog.TipsDialog;
import com.belvilio.sdk.view.dialog.WebDialog;
import com.belvilio.sdk.view.dialog.WebNewDialog;

import java.util.ArrayList;
import java.util.List;

public class DialogControl {

    /**
     * The eight lists below pair with dialog types through the add and find methods. Any new add
     * method and its find method must use the same list.
     */
    private final String TAG = "DialogControl";

    /**
     * Each list stays null until its first add call, so every helper null-checks it. A list can
     * hold several dialogs for one activity, but every helper acts only on the first match.
     */
    private List<BaseDialog> webDialogs;//webView
    private List<BaseDialog> loginDialogs;//login
    private List<BaseDialog> payChooseDialogs;//payChooseDialog
    private List<BaseDialog> guideDialogs;
    private List<BaseDialog> tipsDialogs;//tips
    private List<BaseDialog> shareDialogs;//shareDialog
    private List<BaseDialog> exitGameDialogs;//退出游戏Dialog
    private List<BaseDialog> webNewDialogs;
    private static DialogControl instance;

    /**
     * Private so that getInstance is the only way to reach the shared lists.
     */
    private DialogControl() {

    }

    /**
     * Double-checked locking: the outer test skips the lock once the instance exists. The inner
     * test stops two threads that both passed the outer test from each creating an instance.
     */
    public static DialogControl getInstance() {
        if (instance == null) {
            synchronized (DialogControl.class) {
                if (instance == null) {
                    instance = new DialogControl();
                }
            }
        }
        return instance;
    }


    /**
     * Matches by reference on the dialog's activity field, not by class. A dialog left from an
     * earlier instance of the same activity class is therefore not re-shown. Only the first match
     * is re-shown.
     */
    private void showMatching(Activity activity, List<BaseDialog> list) {
        if (list != null) {
            for (BaseDialog item : list) {
                if (activity == item.activity) {
                    item.onReShow();
                    break;
                }
            }
        }
    }


    /**
     * Returns false for a null list or for a dialog already present (contains uses equals).
     * Otherwise it returns List.add's result. The public add methods ignore this value.
     */
    private boolean addDialog(List<BaseDialog> list, BaseDialog dialog) {
        if (list != null && !list.contains(dialog)) {
            return list.add(dialog);
        }
        return false;
    }

    /**
     * Same matching rule as showMatching. The dialog stays registered, so a later focus gain can
     * re-show it.
     */
    private void hideMatching(Activity activity, List<BaseDialog> list) {
        if (list != null) {
            for (BaseDialog item : list) {
                if (activity == item.activity) {
                    item.onHide();
                    break;
                }
            }
        }
    }

    /**
     * The break right after remove is required. Continuing the for-each over an ArrayList after
     * removing from it can throw ConcurrentModificationException.
     */
    private void dismissMatching(Activity activity, List<BaseDialog> list) {
        if (list != null) {
            for (BaseDialog item : list) {
                if (activity == item.activity) {
                    item.dismiss();
                    list.remove(item);
                    break;
                }
            }
        }
    }

    /**
     * Returns null when the list was never created or no dialog belongs to this exact activity
     * object, so callers must handle null.
     */
    private BaseDialog findMatching(Activity activity, List<BaseDialog> list) {
        if (list != null) {
            for (BaseDialog item : list) {
                if (activity == item.activity) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Re-shows the login and pay-choose dialogs obtained for the activity rather than those in the
     * lists here. The 50 ms wait runs on a new thread, and the calls are posted back, because
     * Android UI work must run on the main thread.
     */
    @Deprecated
    public void onResumeShow(final Activity activity) {//延时
        Logger.debug(TAG, "onResumeShow currentActivityName = " + activity.getClass().getName());
        new Thread(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(50);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoginDialog.obtain(activity).onReShow();
                        PayChooseDialog.obtain(activity).onReShow();
                    }
                });
            }
        }).start();
    }

    /**
     * Losing focus does nothing; hiding is left to onStopHide. The re-show order below is the
     * exact reverse of the order used by onStopHide and onDestroyDialog.
     */
    public void onWindowFocusChangedShow(Activity activity, boolean hasFocus) {
        Logger.debug(TAG, "onWindowFocusChangedShow currentActivityName = "
                + activity.getClass().getName() + " hasFocus = " + hasFocus);
        if (hasFocus) {
            showMatching(activity, guideDialogs);
            showMatching(activity, shareDialogs);
            showMatching(activity, exitGameDialogs);
            showMatching(activity, payChooseDialogs);
            showMatching(activity, webNewDialogs);
            showMatching(activity, webDialogs);
            showMatching(activity, loginDialogs);
            showMatching(activity, tipsDialogs);
        }
    }

    /**
     * Creates the list on first use and then registers the dialog. The other add methods repeat
     * this for their own lists.
     */
    public void addWebDialog(WebDialog dialog) {
        if (webDialogs == null) {
            webDialogs = new ArrayList<>();
        }
        addDialog(webDialogs, dialog);
    }


    public void addExitGameDialog(ExitGameDialog dialog) {
        if (exitGameDialogs == null) {
            exitGameDialogs = new ArrayList<>();
        }
        addDialog(exitGameDialogs, dialog);
    }

    public void addLoginDialog(LoginDialog dialog) {
        if (loginDialogs == null) {
            loginDialogs = new ArrayList<>();
        }
        addDialog(loginDialogs, dialog);
    }

    public void addPayChooseDialog(PayChooseDialog dialog) {
        if (payChooseDialogs == null) {
            payChooseDialogs = new ArrayList<>();
        }
        addDialog(payChooseDialogs, dialog);
    }

    public void addShareDialog(ShareDialog dialog) {
        if (shareDialogs == null) {
            shareDialogs = new ArrayList<>();
        }
        addDialog(shareDialogs, dialog);
    }

    public void addGuideDialog(GuideDialog dialog) {
        if (guideDialogs == null) {
            guideDialogs = new ArrayList<>();
        }
        addDialog(guideDialogs, dialog);
    }

    public void addTipsDialog(TipsDialog dialog) {
        if (tipsDialogs == null) {
            tipsDialogs = new ArrayList<>();
        }
        addDialog(tipsDialogs, dialog);
    }
    public void addWebNewDialog(WebNewDialog dialog) {
        if (webNewDialogs == null) {
            webNewDialogs = new ArrayList<>();
        }
        addDialog(webNewDialogs, dialog);
    }

    /**
     * Hidden dialogs stay registered until onDestroyDialog removes them.
     */
    public void onStopHide(Activity activity) {
        Logger.debug(TAG, "onStopHide currentActivityName = " + activity.getClass().getName());
        hideMatching(activity, tipsDialogs);
        hideMatching(activity, loginDialogs);
        hideMatching(activity, webDialogs);
        hideMatching(activity, webNewDialogs);
        hideMatching(activity, payChooseDialogs);
        hideMatching(activity, exitGameDialogs);
        hideMatching(activity, shareDialogs);
        hideMatching(activity, guideDialogs);
    }


    /**
     * Releases at most one dialog per list per call. A second dialog registered for the same
     * activity stays listed.
     */
    public void onDestroyDialog(Activity activity) {
        Logger.debug(TAG, "onDestroyDialog currentActivityName = " + activity.getClass().getName());
        dismissMatching(activity, tipsDialogs);
        dismissMatching(activity, loginDialogs);
        dismissMatching(activity, webDialogs);
        dismissMatching(activity, webNewDialogs);
        dismissMatching(activity, payChooseDialogs);
        dismissMatching(activity, exitGameDialogs);
        dismissMatching(activity, shareDialogs);
        dismissMatching(activity, guideDialogs);
    }

    /**
     * Each cast holds because the list is filled only by the add method that takes this dialog
     * type.
     */
    public ExitGameDialog findExitGameDialog(Activity activity) {
        return (ExitGameDialog) findMatching(activity, exitGameDialogs);
    }

    public LoginDialog findLoginDialog(Activity activity) {
        return (LoginDialog) findMatching(activity, loginDialogs);
    }

    public TipsDialog findTipsDialog(Activity activity) {
        return (TipsDialog) findMatching(activity, tipsDialogs);
    }

    public ShareDialog findShareDialog(Activity activity) {
        return (ShareDialog) findMatching(activity, shareDialogs);
    }

    public GuideDialog findGuideDialog(Activity activity) {
        return (GuideDialog) findMatching(activity, guideDialogs);
    }

    public PayChooseDialog findPayChooseDialog(Activity activity) {
        return (PayChooseDialog) findMatching(activity, payChooseDialogs);
    }

    public WebDialog findWebDialog(Activity activity) {
        return (WebDialog) findMatching(activity, webDialogs);
    }

    public WebNewDialog findWebNewDialog(Activity activity) {
        return (WebNewDialog) findMatching(activity, webNewDialogs);
    }
}
