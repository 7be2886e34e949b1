/*
 * Lifecycle of a background request: start it, report success or error, or cancel it.
 */
package com.belvilio.sdk.task2;

import com.belvilio.sdk.data.ErrorCodes;
import com.belvilio.sdk.data.request.ServerResponse;

public interface TaskModel {
    void start();

    void onResponse(ServerResponse response);

    void onError(ErrorCodes.SdkError error);

    boolean cancel();
}
