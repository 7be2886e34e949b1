/*
 * Tests the terms link in the login dialog. openLoginTerms runs init and login, clears the terms
 * tick and clicks the view's second child, which opens a WebDialog; termsPage checks that dialog
 * and pulls out its WebView. The default terms URL on the test server gets no "unlocksdk"
 * JavaScript interface. A terms URL set by meta-data on a listed host gets the bridge, and its
 * acceptTerms closes the dialog and ticks the box.
 */
package com.belvilio.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belvilio.R;
import com.belvilio.SdkTestBase;
import com.belvilio.UnlockSDK;
import com.belvilio.sdk.view.dialog.WebDialog;
import com.belvilio.sdk.view.widget.UnlockTermServiceView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class TermsJobTest extends SdkTestBase {

    private UnlockTermServiceView openLoginTerms() {
        UnlockSDK.init(activity, null);
        UnlockSDK.login(activity, null);
        UnlockTermServiceView terms = (UnlockTermServiceView) ShadowDialog.getLatestDialog().findViewById(R.id.login_term_tv);
        // The tick is cleared first, so the final isTermIvClicked check proves the bridge set it.
        terms.setTermIvUnClicked();
        // The second child is the link that opens the terms page.
        terms.getChildAt(1).performClick();
        return terms;
    }

    private static WebView termsPage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WebDialog);
        assertTrue(dialog.isShowing());
        // The WebView is the first child of the dialog's content frame.
        return (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void termsPageOpensAndTheBridgeRefusesAHostOffTheList() {
        openLoginTerms();
        WebView page = termsPage();
        // The terms URL gets a language query parameter added.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(server.apiHead() + "index.php?ct=index&ac=terms&language="));
        // A null interface means the server's own host is not on the list of hosts that get the
        // bridge.
        assertNull(shadowOf(page).getJavascriptInterface("unlocksdk"));
    }

    @Test
    public void termsPageOnAListedHostAcceptsTheTermsThroughTheBridge() {
        // The meta-data must be set before init and login read it.
        setMeta("UNLOCK_USER_SERVICE_TERM", "https://terms.alpha-games.example/terms");
        UnlockTermServiceView terms = openLoginTerms();
        WebView page = termsPage();
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://terms.alpha-games.example/terms?language="));
        Object bridge = shadowOf(page).getJavascriptInterface("unlocksdk");
        assertNotNull(bridge);

        ((WebDialog.JsBridge) bridge).acceptTerms("accepted");
        // The bridge's effect is checked only after the main looper drains, so the test expects
        // that work to be posted there.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(terms.isTermIvClicked());
    }
}
