/*
 * Base for tasks that send one Request over HTTP off the main thread and hand the raw response
 * text to parseResult: start executes the task with its request, doInBackground calls
 * HttpUtils.request, and onPostExecute, run on the main thread, calls handleResult then
 * parseResult.
 */
package com.belvilio.sdk.task2;

import android.os.AsyncTask;

import com.belvilio.sdk.data.request.Request;
import com.belvilio.sdk.presenter.Presenter;
import com.belvilio.sdk.util.HttpUtils;
import com.belvilio.sdk.ui2.Logger;

public abstract class AsyncTaskModel extends AsyncTask<Request, Void, String> implements TaskModel {

    protected Presenter presenter;
    protected Request request;

    public AsyncTaskModel(Presenter presenter, Request request) {
        this.presenter = presenter;
        this.request = request;
    }

    @Override
    protected String doInBackground(Request... params) {
        return doRequest(params);
    }

    protected String doRequest(Request... params) {
        return HttpUtils.request(params[0]);
    }

    @Override
    public void start() {
        Logger.log("AsyncTaskModel executeTask() is called");
        // An AsyncTask runs only once, so presenters build a new task per request.
        this.execute(request);
    }

    @Override
    protected void onPostExecute(final String s) {
        handleResult(s);
    }

    protected void handleResult(final String s) {
        super.onPostExecute(s);
        parseResult(s);
    }

    protected abstract void parseResult(String s);

    @Override
    public boolean cancel() {
        // Passes true, so a running request may be interrupted.
        return cancel(true);
    }

}
