package com.belvilio.sdk.task2;

import android.text.TextUtils;

import com.belvilio.sdk.data.ErrorCodes;
import com.belvilio.sdk.data.request.LoginResult2;
import com.belvilio.sdk.data.request.Message2;
import com.belvilio.sdk.data.request.Request;
import com.belvilio.sdk.presenter.Presenter;

public class RequestTask extends AsyncTaskModel {

    public RequestTask(Presenter presenter, Request request) {
        super(presenter, request);
    }

    @Override
    public void onResponse(LoginResult2 response) {
        presenter.onResponse(response);
    }

    @Override
    public void onError(ErrorCodes.SdkError error) {
        presenter.onFailure(error);
    }

    /**
     * A null or empty body reports RESPONSE_NULL. A successful body is parsed again as a
     * MailResult. Otherwise the parsed error is reported.
     */
    @Override
    protected void parseResult(String s) {
        ErrorCodes.SdkError error;
        if (TextUtils.isEmpty(s)) {
            error = ErrorCodes.RESPONSE_NULL;
        } else {
            LoginResult2 result = new LoginResult2(s);
            if (result.isSuccess()) {
                onResponse(new Message2.MailResult(s));
                // Returning here keeps a success from also reaching onError, so each result fires
                // one callback.
                return;
            } else {
                error = result.getError();
            }
        }
        onError(error);
    }
}
