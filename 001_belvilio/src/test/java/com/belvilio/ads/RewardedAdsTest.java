/*
 * Runs the rewarded-ad flow against the stub server's ad endpoints. The server names the network,
 * prepareAds loads an ad on it, and showAd plays it, while the SDK reports ready, start and end
 * events back as advert.advert calls. Listener keeps the callbacks in volatile fields because they
 * arrive on other threads. setUpAds clears the static AdsControl.adsType by reflection before each
 * test, and the helpers drive the flow and filter the recorded calls.
 */
package com.belvilio.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belvilio.SdkTestBase;
import com.belvilio.UnlockInterface;
import com.belvilio.UnlockSDK;
import com.belvilio.sdk.control.AdsControl;
import com.belvilio.sdk.data.UserManager;
import com.belvilio.stubs.server.AdsEndpoints;
import com.belvilio.stubs.server.GameServer;
import com.unity3d.ads.UnityAds;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Rewarded ads: the server picks the network, the ad is prepared, shown and its events reported. */
public class RewardedAdsTest extends SdkTestBase {

    /**
     * ready and finished are Boolean so that null can mean "not called yet", which lets a wait
     * tell no answer apart from false; errors are ignored.
     */
    static class Listener implements UnlockInterface.AdsListener {
        volatile Boolean ready;
        volatile boolean started;
        volatile Boolean finished;

        @Override
        public void onAdsReady(boolean ready) {
            this.ready = ready;
        }

        @Override
        public void onAdsStart() {
            started = true;
        }

        @Override
        public void onAdsFinish(boolean completed) {
            finished = completed;
        }

        @Override
        public void onAdsError() {
        }
    }

    private final Listener listener = new Listener();
    private AdsEndpoints ads;
    private Field adsType;

    @Before
    public void setUpAds() throws Exception {
        // The Unity Ads and Vungle ids go into the meta-data before init so that the SDK can set
        // up both networks.
        setMeta("UNLOCK_UNITYADS_GAMEID", "unity-game-1");
        setMeta("UNLOCK_VUNGLE_APPID", "vungle-app-1");
        UnlockSDK.init(activity, null);
        UserManager.getInstance().setUserId("7001");
        // The network the server picked is kept for the process; each test asks again.
        adsType = AdsControl.class.getDeclaredField("adsType");
        adsType.setAccessible(true);
        // An empty string is what network() reads as "no network picked yet".
        adsType.set(null, "");
        ads = AdsEndpoints.of(server);
    }

    /** Prepares until ready: through the listener, or prepareAds answering true once the network has an ad. */
    private void prepare() {
        UnlockSDK.prepareAds(activity, listener);
        // The wait ends when the listener reports ready, or when the network is known and a new
        // prepareAds call returns true; that call is repeated on each poll once the network is
        // set.
        waitFor(() -> Boolean.TRUE.equals(listener.ready) || (!network().isEmpty() && UnlockSDK.prepareAds(activity, listener)));
    }

    private String network() {
        try {
            return (String) adsType.get(null);
        } catch (IllegalAccessException e) {
            // A reflection failure becomes an AssertionError, so the test fails instead of
            // treating it as no network.
            throw new AssertionError(e);
        }
    }

    private void playToEnd() {
        // showAd must accept the ad, and the listener must see a start and a completed finish.
        assertTrue(UnlockSDK.showAd(activity));
        waitFor(() -> listener.finished != null);
        assertTrue(listener.started);
        assertTrue(listener.finished);
    }

    private int readyQueries() {
        int count = 0;
        for (GameServer.Call call : server.calls("advert.advert")) {
            // Only calls with switch_type "adsready" count, so events and other advert calls are
            // left out.
            count += "adsready".equals(call.param("switch_type")) ? 1 : 0;
        }
        return count;
    }

    private List<GameServer.Call> events(String network, String event) {
        List<GameServer.Call> found = new ArrayList<>();
        for (GameServer.Call call : server.calls("advert.advert")) {
            // Matches ad event reports by advert_type "advert", the network name and the event
            // name.
            if ("advert".equals(call.param("advert_type")) && network.equals(call.param("ads_type"))
                    && event.equals(call.param("ads_event"))) {
                found.add(call);
            }
        }
        return found;
    }

    @Test
    public void adOnTheNetworkTheServerPicksPlaysAndIsReported() {
        ads.network = "vungle";
        prepare();
        playToEnd();
        waitFor(() -> !events("vungle", "adsend").isEmpty() && !events("vungle", "adsstart").isEmpty());
        GameServer.Call end = events("vungle", "adsend").get(0);
        // A completed play is reported with ads_state "1", the rewardedVideo position and the user
        // id set in setUpAds.
        assertEquals("1", end.param("ads_state"));
        assertEquals("rewardedVideo", end.param("ads_position"));
        assertEquals("7001", end.param("user_id"));
    }

    @Test
    public void usedUpAdIsNotShownUntilReloaded() {
        ads.network = "facebook";
        ads.position = "fb-reward-1";
        prepare();
        playToEnd();
        // Resetting ready and noting the query count lets the wait see the fresh ready query and
        // answer that follow a refused showAd on a used ad.
        listener.ready = null;
        int queries = readyQueries();
        assertFalse(UnlockSDK.showAd(activity));
        waitFor(() -> readyQueries() > queries && Boolean.TRUE.equals(listener.ready));
        listener.finished = null;
        playToEnd();
        // Both plays must produce their own end report, two in all.
        waitFor(() -> events("facebook", "adsend").size() == 2);
    }

    @Test
    public void firstUnityAdIsAnnouncedOnceUnityIsInitialised() throws Exception {
        // As in a new process: Unity Ads not initialised, no placement asked about yet.
        Field initialized = UnityAds.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        // Resetting UnityAds' static initialized flag and placement set makes the SDK start as in
        // a new process, so prepareAds first answers false and the ready comes later through the
        // listener.
        initialized.set(null, false);
        Field placements = UnityAds.class.getDeclaredField("placements");
        placements.setAccessible(true);
        ((Set<?>) placements.get(null)).clear();
        assertFalse(UnlockSDK.prepareAds(activity, listener));
        waitFor(() -> Boolean.TRUE.equals(listener.ready));
        playToEnd();
    }

    @Test
    public void unknownNetworkFallsBackToUnity() {
        ads.network = "somenet";
        prepare();
        playToEnd();
        // A network name the SDK does not know is played and reported as unity.
        waitFor(() -> !events("unity", "adsend").isEmpty());
    }

    @Test
    public void adsSwitchedOffOnTheServerAnswersNotReady() {
        ads.network = "facebook";
        ads.position = "fb-reward-off";
        ads.adsOn = false;
        // With ads switched off on the server, prepareAds answers false, the listener is told
        // false, and the ready report carries ads_state "0".
        assertFalse(UnlockSDK.prepareAds(activity, listener));
        waitFor(() -> listener.ready != null);
        assertFalse(listener.ready);
        waitFor(() -> !events("facebook", "adsready").isEmpty());
        assertEquals("0", events("facebook", "adsready").get(0).param("ads_state"));
    }
}
