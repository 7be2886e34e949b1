/*
 * Wraps AsyncTask. execute runs a Task on the shared thread pool, then calls the subclass hook and
 * the TaskCallback on the main thread; cancel interrupts the latest run.
 */
package com.belvilio.sdk.task;

import android.os.AsyncTask;

/**
 * 后台任务：Task在后台线程执行，结果在主线程交给TaskCallback
 */
public class BackgroundTask<T> {

    private AsyncTask<Void, Void, T> asyncTask;

    @SuppressWarnings("unchecked")
    public void execute(final Task task, final TaskCallback<T> callback) {
        // Each call creates a new AsyncTask and replaces the field, so cancel reaches only the
        // most recent execution.
        asyncTask = new AsyncTask<Void, Void, T>() {
            @Override
            protected void onPreExecute() {
                BackgroundTask.this.onPreExecute();
            }

            @Override
            protected T doInBackground(Void... voids) {
                return (T) task.run();
            }

            @Override
            protected void onPostExecute(T result) {
                BackgroundTask.this.onPostExecute(result);
                if (callback != null) {
                    callback.onResult(result);
                }
            }

            @Override
            protected void onCancelled() {
                if (callback != null) {
                    callback.onCancelled();
                }
            }
        };
        // THREAD_POOL_EXECUTOR lets several tasks run in parallel instead of one after another.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public boolean cancel() {
        return asyncTask != null && asyncTask.cancel(true);
    }

    protected void onPreExecute() {
    }

    protected void onPostExecute(T result) {
    }
}
