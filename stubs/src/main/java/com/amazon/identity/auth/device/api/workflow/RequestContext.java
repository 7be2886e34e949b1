// Stand-in for Login with Amazon's RequestContext: ties an activity to the listener that hears its authorizations.
package com.amazon.identity.auth.device.api.workflow;

import android.app.Activity;
import android.content.Context;

import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;

public class RequestContext {

    private final Activity activity;
    private AuthorizeListener listener;

    private RequestContext(Activity activity) {
        this.activity = activity;
    }

    public static RequestContext create(Activity activity) {
        return new RequestContext(activity);
    }

    public void registerListener(AuthorizeListener listener) {
        this.listener = listener;
    }

    /** Authorizations complete without leaving the app, so no result waits for the resume. */
    public void onResume() {
    }

    public Context getContext() {
        return activity;
    }

    public AuthorizeListener getAuthorizeListener() {
        return listener;
    }
}
