/*
 * Runs password-change steps for a LoadingController view: each public action wraps its arguments
 * in an account request and passes it to executeChangePwd, which starts a ChangePwdTask. The task
 * calls back onResponse or onFailure, which hide loading and pass the outcome to the view.
 * attachView must come before an action, and while no view is attached every result is dropped.
 */
package com.belvilio.sdk.presenter;

import android.content.Context;

import com.belvilio.sdk.data.ErrorCodes;
import com.belvilio.sdk.data.request.AccountRequests;
import com.belvilio.sdk.data.request.ServerResponse;
import com.belvilio.sdk.data.request.Request;
import com.belvilio.sdk.task2.ChangePwdTask;
import com.belvilio.sdk.ui2.Logger;
import com.belvilio.sdk.view.LoadingController;

public class ChangePwdPresent implements Presenter {

    private final String tag = "ChangePwdPresent";
    private Context context;
    private LoadingController view;
    private ChangePwdTask task;

    public ChangePwdPresent(Context context) {
        this.context = context;
    }

    /**
     * Each call shows loading and starts a new task that replaces the task field, so onCancel
     * cancels only the latest one. With no view attached, no task is started.
     */
    private void executeChangePwd(Request request) {
        Logger.log(tag, "executeChangePwd() is called");
        if (isViewAttached()) {
            view.showLoading();
            task = new ChangePwdTask(this, request);
            task.start();
        } else {
            // onFailure also checks the view, which is null here, so nothing is reported.
            onFailure(ErrorCodes.VIEW_DETACHED);
        }
    }

    @Override
    public void onCancel(int type) {
        Logger.log(tag, "user cancel the task of the ChangePwdPresent");
        if (task != null) task.cancel();
        if (isViewAttached()) {
            view.hideLoading();
            // The type given by the caller is returned with USER_CANCELLED.
            view.onResult(type, ErrorCodes.USER_CANCELLED);
        }
    }

    @Override
    public void onResponse(ServerResponse response) {
        if (isViewAttached()) {
            view.hideLoading();
            AccountRequests.TokenResponse token = (AccountRequests.TokenResponse) response;
            // The result type is read from the token's type string, so "2" gives onResult(2,
            // response); a non-numeric string makes parseInt throw NumberFormatException.
            int type = Integer.parseInt(token.getType());
            view.onResult(type, response);
        }
    }

    @Override
    public void onFailure(ErrorCodes.SdkError error) {
        if (isViewAttached()) {
            view.hideLoading();
            // Failures always report type 1, whichever action ran.
            view.onResult(1, error);
        }
    }

    @Override
    public void detachView(LoadingController view) {
        // The argument is not compared; any call detaches the current view.
        this.view = null;
    }

    public void sendChangePwdCode(final String email) {
        Logger.log(tag, "doSendChangePwdCode() is called");
        // The email is sent as a BindMailRequest.
        executeChangePwd(new AccountRequests.BindMailRequest(context, email));
    }

    public void changePwd(final String password, final String token) {
        Logger.log(tag, "doChangePwd() is called");
        executeChangePwd(new AccountRequests.PasswordLoginRequest(context, password, token));
    }

    @Override
    public boolean isViewAttached() {
        return view != null;
    }

    @Override
    public void attachView(LoadingController view) {
        this.view = view;
    }

    public void checkChangePwdCode(String code, String token) {
        Logger.log(tag, "doCheckChangePwdCode() is called");
        // Sends the code and token as a VerifyCodeRequest.
        executeChangePwd(new AccountRequests.VerifyCodeRequest(context, code, token));
    }

}
