/*
 * One Service class fronts its delegates. Each bind, unbind and start callback looks up a
 * ServiceDelegate by the Intent action, creating it on first use, and forwards the call. The map
 * keeps one delegate per action until the service is destroyed; then every delegate's onDestroy
 * runs and the map is cleared.
 */
package com.belvilio.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.belvilio.sdk.base.ServiceDelegate;
import com.belvilio.sdk.control.RecordScreenControl;
import com.belvilio.sdk.ui2.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK的服务：Intent的action是委托类的类名（如 RecordScreenSer），同一action共用一个委托
 */
public class UnlockService extends Service {

    private static final String TAG = "UnlockService";

    /**
     * A plain HashMap with no synchronisation. It is touched only from the Service callbacks
     * below, which Android runs on the main thread.
     */
    private final Map<String, ServiceDelegate> delegates = new HashMap<>();

    public static class UnlockBinder extends Binder {
    }

    /**
     * Only RecordScreenSer can be created here. Any other action, or a null Intent, which
     * onStartCommand can receive after a restart, yields null and is logged. A new delegate is
     * stored and gets onCreate before the callback that asked for it proceeds.
     */
    private ServiceDelegate getDelegate(Intent intent) {
        String action = intent == null ? null : intent.getAction();
        ServiceDelegate delegate = delegates.get(action);
        if (delegate == null && RecordScreenControl.RecordScreenSer.class.getSimpleName().equals(action)) {
            delegate = new RecordScreenControl.RecordScreenSer(this);
            delegates.put(action, delegate);
            delegate.onCreate();
        }
        if (delegate == null) {
            Logger.error(TAG, "no delegate for action " + action);
        }
        return delegate;
    }

    @Override
    public IBinder onBind(Intent intent) {
        ServiceDelegate delegate = getDelegate(intent);
        // Returning null from onBind means no connection is delivered to the client for that
        // action.
        return delegate == null ? null : delegate.onBind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        ServiceDelegate delegate = getDelegate(intent);
        return delegate == null ? super.onUnbind(intent) : delegate.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ServiceDelegate delegate = getDelegate(intent);
        if (delegate == null) {
            // START_NOT_STICKY tells the system not to recreate the service for this command if it
            // is killed.
            return START_NOT_STICKY;
        }
        // onStart runs before onStartCommand, and both get the same Intent and startId.
        delegate.onStart(intent, startId);
        return delegate.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        for (ServiceDelegate delegate : delegates.values()) {
            delegate.onDestroy();
        }
        delegates.clear();
        super.onDestroy();
    }
}
