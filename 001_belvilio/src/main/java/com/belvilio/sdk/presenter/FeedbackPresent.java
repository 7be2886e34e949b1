/*
 * Drives feedback submission between a LoadingController view and a FeedbackTask. problemFeedback
 * wraps the email and content in a FeedbackRequest and passes it to executeFeedback, which shows
 * loading and starts the task. The task later calls onResponse or onFailure, which hide loading
 * and hand the outcome to the view. A view must be attached first, since every callback is dropped
 * while none is.
 */
package com.belvilio.sdk.presenter;

import android.content.Context;

import com.belvilio.sdk.data.ErrorCodes;
import com.belvilio.sdk.data.request.FeedbackRequests;
import com.belvilio.sdk.data.request.ServerResponse;
import com.belvilio.sdk.data.request.Request;
import com.belvilio.sdk.task2.FeedbackTask;
import com.belvilio.sdk.ui2.Logger;
import com.belvilio.sdk.view.LoadingController;

public class FeedbackPresent implements Presenter {

    private final String tag = "FeedbackPresent";
    private Context context;
    private LoadingController view;
    private FeedbackTask task;

    public FeedbackPresent(Context context) {
        this.context = context;
    }

    /**
     * Each call shows loading and starts a new task that replaces the task field, so onCancel
     * cancels only the latest one. With no view attached, no task is started.
     */
    private void executeFeedback(Request request) {
        Logger.log(tag, "executeFeedback() is called");
        if (isViewAttached()) {
            view.showLoading();
            task = new FeedbackTask(this, request);
            task.start();
        } else {
            // With no view, onFailure returns without reporting, so this failure is silent.
            onFailure(ErrorCodes.VIEW_DETACHED);
        }
    }

    @Override
    public void onCancel(int type) {
        Logger.log(tag, "user cancel the task of the LoginPresent");
        if (task != null) task.cancel();
        if (isViewAttached()) {
            view.hideLoading();
            view.onResult(type, ErrorCodes.USER_CANCELLED);
        }
    }

    @Override
    public void onResponse(ServerResponse response) {
        if (isViewAttached()) {
            view.hideLoading();
            // Success and failure are both reported as type 1, unlike onCancel, which passes its
            // own type through.
            view.onResult(1, response);
        }
    }

    @Override
    public void onFailure(ErrorCodes.SdkError error) {
        if (isViewAttached()) {
            view.hideLoading();
            view.onResult(1, error);
        }
    }

    @Override
    public void detachView(LoadingController view) {
        // Clears the view whatever argument is passed.
        this.view = null;
    }

    public void problemFeedback(String email, String content) {
        Logger.log(tag, "doProblemFeedback() is called");
        executeFeedback(new FeedbackRequests.FeedbackRequest(context, email, content));
    }

    @Override
    public boolean isViewAttached() {
        return view != null;
    }

    @Override
    public void attachView(LoadingController view) {
        this.view = view;
    }

}
