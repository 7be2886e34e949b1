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
     * The eight lists below pair with dialog types through the add and find methods, and the
     * letters do not line up: addShareDialog/findShareDialog use fDialogs, addEDialog/findEDialog
     * use dDialogs, and addTipsDialog/findTipsDialog use eDialogs. Any new add method and its find method
     * must use the same list.
     */
    private final String TAG = "DialogControl";

    private List<BaseDialog> webDialogs;//webView
    private List<BaseDialog> bDialogs;//login
    private List<BaseDialog> cDialogs;//payChooseDialog
    private List<BaseDialog> dDialogs;
    private List<BaseDialog> eDialogs;//tips
    private List<BaseDialog> fDialogs;//shareDialog
    private List<BaseDialog> aDialogs;//退出游戏Dialog
    private List<BaseDialog> gDialogs;
    private static DialogControl instance;

    private DialogControl() {

    }

    /**
     * Lazily creates the single shared instance. The second null check inside the lock keeps two
     * racing threads from each building one.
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
     * Entries are matched to the activity by reference. Only the first match in the list is
     * reshown, so at most one dialog per list and activity is acted on. A null list means nothing
     * of that type was ever registered.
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
     * Duplicates are ignored through contains, so registering the same dialog twice leaves one
     * entry. Returns false for a duplicate or a null list.
     */
    private boolean addDialog(List<BaseDialog> list, BaseDialog logDialog) {
        if (list != null && !list.contains(logDialog)) {
            return list.add(logDialog);
        }
        return false;
    }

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
     * Removing inside the for-each is only tolerated because the loop breaks right after the
     * remove. Continuing the iteration would throw ConcurrentModificationException.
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
     * Returns null when the list was never created or holds no dialog for this activity.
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

    public void onWindowFocusChangedShow(Activity activity, boolean hasFocus) {
        Logger.debug(TAG, "onWindowFocusChangedShow currentActivityName = "
                + activity.getClass().getName() + " hasFocus = " + hasFocus);
        // Losing focus does nothing here; hiding is done only by onStopHide.
        if (hasFocus) {
            // Lists are reshown in the reverse of the order in which onStopHide and
            // onDestroyDialog walk them. Keep that mirror when adding a list.
            showMatching(activity, dDialogs);
            showMatching(activity, fDialogs);
            showMatching(activity, aDialogs);
            showMatching(activity, cDialogs);
            showMatching(activity, gDialogs);
            showMatching(activity, webDialogs);
            showMatching(activity, bDialogs);
            showMatching(activity, eDialogs);
        }
    }

    public void addWebDialog(WebDialog logDialog) {
        if (webDialogs == null) {
            webDialogs = new ArrayList<>();
        }
        addDialog(webDialogs, logDialog);
    }


    public void addExitGameDialog(ExitGameDialog logDialog) {
        if (aDialogs == null) {
            aDialogs = new ArrayList<>();
        }
        addDialog(aDialogs, logDialog);
    }

    public void addLoginDialog(LoginDialog logDialog) {
        if (bDialogs == null) {
            bDialogs = new ArrayList<>();
        }
        addDialog(bDialogs, logDialog);
    }

    public void addPayChooseDialog(PayChooseDialog logDialog) {
        if (cDialogs == null) {
            cDialogs = new ArrayList<>();
        }
        addDialog(cDialogs, logDialog);
    }

    public void addShareDialog(ShareDialog logDialog) {
        if (fDialogs == null) {
            fDialogs = new ArrayList<>();
        }
        addDialog(fDialogs, logDialog);
    }

    public void addEDialog(GuideDialog logDialog) {
        if (dDialogs == null) {
            dDialogs = new ArrayList<>();
        }
        addDialog(dDialogs, logDialog);
    }

    public void addTipsDialog(TipsDialog logDialog) {
        if (eDialogs == null) {
            eDialogs = new ArrayList<>();
        }
        addDialog(eDialogs, logDialog);
    }
    public void addWebNewDialog(WebNewDialog logDialog) {
        if (gDialogs == null) {
            gDialogs = new ArrayList<>();
        }
        addDialog(gDialogs, logDialog);
    }

    public void onStopHide(Activity activity) {
        Logger.debug(TAG, "onStopHide currentActivityName = " + activity.getClass().getName());
        hideMatching(activity, eDialogs);
        hideMatching(activity, bDialogs);
        hideMatching(activity, webDialogs);
        hideMatching(activity, gDialogs);
        hideMatching(activity, cDialogs);
        hideMatching(activity, aDialogs);
        hideMatching(activity, fDialogs);
        hideMatching(activity, dDialogs);
    }


    /**
     * Dismisses and unregisters at most one dialog per list for this activity. Later lookups for
     * it return null.
     */
    public void onDestroyDialog(Activity activity) {
        Logger.debug(TAG, "onDestroyDialog currentActivityName = " + activity.getClass().getName());
        dismissMatching(activity, eDialogs);
        dismissMatching(activity, bDialogs);
        dismissMatching(activity, webDialogs);
        dismissMatching(activity, gDialogs);
        dismissMatching(activity, cDialogs);
        dismissMatching(activity, aDialogs);
        dismissMatching(activity, fDialogs);
        dismissMatching(activity, dDialogs);
    }

    public ExitGameDialog findExitGameDialog(Activity activity) {
        return (ExitGameDialog) findMatching(activity, aDialogs);
    }

    public LoginDialog findLoginDialog(Activity activity) {
        return (LoginDialog) findMatching(activity, bDialogs);
    }

    public TipsDialog findTipsDialog(Activity activity) {
        return (TipsDialog) findMatching(activity, eDialogs);
    }

    public ShareDialog findShareDialog(Activity activity) {
        return (ShareDialog) findMatching(activity, fDialogs);
    }

    public GuideDialog findEDialog(Activity activity) {
        return (GuideDialog) findMatching(activity, dDialogs);
    }

    public PayChooseDialog findPayChooseDialog(Activity activity) {
        return (PayChooseDialog) findMatching(activity, cDialogs);
    }

    public WebDialog findWebDialog(Activity activity) {
        return (WebDialog) findMatching(activity, webDialogs);
    }

    public WebNewDialog findWebNewDialog(Activity activity) {
        return (WebNewDialog) findMatching(activity, gDialogs);
    }
}
