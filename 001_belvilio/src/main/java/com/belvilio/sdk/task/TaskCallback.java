/*
 * Receives either the result or the cancellation of one BackgroundTask run.
 */
package com.belvilio.sdk.task;

/**
 * 后台任务在主线程的结果回调
 */
public interface TaskCallback<T> {
    void onResult(T result);

    void onCancelled();
}
