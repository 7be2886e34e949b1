/*
 * Implemented by views that run server requests. showLoading and hideLoading toggle a loading
 * indicator, and the two onResult overloads receive either a server response or an SDK error, each
 * with an int code.
 */
package com.belvilio.sdk.view;

import com.belvilio.sdk.data.ErrorCodes;
import com.belvilio.sdk.data.request.ServerResponse;

/**
 * 界面与后台请求之间的约定：显示、隐藏加载，接收请求结果
 */
public interface LoadingController {
    void showLoading();

    void hideLoading();

    void onResult(int code, ServerResponse result);

    void onResult(int code, ErrorCodes.SdkError error);
}
