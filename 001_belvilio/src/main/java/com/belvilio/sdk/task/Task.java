/*
 * Unit of work whose run result BackgroundTask casts to its own type.
 */
package com.belvilio.sdk.task;

/**
 * 在后台线程执行的工作
 */
public interface Task<T> {
    T run();
}
