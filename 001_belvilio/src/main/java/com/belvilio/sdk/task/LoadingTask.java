/*
 * Wraps BackgroundTask so that a LoadingView, built when the task is constructed, is shown in
 * onPreExecute and dismissed in onPostExecute, and cancelling the view cancels the task.
 */
package com.belvilio.sdk.task;

import android.app.Activity;
import android.content.DialogInterface;

import com.belvilio.sdk.view.widget.LoadingView;

/**
 * 带显示加载loading的后台任务
 *
 */

public class LoadingTask<T> extends BackgroundTask<T> {

    private LoadingView loadingView;

    /**
     * create loading task
     *
     * @param context context
     */
    public LoadingTask(Activity context) {
        createLoadingView(context);
    }

    private void createLoadingView(Activity context) {
        loadingView = new LoadingView(context, true);

        setCancelListener();
    }

    private void showLoading() {
        if (loadingView != null && loadingView.canShow()) {
            loadingView.show();
        }
    }

    private void hideLoading() {
        if (loadingView != null && loadingView.isShowing()) {
            loadingView.dismiss();
            // Dropping the reference after dismissal makes later showLoading and hideLoading calls
            // do nothing.
            loadingView = null;
        }
    }

    private void setCancelListener() {
        loadingView.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface loadingView) {
                // Cancelling the view cancels the task and clears the field, so the hideLoading
                // call in onPostExecute, if it still runs, finds nothing to dismiss.
                cancel();
                LoadingTask.this.loadingView = null;
            }
        });
    }

    @Override
    protected void onPostExecute(T result) {
        super.onPostExecute(result);

        hideLoading();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        showLoading();
    }
}
