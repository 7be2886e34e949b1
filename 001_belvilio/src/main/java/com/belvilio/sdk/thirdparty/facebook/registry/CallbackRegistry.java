/*
 * Holds the caller-supplied result callbacks for the Facebook operations in one process-wide
 * instance, keyed by small integers in a SparseArray. Typed setters store a callback under a fixed
 * key, getters return it or null, and removers clear the key. Handlers read their callback when
 * constructed and remove it once the operation ends. Link and photo shares use the same key, so
 * one share callback serves either.
 */
package com.belvilio.sdk.thirdparty.facebook.registry;

import android.util.SparseArray;

import com.facebook.AccessToken;
import com.belvilio.sdk.Unlock;
import com.belvilio.sdk.thirdparty.facebook.model.AppInviteResult;
import com.belvilio.sdk.thirdparty.facebook.model.LikeResult;
import com.belvilio.sdk.thirdparty.facebook.model.ShareResult;

public class CallbackRegistry {

    // keys: 10 login, 11 share, 12 app invite, 13 like
    private SparseArray<Unlock.SdkCallback> callbacks = new SparseArray<>();

    /**
     * Created lazily by getInstance.
     */
    private static CallbackRegistry instance = null;

    private CallbackRegistry() {

    }

    /**
     * Double-checked creation: the outer test skips locking once the instance exists, and the
     * inner test stops two threads that both saw null from each creating an instance.
     */
    public static CallbackRegistry getInstance() {
        if (instance == null) {
            synchronized (CallbackRegistry.class) {
                if (instance == null) {
                    instance = new CallbackRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * SparseArray.put replaces any callback already stored under the key, so each operation holds
     * at most one.
     */
    private void putCallback(int index, Unlock.SdkCallback callback) {
        callbacks.put(index, callback);
    }

    /**
     * Returns null when nothing is stored under the key, which is why every handler null-checks
     * its callback.
     */
    private Unlock.SdkCallback getCallback(int index) {
        return callbacks.get(index);
    }

    /**
     * Removing a key that is not stored does nothing.
     */
    public void removeCallback(int index) {
        callbacks.remove(index);
    }

    public void setLoginCallback(Unlock.SdkCallback<AccessToken> callback) {
        putCallback(10, callback);
    }

    public Unlock.SdkCallback<AccessToken> getLoginCallback() {
        return getCallback(10);
    }

    public void removeLoginCallback() {
        removeCallback(10);
    }

    public void setShareCallback(Unlock.SdkCallback<ShareResult> callback) {
        putCallback(11, callback);
    }

    public Unlock.SdkCallback<ShareResult> getShareCallback() {
        return getCallback(11);
    }

    public void removeShareCallback() {
        removeCallback(11);
    }

    public void setAppInviteCallback(Unlock.SdkCallback<AppInviteResult> callback) {
        putCallback(12, callback);
    }

    public Unlock.SdkCallback<AppInviteResult> getAppInviteCallback() {
        return getCallback(12);
    }

    public void removeAppInviteCallback() {
        removeCallback(12);
    }

    public void setLikeCallback(Unlock.SdkCallback<LikeResult> callback) {
        putCallback(13, callback);
    }

    public Unlock.SdkCallback<LikeResult> getLikeCallback() {
        return getCallback(13);
    }

    public void removeLikeCallback() {
        removeCallback(13);
    }

}
