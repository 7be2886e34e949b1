// Stand-in for the Vungle SDK's PlayAdCallback: receives the start, end or failure of Vungle.playAd.
package com.vungle.warren;

public interface PlayAdCallback {

    void onAdStart(String placementReferenceId);

    void onAdEnd(String placementReferenceId, boolean completed, boolean isCTAClicked);

    void onError(String placementReferenceId, Throwable throwable);
}
