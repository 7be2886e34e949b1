/*
 * Runs the two security-mail requests, sending a bind code and binding an email with that code,
 * through a RequestTask while a LoadingController is attached, and reports the outcome to that
 * view. attachView must come before doSendBindCode or doBindSecurityEmail. Each call replaces
 * task, so onCancel stops only the latest request.
 */
package com.belvilio.sdk.presenter;

import android.content.Context;

import com.belvilio.sdk.data.ErrorCodes;
import com.belvilio.sdk.data.request.ServerResponse;
import com.belvilio.sdk.data.request.SafeMailRequests;
import com.belvilio.sdk.data.request.SafeMailRequests.BindEmailRequest;
import com.belvilio.sdk.data.request.SafeMailRequests.SendCodeRequest;
import com.belvilio.sdk.data.request.Request;
import com.belvilio.sdk.task2.RequestTask;
import com.belvilio.sdk.ui2.Logger;
import com.belvilio.sdk.view.LoadingController;

public class SafeMailPresent implements Presenter {
    private final String tag = "SafeMailPresent";
    private LoadingController view;
    private Context context;
    private RequestTask task;

    public SafeMailPresent(Context context) {
        this.context = context;
    }

    @Override
    public void attachView(LoadingController view) {
        this.view = view;
    }


    @Override
    public void onFailure(ErrorCodes.SdkError errorCode) {
        // Failures always report code 1, and nothing happens without a view.
        if (isViewAttached()) {
            view.hideLoading();
            view.onResult(1, errorCode);
        }
    }

    @Override
    public void onCancel(int reqcode) {
        Logger.debug(tag, "user cancel the task of the SafetyPresent");
        if(task != null)task.cancel();
        if (isViewAttached()){
            view.hideLoading();
            view.onResult(reqcode,ErrorCodes.USER_CANCELLED);
        }
    }

    @Override
    public void onResponse(ServerResponse result) {
        // The response's type string becomes the result code: type "2" gives onResult(2, result).
        // The code therefore comes from the server reply rather than being a fixed 1 as in
        // onFailure.
        if (isViewAttached()) {
            view.hideLoading();
            SafeMailRequests.MailResult r = (SafeMailRequests.MailResult) result;
            int code = Integer.parseInt(r.getType());
            view.onResult(code, result);
        }
    }

    public void doSendBindCode(String account, String email) {
        Logger.debug(tag, "doSendBindCode() is called");
        Request request = new SendCodeRequest(context,account, email);
        executeSafety(request);
    }

    public void doBindSecurityEmail(String account, String email, String code) {
        Logger.debug(tag, "doBindSecurityEmail() is called");
        Request request = new BindEmailRequest(context,account, email, code);
        executeSafety(request);
    }

    private void executeSafety(Request request) {
        Logger.debug(tag, "executeSafety() is called");
        // With no view attached nothing starts, and onFailure, which also needs a view, reports
        // nothing.
        if (isViewAttached()) {
            view.showLoading();
            task = new RequestTask(this,request);
            task.start();
        } else {
            onFailure(ErrorCodes.VIEW_DETACHED);
        }
    }

    @Override
    public void detachView(LoadingController view) {
        // The argument is ignored, and whichever view is attached is cleared.
        this.view = null;
    }

    @Override
    public boolean isViewAttached() {
        return view != null;
    }
}
