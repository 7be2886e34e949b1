/*
 * Contract for a feature run inside UnlockService. The service builds the delegate with itself,
 * calls onCreate once right after storing it, and then forwards bind, unbind, start and destroy,
 * returning the delegate's results.
 */
package com.belvilio.sdk.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * UnlockService 的功能委托：服务的生命周期交给按 Intent action 选出的委托类
 */
public abstract class ServiceDelegate {

    public Service UnlockGameService;

    public ServiceDelegate(Service service) {
        this.UnlockGameService = service;
    }

    public abstract IBinder onBind(Intent intent);

    public abstract boolean onUnbind(Intent intent);

    public abstract void onCreate();

    public abstract void onStart(Intent intent, int startId);

    public abstract int onStartCommand(Intent intent, int flags, int startId);

    public abstract void onDestroy();
}
