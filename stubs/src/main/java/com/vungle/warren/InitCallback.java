// Stand-in for the Vungle SDK's InitCallback: receives the outcome of Vungle.init and auto-cached ads.
package com.vungle.warren;

public interface InitCallback {

    void onSuccess();

    void onError(Throwable throwable);

    void onAutoCacheAdAvailable(String placementId);
}
