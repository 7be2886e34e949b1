/*
 * Callbacks for a request's success, failure or cancellation, plus methods for attaching and
 * detaching the LoadingController view that receives them.
 */
package com.belvilio.sdk.presenter;

import com.belvilio.sdk.data.ErrorCodes;
import com.belvilio.sdk.data.request.ServerResponse;
import com.belvilio.sdk.view.LoadingController;

public interface Presenter {
    void onCancel(int type);

    void onResponse(ServerResponse response);

    void onFailure(ErrorCodes.SdkError error);

    void detachView(LoadingController view);

    boolean isViewAttached();

    void attachView(LoadingController view);
}
