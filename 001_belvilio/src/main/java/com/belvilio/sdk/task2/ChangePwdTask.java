/*
 * Parses the response text of a password-change request and forwards the result to the presenter.
 * parseResult runs after the request returns. An empty body is reported as RESPONSE_NULL, a
 * successful body is passed on as a TokenResponse through onResponse, and any other body sends the
 * server's error through onError.
 */
package com.belvilio.sdk.task2;

import android.text.TextUtils;

import com.belvilio.sdk.data.ErrorCodes;
import com.belvilio.sdk.data.request.AccountRequests;
import com.belvilio.sdk.data.request.ServerResponse;
import com.belvilio.sdk.data.request.Request;
import com.belvilio.sdk.presenter.Presenter;

public class ChangePwdTask extends AsyncTaskModel {

    public ChangePwdTask(Presenter presenter, Request request) {
        super(presenter, request);
    }

    @Override
    public void onResponse(ServerResponse response) {
        presenter.onResponse(response);
    }

    @Override
    public void onError(ErrorCodes.SdkError error) {
        presenter.onFailure(error);
    }

    @Override
    protected void parseResult(String s) {
        ErrorCodes.SdkError error;
        if (TextUtils.isEmpty(s)) {
            error = ErrorCodes.RESPONSE_NULL;
        } else {
            ServerResponse result = new ServerResponse(s);
            if (result.isSuccess()) {
                // ChangePwdPresent casts this to TokenResponse to read its type.
                onResponse(new AccountRequests.TokenResponse(s));
                return;
            } else {
                error = result.getError();
            }
        }
        onError(error);
    }
}
