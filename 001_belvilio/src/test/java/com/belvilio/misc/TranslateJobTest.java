/*
 * Tests translation through UnlockSDK. initTranslate reports availability to a callback, and
 * translate returns one string for each input, here prefixed "[de] " by the test server's
 * translator. With an empty subscription key, translate fails at once with CODE_TRANSLATE_FAILED
 * and the message "translate failed : Key Empty".
 */
package com.belvilio.misc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvilio.SdkTestBase;
import com.belvilio.UnlockInterface;
import com.belvilio.UnlockSDK;
import com.belvilio.sdk.config.ApiUrls;
import com.belvilio.sdk.config.SdkConstants;
import com.belvilio.sdk.data.ErrorCodes;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

public class TranslateJobTest extends SdkTestBase {

    /**
     * Holds the String[] on success, "code message" on failure, or "cancel".
     */
    private final AtomicReference<Object> result = new AtomicReference<>();

    private final UnlockInterface.Callback<String[]> callback = new UnlockInterface.Callback<String[]>() {
        @Override
        public void onSuccess(String[] data) {
            result.set(data);
        }

        @Override
        public void onFail(int code, String message) {
            result.set(code + " " + message);
        }

        @Override
        public void onCancel() {
            result.set("cancel");
        }
    };

    @Test
    public void translationComesBackThroughTheTranslator() {
        ApiUrls.setApiHead(server.apiHead());
        final AtomicReference<Boolean> available = new AtomicReference<>();
        // Init answers asynchronously, so the test waits until the flag has been set.
        UnlockSDK.initTranslate(activity, available::set);
        waitFor(() -> available.get() != null);
        assertTrue(available.get());

        UnlockSDK.translate(activity, new String[]{"Hello", "See you"}, "de", callback);
        waitFor(() -> result.get() != null);
        // Output keeps the input order: "Hello" becomes "[de] Hello" and "See you" becomes "[de]
        // See you".
        assertArrayEquals(new String[]{"[de] Hello", "[de] See you"}, (String[]) result.get());
    }

    @Test
    public void translationWithoutKeyFailsWithoutARequest() {
        // The URL points at the test server, so the empty key alone causes the refusal.
        SdkConstants.TRANSLATE_API_URL = server.apiHead() + "translator?api-version=3.0";
        SdkConstants.TRANSLATE_SUBSCRIPTION_KEY = "";
        UnlockSDK.translate(activity, new String[]{"Hello"}, "de", callback);
        // This is checked without waiting, so the failure is reported before translate returns.
        assertEquals(ErrorCodes.CODE_TRANSLATE_FAILED + " translate failed : Key Empty", result.get());
    }
}
