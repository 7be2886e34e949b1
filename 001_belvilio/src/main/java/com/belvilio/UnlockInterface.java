/*
 * Groups the callback interfaces through which UnlockSDK reports back to the game: generic
 * success, failure and cancel results, init availability, rewarded-ad progress, screen-recording
 * output and the choices made in the exit dialog.
 */
package com.belvilio;

/**
 * SDK回调给游戏的接口
 */
public class UnlockInterface {

    public interface Callback<T> {
        void onSuccess(T data);

        void onFail(int code, String message);

        void onCancel();
    }

    public interface InitListener {
        void onAvailable(boolean available);
    }

    public interface AdsListener {
        void onAdsReady(boolean ready);

        void onAdsStart();

        void onAdsFinish(boolean completed);

        void onAdsError();
    }

    public interface RecordListener {
        void onRecordStop(String savePath);

        void onRecordError();
    }

    public interface ExitGameCallback {
        void onExitGame();

        void onReturnGame(boolean checked);

        void onCancel();
    }
}
